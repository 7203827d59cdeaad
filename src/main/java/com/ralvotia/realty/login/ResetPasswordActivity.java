/*
 * Drives the forgotten-password and set-password screen, where the user enters a phone number, a
 * verification code and a new password twice. onClick routes each tap. The code button posts the
 * phone number to the code endpoint, disables itself and runs a 70 second countdown that
 * re-enables it. The finish button checks the fields and posts phone, code and password. A
 * response code of "1" saves the password in preferences and closes the screen. The countdown
 * lives in the timer field, which onDestroy cancels.
 */
package com.ralvotia.realty.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码 and 设置密码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText       et_newpwd;//新密码
	private EditText       et_pwdagin;// 确认密码
	private EditText       et_Phone;//输入手机号码
	private EditText       et_code;//验证码
	private TextView       tv_finish;//完成
	private TextView       tv_code;//获取验证码
	private LinearLayout   ll_back;//返回键
	/**
	 * Kept in a field so onDestroy can cancel it; otherwise ticks could keep arriving and rewrite
	 * tv_code after the screen is gone.
	 */
	CountDownTimer timer;
	/**
	 * Starts true and is cleared on the first code request; updateSendCodeTriggerState only swaps
	 * the label to the resend text once this is false.
	 */
	boolean                firstSend = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.resetpassword_layout);
		super.onCreate(savedInstanceState);
		// Must run before the listeners are attached, because the view fields stay null until init
		// looks them up.
		init();
		tv_code.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}

	public void init() {
		et_newpwd = (EditText) findViewById(R.id.editText_newPassword);
		et_pwdagin = (EditText) findViewById(R.id.editText_passwordAgain);
		et_Phone = (EditText) findViewById(R.id.editText_forgetPhone);
		et_code = (EditText) findViewById(R.id.editText_forgetCode);
		tv_finish = (TextView) findViewById(R.id.textView_resetFinish);
		tv_code = (TextView) findViewById(R.id.textView_forget_getcode);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_forget_Back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textView_resetFinish:
				// All four fields must be non-empty; the text is not trimmed here, so a field
				// holding only spaces passes this check.
				if (!(TextUtils.isEmpty(et_newpwd.getText().toString())) && !(TextUtils.isEmpty(et_pwdagin.getText().toString()))
						&& !(TextUtils.isEmpty(et_Phone.getText().toString())) && !(TextUtils.isEmpty(et_code.getText().toString()))) {
					// Compares the raw texts, so "abc " and "abc" count as different even though
					// the request later trims the password.
					if (et_newpwd.getText().toString().equals(et_pwdagin.getText().toString())) {
						setpawdByAsyncHttpClientPost();
					} else {
						ToastUtil.showShortToast(this, "密码不一致");
					}
				} else {
					ToastUtil.showShortToast(this, "请完善信息");
				}
				break;
			case R.id.textView_forget_getcode:
				if (!TextUtils.isEmpty(et_Phone.getText().toString())) {
					// The request is asynchronous, so the button is disabled and the countdown
					// started straight away, without waiting for the server's answer.
					getCodeByAsyncHttpClientPost();
					// Cleared before the button is disabled so that, when the countdown ends, the
					// re-enabled button shows the resend label.
					firstSend = false;
					updateSendCodeTriggerState(false);
					startTimer();
				} else {
					ToastUtil.showShortToast(this, "请输入手机号");
				}
				break;
			case R.id.linearlayout_forget_Back:
				finish();
				break;
		}

	}

	/**
	 * Enables or disables the code button; the label changes only on enabling after a send, while
	 * a disabled button keeps the countdown text from updateTimerUI.
	 */
	private void updateSendCodeTriggerState(boolean enabled) {
		tv_code.setEnabled(enabled);
		if (enabled && !firstSend) {
			tv_code.setText("重新获取");
		}
	}
	private void startTimer() {
		// 70 000 ms total with a tick every 1000 ms; each tick rewrites the label and onFinish
		// re-enables the button.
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
		// timer is null until the code button has been tapped at least once.
		if (timer != null) {
			timer.cancel();
		}
	}

	private void makeCanResendCode() {
		updateSendCodeTriggerState(true);
	}

	private void updateTimerUI(long millisUntilFinished) {
		// Integer division drops the fraction, e.g. 69 400 ms left shows as 69 seconds.
		tv_code.setText(String.format("%s 秒后重新获取", millisUntilFinished / 1000));
	}

	/*****************************************
	 * 获取验证码接口
	 ******************************************/
	public void getCodeByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/setCode";
		RequestParams params = new RequestParams();
		params.put("phone", et_Phone.getText().toString().trim());
		System.out.println("_____" + params);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only a 200 response body is parsed; any other status reaching onSuccess is
				// ignored.
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						JSONObject object = new JSONObject(result);
						String code = object.optString("code");
						System.out.println("!@#$%" + code);
						// Code "2" adds an already-registered toast. The register_toast_tip toast
						// below sits outside the try, so it shows for every 200 response, even
						// when parsing fails.
						if (object.optString("code").equals("2")) {

							Toast.makeText(ResetPasswordActivity.this, "注册过了", Toast.LENGTH_SHORT).show();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(ResetPasswordActivity.this, getResources().getString(R.string.register_toast_tip), Toast.LENGTH_SHORT).show();
					System.out.println("++===" + new String(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				// Failures are only logged; the button stays disabled until the countdown ends.
				error.printStackTrace();

			}
		});
	}

	/*****************************************
	 * 设置密码
	 ******************************************/
	public void setpawdByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_setPwd";
		RequestParams params = new RequestParams();
		// This request identifies the account by phone and code, and user_id is the fixed string
		// "0", unlike SetPawdActivity, which sends the stored id.
		params.put("user_id", "0");
		params.put("phone", et_Phone.getText().toString().trim());
		params.put("code", et_code.getText().toString());
		// Sends the confirmation field, trimmed; the click check has already made it equal to the
		// new-password text.
		params.put("pwd", et_pwdagin.getText().toString().trim());
		PreferencesUtils.getSharePreStr(this, "pwd");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						JSONObject object = new JSONObject(result);
						String code = object.optString("code");
						System.out.println("!@#$%" + code);
						// Only "1" counts as success, which saves the password under "pwd" and
						// closes the screen; any other code is reported as a wrong verification
						// code.
						if (object.optString("code").equals("1")) {
							ToastUtil.showShortToast(ResetPasswordActivity.this, "修改成功");
							PreferencesUtils.putSharePre(ResetPasswordActivity.this, "pwd", et_pwdagin.getText().toString());

							finish();
						} else {
							ToastUtil.showShortToast(ResetPasswordActivity.this, "请输入正确验证码");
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
}
