/*
 * Runs phone registration. One button requests an SMS code and starts a 70-second countdown that
 * blocks resending. The register button checks that every field is filled and that both passwords
 * match, then posts the form with the stored project, property and device token. On success the
 * returned user record is saved to preferences; the user goes to village selection if no project
 * id came back, and otherwise a token request is fired and the home screen opens.
 */
package com.ralvotia.realty.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotia.realty.R;
import com.ralvotia.realty.ui.HomeActivity;
import com.ralvotia.realty.ui.SelectVillageActivity;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.ToastUtil;
import com.ralvotia.realty.view.Node;
import com.ralvotia.realty.wxapi.WXEntryActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_back;
	private TextView tv_code;
	private TextView tv_register;
	private TextView tv_login;
	private EditText et_phone;
	private EditText et_name;
	private EditText et_code;
	private EditText et_password;
	private EditText et_affrimpassword;
	String phone;
	private String code1;
	private Node node;

	CountDownTimer timer;
	/**
	 * Stays true until the first code request, so the button shows the resend label only after a
	 * code has been sent.
	 */
	boolean firstSend = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		initView();
		initListeners();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textView_registerCode:
		
			// Checks only that the field is not empty; the number's format is not checked here.
			if(TextUtils.isEmpty(et_phone.getText().toString())){

				ToastUtil.showShortToast(this, "请输入电话号码");
				
			}
			else {
			// getCodeByAsyncHttpClientPost reads and trims the phone text itself, so the argument
			// passed here does not change the request.
			getCodeByAsyncHttpClientPost(phone);
			firstSend = false;
			// The button is disabled at once, whatever the asynchronous request returns, and stays
			// disabled until the countdown finishes.
			updateSendCodeTriggerState(false);
			startTimer();
			}

			break;
		case R.id.textView_register:
			// All five fields must be non-empty before the two passwords are compared.
			if(TextUtils.isEmpty(et_phone.getText().toString())||TextUtils.isEmpty(et_name.getText().toString())||
					TextUtils.isEmpty(et_code.getText().toString())||TextUtils.isEmpty(et_password.getText().toString())||
					TextUtils.isEmpty(et_affrimpassword.getText().toString())){
				ToastUtil.showShortToast(this, getResources().getString(R.string.login__toast_tip));
			}else if(!et_affrimpassword.getText().toString().equals(et_password.getText().toString())){
				ToastUtil.showShortToast(this, getResources().getString(R.string.login__toast_pwd));
			}else{
			registerByAsyncHttpClientPost();
			}

			break;
		case R.id.register_textView_login:
			Intent intent = new Intent(this, WXEntryActivity.class);
			startActivity(intent);
			
			break;
		case R.id.linearlayout_registerBack:
			finish();
			break;
		default:
			break;
		}
	}

	public void initView() {
		et_affrimpassword = (EditText) findViewById(R.id.editText_affrimpassword);
		et_code = (EditText) findViewById(R.id.editText_code);
		et_name = (EditText) findViewById(R.id.editText_name);
		et_password = (EditText) findViewById(R.id.editText_password);
		et_phone = (EditText) findViewById(R.id.editText_phone);
		tv_code = (TextView) findViewById(R.id.textView_registerCode);
		tv_login = (TextView) findViewById(R.id.register_textView_login);
		tv_register = (TextView) findViewById(R.id.textView_register);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_registerBack);
	}

	public void initListeners() {
		tv_code.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}
	private String city;
	private String nickname;
	private String unionid;
	private String openid;
	private String country;
	private String headimgurl;
	private String province;
	private String sex;
	public void registerByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url ="https://api.service.example/interface/public/registered/setPhone";
		RequestParams params = new RequestParams();
		params.put("name", et_name.getText().toString()); // 用户名
		params.put("pwd", et_password.getText().toString()); // 密码
		params.put("phone", et_phone.getText().toString()); // 手机号
		params.put("code", et_code.getText().toString()); // 验证码
		params.put("project_id",
				PreferencesUtils.getSharePreStr(this, "select_project_id"));
		params.put("property_id",
				PreferencesUtils.getSharePreStr(this, "property_id"));
		params.put("type", "android");
		// device_token is read with getSharePreStr2, a different accessor from the one used for
		// the project and property values.
		params.put("device_token", PreferencesUtils.getSharePreStr2(this, "device_token"));

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						JSONObject jo = new JSONObject(result);

						String code = jo.optString("code");
						// "0" and "2" show toasts only. Any other code is treated as success and
						// needs a "data" array; if it is missing, the JSONException is caught
						// below and no navigation happens.
						if (code.equals("0")) {
							ToastUtil.showShortToast(RegisterActivity.this, getResources().getString(R.string.login__toast_code));

						}
						else if (code.equals("2")) {
							ToastUtil.showShortToast(RegisterActivity.this, "注册过了");
						}
						else
						{
					JSONArray ja = jo.getJSONArray("data");
					JSONObject item = ja.getJSONObject(0);
					String name = item.optString("name");
					String phone = item.optString("phone");
					String pwd = item.optString("pwd");
					String user_id = item.optString("user_id");
					String villagename = item.optString("villagename");
					String main_logo = item.optString("main_logo");
					String property_logo = item.optString("property_logo");
					// This local shadows the headimgurl field, so the field is not set here.
					String	headimgurl = item.optString("headimgurl");
					
					String select_project_id = item.optString("select_project_id");
					String address = item.optString("address");
					String property_id = item.optString("property_id");
					PreferencesUtils.putSharePre(RegisterActivity.this, "property_id",property_id);
					PreferencesUtils.putSharePre(RegisterActivity.this, "address",address);
					PreferencesUtils.putSharePre(RegisterActivity.this, "name", name);
					// phone is stored with putSharePre2, unlike the other values, which use
					// putSharePre.
					PreferencesUtils.putSharePre2(RegisterActivity.this, "phone", phone);
					PreferencesUtils.putSharePre(RegisterActivity.this, "pwd", pwd);
					PreferencesUtils.putSharePre(RegisterActivity.this, "user_id", user_id);
					PreferencesUtils.putSharePre(RegisterActivity.this,
							"select_project_id", select_project_id);
					PreferencesUtils.putSharePre(RegisterActivity.this,
					 			"select_name", villagename);
					PreferencesUtils.putSharePre(RegisterActivity.this, "main_logo", main_logo);
					PreferencesUtils.putSharePre(RegisterActivity.this,"property_logo",property_logo);
					PreferencesUtils.putSharePre(RegisterActivity.this,"headimgurl",headimgurl);
					
					// An empty project id sends the user to village selection. Both branches
					// finish this screen, so Back does not return to the registration form.
					if(select_project_id.equals("")){
						Intent intent1 = new Intent(RegisterActivity.this, SelectVillageActivity.class);
						startActivity(intent1);
						finish();
					}
					else{
						// The token request is not awaited; its callback still stores "device"
						// through this activity's context after finish.
						getTokentByAsyncHttpClientPost(user_id);
						Intent intent2 = new Intent(RegisterActivity.this, HomeActivity.class);
						startActivity(intent2);
						finish();
					}
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				// On failure the body can be null, for example when no response arrived, hence the
				// guard.
				String result = responseBody == null ? "" : new String(responseBody);
				ToastUtil.showShortToast(RegisterActivity.this, "失败");
				System.out.println("**(*)&^"+result);
				Log.d("异常", "错误", error);
			}
		});
	}

	/**
	 * Passing false only disables the button. Passing true enables it and, once a code has been
	 * sent, switches its label to the resend text.
	 */
	private void updateSendCodeTriggerState(boolean status) {
		tv_code.setEnabled(status);
		if (status) {
			if (!firstSend) {
				tv_code.setText("重新获取");
			}
		}
	}

	private void startTimer() {
		// Counts down 70 seconds and ticks each second; the button then shows whole seconds, so
		// 69500 ms left reads as 69.
		timer = new CountDownTimer(70 * 1000, 1000) {

			@Override
			public void onTick(long l) {
				updateTimerUI(l);
			}

			@Override
			public void onFinish() {

				makeCanResendCode();
			}
		};
		timer.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so that onTick and onFinish do not update the views of a destroyed
		// activity.
		if (timer != null) {
			timer.cancel();
		}
	}

	private void makeCanResendCode() {
		updateSendCodeTriggerState(true);
	}

	private void updateTimerUI(long l) {
		tv_code.setText(String.format("%s 秒后重新获取", l / 1000));

	}

	public void getCodeByAsyncHttpClientPost(String phone) {
		String s = et_phone.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		String url ="https://api.service.example/interface/public/registered/setCode";
		RequestParams params = new RequestParams();
		params.put("phone", s);
		System.out.println("_____" + params);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						JSONObject jo = new JSONObject(result);
						// This local shadows the code1 field; the field is left unchanged.
						String code1 = jo.optString("code");
						System.out.println("!@#$%"+code1);
						if(jo.optString("code").equals("2")){
							Toast.makeText(RegisterActivity.this, "注册过了",
									Toast.LENGTH_SHORT).show();
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This toast appears for every 200 response: after the "2" toast when that
					// branch ran, and also when parsing failed.
					Toast.makeText(
							RegisterActivity.this,
							RegisterActivity.this.getResources().getString(
									R.string.register_toast_tip),
							Toast.LENGTH_SHORT).show();
					System.out.println("++===" + new String(responseBody));

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
			}
		});
	}
	/**
	 * Posts the user id with type "user" and stores the "device" value from the response's
	 * "status" object; if "status" is missing, the JSONException is caught and nothing is stored.
	 */
	public void getTokentByAsyncHttpClientPost(String user_id) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url ="https://api.service.example/interface/administration/Login/users";
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		params.put("type", "user");
		
		System.out.println("_____" + params);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						JSONObject jo = new JSONObject(result);
						
						JSONObject status = jo.getJSONObject("status");
						String device =status.optString("device");
						PreferencesUtils.putSharePre(RegisterActivity.this,"device", device);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					System.out.println("********"+result);
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});
	}
}
