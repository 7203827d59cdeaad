/*
 * Changes the account's phone number in two steps. The get-code text posts the typed phone number
 * to request a verification code and starts a 70-second countdown that disables that button. The
 * finish text then posts the user id, new phone, code and password. On a "1" result the new phone
 * is broadcast under "TO_HOME" and saved with putSharePre2, and then the screen closes. The
 * countdown timer field is shared with onDestroy, which cancels it.
 */
package com.ralvotia.realty.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotia.realty.R;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends Activity implements View.OnClickListener {
	private EditText et_code;
	private EditText et_phone;
	private EditText et_pwd;
	private TextView tv_code;
	private TextView tv_enter;
	private LinearLayout ll_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changephone);
		initView();
		initListener();
	}

	private void initListener() {
		ll_back.setOnClickListener(this);
		tv_enter.setOnClickListener(this);
		tv_code.setOnClickListener(this);
	}

	private void initView() {
		et_code = (EditText) findViewById(R.id.editText_changePhone_Code);
		et_phone = (EditText) findViewById(R.id.editText_changePhone);
		et_pwd = (EditText) findViewById(R.id.editText_changePhone_Pwd);
		tv_code = (TextView) findViewById(R.id.textView_changePhone_Getcode);
		tv_enter = (TextView) findViewById(R.id.textView_changePhone_Finish);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_changephone_Back);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_changephone_Back:
			finish();
			break;
		case R.id.textView_changePhone_Getcode:
			getCodeByAsyncHttpClientPost();
			// firstSend is cleared before the button is disabled, so when the countdown ends,
			// updateSendCodeTriggerState(true) relabels the button as a retry. The code request
			// does not wait for its answer, so the countdown starts even if the request fails.
			firstSend = false;
			updateSendCodeTriggerState(false);
			startTimer();
			break;
		case R.id.textView_changePhone_Finish:
			changePhoneByAsyncHttpClientPost();
			break;
		}
	}

	/*
	 * 
	 * 修改手机号
	 */
	public void changePhoneByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_modifyPhone";
		RequestParams params = new RequestParams();
		params.put("user_id",
				PreferencesUtils.getSharePreStr(ChangePhoneActivity.this,
						"user_id"));
		params.put("phone", et_phone.getText().toString());
		// At this point only user_id and phone are in params, so this printout leaves out the code
		// and password added next.
		System.out.println("_____" + params);
		params.put("code", et_code.getText().toString());
		params.put("pwd", et_pwd.getText().toString());

		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					JSONObject object;
					try {
						object = new JSONObject(result);
						String code = object.optString("code");
						// Any code other than "1" shows the failure toast and closes the screen,
						// so the user must reopen it to try again.
						if (code.equals("1")) {
							ToastUtil.showShortToast(ChangePhoneActivity.this,
									"修改成功");
							Intent intent = new Intent();
							intent.setAction("TO_HOME");
							Bundle mBundle = new Bundle();
							mBundle.putString("phone", et_phone.getText()
									.toString());
							intent.putExtras(mBundle);
							sendBroadcast(intent);
							// The phone is written through putSharePre2, the same store that
							// ChangePwdActivity reads with getSharePreStr2 when it requests a
							// code.
							PreferencesUtils.putSharePre2(
									ChangePhoneActivity.this, "phone", et_phone
											.getText().toString());

							finish();
						} else {
							ToastUtil.showShortToast(ChangePhoneActivity.this,
									"修改失败");
							finish();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(responseBody));
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}

		});
	}

	/*
	 * 控制发送注册验证码的按钮状态
	 */
	boolean firstSend = true; // 用户是否第一次点击获取验证码

	/**
	 * 更新发送验证码按钮的状态
	 */
	private void updateSendCodeTriggerState(boolean isCanSend) {
		// 按钮置为可点击状态
		tv_code.setEnabled(isCanSend);
		// 不是第一次并且可以点击，按钮文字更新为 重新获取验证码
		if (isCanSend && !firstSend) {
			// This label is set only when the button is re-enabled after at least one tap. Until
			// then it keeps the text from the layout.
			tv_code.setText("重新获取");
		}
	}

	/*
	 * 启动定时器
	 */
	CountDownTimer timer;

	private void startTimer() {
		// The timer runs for 70 000 ms and ticks every 1 000 ms. The button is disabled while it
		// runs, so no second tap can start another countdown.
		timer = new CountDownTimer(70 * 1000, 1 * 1000) {
			// 每隔1秒执行onTick方法
			@Override
			public void onTick(long millisUntilFinished) {

				updateTimerUI(millisUntilFinished);
			}

			// 时间执行完时调用onFinish方法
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
		// timer stays null until the first get-code tap, hence the check. Cancelling it stops
		// onTick and onFinish from touching the views of a destroyed screen.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 允许再次获取验证码
	 */
	private void makeCanResendCode() {
		updateSendCodeTriggerState(true);
	}

	/**
	 * 更新定时器提示
	 */
	private void updateTimerUI(long timeLeft) {
		// Integer division drops the leftover milliseconds; for example, 45 600 ms left shows "45
		// 秒后重新获取".
		tv_code.setText(String.format("%s 秒后重新获取", timeLeft / 1000));
	}

	/*
	 * 
	 * 获取验证码
	 */
	public void getCodeByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/setCode";
		RequestParams params = new RequestParams();
		// The phone is trimmed here but not in the change request, so surrounding spaces are
		// dropped for the code request and kept for the change request.
		params.put("phone", et_phone.getText().toString().trim());
		System.out.println("_____" + params);

		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					JSONObject object;
					try {
						object = new JSONObject(result);

						String code1 = object.optString("code");
						System.out.println("!@#$%" + code1);
						// Result code "2" shows the already-registered toast. Any other value,
						// including a missing code, shows the submitted toast.
						if (object.optString("code").equals("2")) {
							Toast.makeText(ChangePhoneActivity.this, "注册过了",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ChangePhoneActivity.this, "提交成功",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(responseBody));
				}
			}

			// Failures are only printed, and the countdown keeps running.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
			}

		});
	}

}
