/*
 * Drives the binding screen that asks for a name, a phone number and a verification code before an
 * account is registered. The code button posts the phone number to the code endpoint and locks
 * itself behind a 70 second countdown. The next button first checks connectivity and that all
 * three fields are filled. It then posts them with the "unionid" preference to the registration
 * endpoint. On response code "1", the first element of the returned data array is copied into
 * preferences. A token request is then fired with the new user_id, HomeActivity is started and
 * this screen finishes. The token response stores its status.device value under "device".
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
import com.ralvotia.realty.utils.NetUtils;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信第一次登陆提示绑定信息页面
 */
public class TipWxActivity extends Activity implements View.OnClickListener {
	private EditText       et_code;//请输入验证码
	private EditText       et_phone;//输入手机号
	private EditText       et_name;//输入姓名
	private TextView       tv_code;//获取验证码
	/**
	 * Holds the code from the latest registration response; it is written inside the network
	 * callback, not on the click.
	 */
	private String         code1;
	private TextView       tv_next;//下一步
	private LinearLayout   ll_back;
	/**
	 * Kept so onDestroy can cancel a running countdown.
	 */
	CountDownTimer timer;
	/**
	 * Cleared on the first code request so that the button re-enabled by the countdown gets the
	 * resend label.
	 */
	boolean                firstSend = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipwx_layout);
		initView();
		initListener();
	}

	private void initListener() {
		ll_back.setOnClickListener(this);
		tv_code.setOnClickListener(this);
		tv_next.setOnClickListener(this);
	}

	private void initView() {
		et_code = (EditText) findViewById(R.id.editText_tiplayoutCode);
		et_name = (EditText) findViewById(R.id.editText_tiplayoutName);
		et_phone = (EditText) findViewById(R.id.editText_tiplayoutPhone);
		tv_code = (TextView) findViewById(R.id.textView_tiplayoutGetcode);
		tv_next = (TextView) findViewById(R.id.textView_tiplayoutNext);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_tipwx_Back);
	}

	/**
	 * 注册
	 */
	public void registerByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_cellPhone";
		RequestParams params = new RequestParams();
		params.put("name", et_name.getText().toString());
		params.put("phone", et_phone.getText().toString());
		params.put("code", et_code.getText().toString());
		// unionid comes from preferences, so it must be stored before this screen registers; an
		// absent value is sent as whatever getSharePreStr returns.
		params.put("unionid", PreferencesUtils.getSharePreStr(this, "unionid"));
		// Phone and name are saved before the request is sent, so they persist even when
		// registration fails; on success they are overwritten with the server's values.
		PreferencesUtils.putSharePre(this, "phone", et_phone.getText().toString());
		PreferencesUtils.putSharePre(this, "name", et_name.getText().toString());
		System.out.println("_____" + params);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						JSONObject object = new JSONObject(result);
						// getString, unlike the optString used elsewhere, throws when "code" is
						// missing; the JSONException is caught and no toast appears.
						code1 = object.getString("code");
						if (code1.equals("1")) {

							// "data" must be an array with at least one element; an empty array
							// makes getJSONObject(0) throw, so nothing is stored and no navigation
							// happens.
							JSONArray array = object.getJSONArray("data");
							JSONObject item = array.getJSONObject(0);
							// optString yields an empty string for a missing key, so an absent
							// field overwrites the stored preference with empty text.
							String name = item.optString("name");
							String phone = item.optString("phone");
							String user_id = item.optString("user_id");
							String Headimgurl = item.optString("headimgurl");
							String VillageName = item.optString("villagename");
							String Main_logo = item.optString("main_logo");
							String Propertylogo = item.optString("property_logo");
							String select_project_id = item.optString("select_project_id");
							String address = item.optString("address");
							String Property_id = item.optString("property_id");
							String Service_phone = item.optString("project_phone");
							PreferencesUtils.putSharePre(TipWxActivity.this, "service_phone", Service_phone);
							PreferencesUtils.putSharePre(TipWxActivity.this, "property_id", Property_id);
							PreferencesUtils.putSharePre(TipWxActivity.this, "address", address);
							PreferencesUtils.putSharePre(TipWxActivity.this, "select_name", VillageName);
							PreferencesUtils.putSharePre(TipWxActivity.this, "main_logo", Main_logo);
							PreferencesUtils.putSharePre(TipWxActivity.this, "property_logo", Propertylogo);
							PreferencesUtils.putSharePre(TipWxActivity.this, "headimgurl", Headimgurl);
							PreferencesUtils.putSharePre(TipWxActivity.this, "name", name);
							// Phone is the only value written with putSharePre2; every other value
							// uses putSharePre.
							PreferencesUtils.putSharePre2(TipWxActivity.this, "phone", phone);
							PreferencesUtils.putSharePre(TipWxActivity.this, "user_id", user_id);
							PreferencesUtils.putSharePre(TipWxActivity.this, "select_project_id", select_project_id);
							System.out.println("%%$$#" + user_id);
						    // Asynchronous: HomeActivity is started and this screen finishes
						    // without waiting, so "device" may be stored after the user has
						    // already left.
						    getTokentByAsyncHttpClientPost(user_id);

							Intent intent = new Intent(TipWxActivity.this, HomeActivity.class);
							startActivity(intent);
							finish();
						} else if (code1.equals("2")) {
							ToastUtil.showShortToast(TipWxActivity.this, "注册过了");

						} else {
							ToastUtil.showShortToast(TipWxActivity.this, "验证码错误");

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===##@$$$$" + result);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});
	}

	/*****************************************
	 * 获取验证码接口
	 ******************************************/
	public void getCodeByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/setCode";
		RequestParams params = new RequestParams();
		params.put("phone", et_phone.getText().toString().trim());
		System.out.println("_____" + params);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						JSONObject object = new JSONObject(result);
						String code = object.optString("code");
						System.out.println("!@#$%" + code);
						// Maps the code endpoint's reply: "2" shows already registered, "1" shows
						// a fetch failure, and any other value, including a missing code, shows
						// that the request was submitted.
						if (object.optString("code").equals("2")) {

							Toast.makeText(TipWxActivity.this, "注册过了", Toast.LENGTH_SHORT).show();

						} else if (object.optString("code").equals("1")) {

							Toast.makeText(TipWxActivity.this, "获取失败", Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(TipWxActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				error.printStackTrace();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textView_tiplayoutNext:
				// Connectivity is checked before the fields, so offline users get the network
				// toast even with empty fields.
				if (NetUtils.isConnected(this)) {
					// TextUtils.isEmpty takes the Editable directly; text of only spaces still
					// counts as filled.
					if (!(TextUtils.isEmpty(et_name.getText())) && !(TextUtils.isEmpty(et_code.getText())) && !
							(TextUtils.isEmpty(et_phone.getText()))) {
						registerByAsyncHttpClientPost();
					} else {
						ToastUtil.showShortToast(this, "请完善信息");
					}
				} else {
					ToastUtil.showShortToast(this, "网络状态不好，请稍后");
				}
				break;
			case R.id.textView_tiplayoutGetcode:
				// Unlike the next button, this sends the request without checking the phone field,
				// so an empty number is posted too.
				getCodeByAsyncHttpClientPost();
				// The flag is cleared before the button is disabled, so when the countdown ends
				// the re-enabled button shows the resend label.
				firstSend = false;
				updateSendCodeTriggerState(false);
				startTimer();
				break;
			case R.id.linearlayout_tipwx_Back:
				finish();
				break;
		}
	}

	/**
	 * Enables or disables the code button; it relabels only when enabling after a send, and a
	 * disabled button keeps the countdown text.
	 */
	private void updateSendCodeTriggerState(boolean enabled) {
		tv_code.setEnabled(enabled);
		if (enabled && !firstSend) {
			tv_code.setText("重新获取");
		}
	}

	private void startTimer() {
		// 70 000 ms with one tick per 1000 ms; onFinish re-enables the button.
		timer = new CountDownTimer(70 * 1000,
				1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				updateTimerUI(millisUntilFinished);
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
		if (timer != null) {
			timer.cancel();
		}
	}

	private void makeCanResendCode() {
		updateSendCodeTriggerState(true);
	}

	private void updateTimerUI(long millisUntilFinished) {
		// Integer division truncates, e.g. 1 900 ms left shows 1 second.
		tv_code.setText(String.format("%s 秒后重新获取", millisUntilFinished / 1000));
	}
	// 根据user_id获取token
	public void getTokentByAsyncHttpClientPost(String user) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/administration/Login/users";
		RequestParams params = new RequestParams();
		params.put("user_id", user);
		// The fixed "type" of "user" accompanies the id that registration just returned.
		params.put("type", "user");
		System.out.println("_____" + params);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						JSONObject object = new JSONObject(result);

						// The device value is read from the "status" object, and a missing
						// "status" throws a JSONException that is caught, leaving "device"
						// unchanged.
						JSONObject dataObject = object.getJSONObject("status");
						// optString gives an empty string when "device" is absent, and that empty
						// value is still stored.
						String device = dataObject.optString("device");
						PreferencesUtils.putSharePre(TipWxActivity.this, "device", device);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("********" + result);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});

	}
}
