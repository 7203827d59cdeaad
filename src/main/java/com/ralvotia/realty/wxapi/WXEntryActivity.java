/*
 * Runs the login screen, where a phone-and-password login and a WeChat login both go through one
 * shared login request. On success, the user's details are saved to the preferences that later
 * screens read. The user is then sent to set a password, to pick an estate, or to the home screen,
 * and this activity finishes. On the way home, a second request fetches a device value and stores
 * it, without holding up the screen change. The forgot-password, register and back controls only
 * open another screen or close this one.
 */
package com.ralvotia.realty.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.login.RegisterActivity;
import com.ralvotia.realty.login.ResetPasswordActivity;
import com.ralvotia.realty.login.SetPawdActivity;
import com.ralvotia.realty.login.TipWxActivity;
import com.ralvotia.realty.ui.HomeActivity;
import com.ralvotia.realty.ui.SelectVillageActivity;
import com.ralvotia.realty.utils.NetUtils;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面：手机号密码登录，微信登录
 */
public class WXEntryActivity extends BaseActivity implements View.OnClickListener {
	private EditText  et_name;//手机号
	private EditText  et_password;//密码
	private TextView  tv_login;//登录
	private TextView  tv_forget;//忘记密码
	private TextView  tv_register;//注册
	private ImageView iv_wechat;//微信登录
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// initView must run first, because initListener sets click listeners on the views it looks
		// up.
		initView();
		initListener();
	}

	private void initView() {
		et_name = (EditText) findViewById(R.id.editText_loginName);
		et_password = (EditText) findViewById(R.id.editText_loginPassword);
		tv_login = (TextView) findViewById(R.id.textView_login_login);
		tv_forget = (TextView) findViewById(R.id.textView_login_forgetPassword);
		tv_register = (TextView) findViewById(R.id.textView_andRegister);
		iv_wechat = (ImageView) findViewById(R.id.imageView_Wechat);
		iv_back = (ImageView) findViewById(R.id.imageView_loginBack);
	}

	private void initListener() {
		tv_login.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		iv_wechat.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textView_login_login:
				// A field holding only spaces passes this check. The phone is then trimmed before
				// sending, while the password is sent as typed.
				if (TextUtils.isEmpty(et_name.getText().toString()) || TextUtils.isEmpty(et_password.getText().toString())) {
					ToastUtil.showShortToast(this, getResources().getString(R.string.login__toast_tip));
				} else if (NetUtils.isConnected(this)) {
					RequestParams params = new RequestParams();
					params.put("phone", et_name.getText().toString().trim());
					params.put("pwd", et_password.getText().toString());
					loginByAsyncHttpClientPost(params, false);
				} else {
					ToastUtil.showShortToast(this, "网络状态不好，请稍后");
				}
				break;
			case R.id.imageView_Wechat:
				// 微信授权得到unionid
				String unionid = WeChatSignIn.signIn(this);
				// The unionid is saved and sent as the only credential. Passing wechat as true
				// makes a refused login lead to phone binding instead of an error toast.
				PreferencesUtils.putSharePre(this, "unionid", unionid);
				RequestParams params = new RequestParams();
				params.put("unionid", unionid);
				loginByAsyncHttpClientPost(params, true);
				break;
			case R.id.textView_login_forgetPassword:
				startActivity(new Intent(this, ResetPasswordActivity.class));
				break;
			case R.id.textView_andRegister:
				startActivity(new Intent(this, RegisterActivity.class));
				break;
			case R.id.imageView_loginBack:
				finish();
				break;
		}
	}

	/*****************************************
	 * 登录接口：手机号和密码，或微信unionid
	 ******************************************/
	public void loginByAsyncHttpClientPost(RequestParams params, final boolean wechat) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_login";
		// Every login sends the platform and the device token from the second preference file,
		// which clearSharePre leaves intact; a missing token goes as an empty string.
		params.put("type", "android");
		params.put("device_token", PreferencesUtils.getSharePreStr2(this, "device_token"));
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only a 200 answer is parsed; any other success code leaves the screen as it is.
				if (statusCode == 200) {
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						// The server marks success with code "1". Any other value counts as
						// failure, and so does a missing code, which optString gives as an empty
						// string.
						if (!object.optString("code").equals("1")) {
							if (wechat) {
								// 第一次微信登录，绑定手机号
								startActivity(new Intent(WXEntryActivity.this, TipWxActivity.class));
								// Finishing here keeps the login screen out of the back stack
								// behind the binding screen.
								finish();
							} else {
								ToastUtil.showShortToast(WXEntryActivity.this, "手机号或密码错误");
							}
							return;
						}
						// Only the first element of the data array is read. An empty or missing
						// array throws JSONException, which is logged and leaves the user on this
						// screen.
						JSONObject user = object.getJSONArray("data").getJSONObject(0);
						String user_id = user.optString("user_id");
						String pwd = user.optString("pwd");
						String select_project_id = user.optString("select_project_id");
						// Each field is read with optString, so a missing field is stored as an
						// empty string. The phone goes to the second file so that it survives
						// clearSharePre.
						PreferencesUtils.putSharePre(WXEntryActivity.this, "property_id", user.optString("property_id"));
						PreferencesUtils.putSharePre(WXEntryActivity.this, "address", user.optString("address"));
						PreferencesUtils.putSharePre(WXEntryActivity.this, "name", user.optString("name"));
						PreferencesUtils.putSharePre2(WXEntryActivity.this, "phone", user.optString("phone"));
						PreferencesUtils.putSharePre(WXEntryActivity.this, "pwd", pwd);
						PreferencesUtils.putSharePre(WXEntryActivity.this, "user_id", user_id);
						PreferencesUtils.putSharePre(WXEntryActivity.this, "select_project_id", select_project_id);
						PreferencesUtils.putSharePre(WXEntryActivity.this, "select_name", user.optString("villagename"));
						PreferencesUtils.putSharePre(WXEntryActivity.this, "main_logo", user.optString("main_logo"));
						PreferencesUtils.putSharePre(WXEntryActivity.this, "property_logo", user.optString("property_logo"));
						PreferencesUtils.putSharePre(WXEntryActivity.this, "headimgurl", user.optString("headimgurl"));
						// The server's project_phone is stored under the key service_phone.
						PreferencesUtils.putSharePre(WXEntryActivity.this, "service_phone", user.optString("project_phone"));
						Intent intent;
						// The order of checks matters. A WeChat user without a password sets one
						// first, even if no estate is chosen. Otherwise, an empty
						// select_project_id leads to estate selection, and only a user who passes
						// both checks reaches home.
						if (wechat && pwd.equals("")) {
							// 微信登录还没有密码，先设置密码
							intent = new Intent(WXEntryActivity.this, SetPawdActivity.class);
						} else if (select_project_id.equals("")) {
							intent = new Intent(WXEntryActivity.this, SelectVillageActivity.class);
						} else {
							// The device request is started but not awaited; the home screen opens
							// at once, and the device value reaches the preferences later.
							getTokentByAsyncHttpClientPost(user_id);
							intent = new Intent(WXEntryActivity.this, HomeActivity.class);
						}
						startActivity(intent);
						finish();
					} catch (JSONException e) {
						// A malformed body is only logged; no message is shown and no screen
						// opens.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Connection errors and error status codes end here with a generic failure toast,
				// and the user stays on the login screen.
				ToastUtil.showShortToast(WXEntryActivity.this, "登录失败");
				Log.d("异常", "错误", error);
			}
		});
	}

	// 根据user_id获取token
	public void getTokentByAsyncHttpClientPost(String user_id) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/administration/Login/users";
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		params.put("type", "user");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					try {
						// Only status.device is kept, and it goes to the first preference file, so
						// clearSharePre removes it.
						JSONObject status = new JSONObject(new String(responseBody)).getJSONObject("status");
						PreferencesUtils.putSharePre(WXEntryActivity.this, "device", status.optString("device"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed device request is only logged; nothing retries it, and the home screen
				// already opened is unaffected.
				Log.d("异常", "错误", error);
			}
		});
	}
}
