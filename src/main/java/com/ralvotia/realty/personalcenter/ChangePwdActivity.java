/*
 * Resets the password with a verification code. The get-code text requests a code for the phone
 * number stored through getSharePreStr2. The commit text, once both password fields match, posts
 * the user id, new password, stored phone and typed code. A "1" result shows a success toast and
 * closes the screen; any other code keeps it open for another try.
 */
package com.ralvotia.realty.personalcenter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends Activity implements View.OnClickListener {
	private TextView tv_code;
	private TextView tv_commint;
	private LinearLayout ll_back;
	private EditText et_code;
	private EditText et_setpwd;
	private EditText et_finalpwd;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepawd);
		initView();
		initListener();
	}
	private void initListener() {
		
		tv_code.setOnClickListener(this);
		tv_commint.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}
	private void initView() {
		tv_code = (TextView) findViewById(R.id.textView_changePwd_Getcode);
		tv_commint = (TextView) findViewById(R.id.textView_changePwdFinish);
		et_code = (EditText) findViewById(R.id.editText_changePhone_Code);
		et_setpwd = (EditText) findViewById(R.id.editText_changePwd_newpwd);
		et_finalpwd = (EditText) findViewById(R.id.editText_changePwd_affrimpassword);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_changePwd_Back);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_changePwd_Back:
			finish();
			break;
		case R.id.textView_changePwdFinish:
			// The confirmation is compared with the new password exactly, without trimming. Two
			// empty fields count as equal and still send the request.
			if(et_finalpwd.getText().toString().equals(et_setpwd.getText().toString())){
				changePwdByAsyncHttpClientPost();
			
			}else {
				ToastUtil.showShortToast(ChangePwdActivity.this, "请确认密码是否一致");
			}
			break;
		case R.id.textView_changePwd_Getcode:
			getCodeByAsyncHttpClientPost();
			break;

		}
	}

	/*
	 * 
	 * 修改密码
	 */
	public void changePwdByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_setPwd";
		RequestParams params = new RequestParams();
		params.put("user_id", PreferencesUtils.getSharePreStr(
				ChangePwdActivity.this, "user_id"));
		System.out.println("_____" + params);
		params.put("pwd", et_setpwd.getText().toString());
		// The phone is not typed on this screen. It comes from preferences, such as the value
		// ChangePhoneActivity writes after a successful phone change.
		params.put("phone", PreferencesUtils.getSharePreStr2(ChangePwdActivity.this, "phone"));
		params.put("code", et_code.getText().toString());

		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					JSONObject object;
					try {
						object = new JSONObject(result);
						String code = object.optString("code");
						// On a failure code the screen stays open, so the user can correct the
						// code or password and submit again.
						if(code.equals("1")){
							ToastUtil.showShortToast(ChangePwdActivity.this, "修改成功");
							finish();
						}else{
							ToastUtil.showShortToast(ChangePwdActivity.this, "修改失败");							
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
				// 无网络等情况下没有响应体
				String result1 = responseBody == null ? "" : new String(responseBody);
				ToastUtil.showShortToast(ChangePwdActivity.this, result1);
				System.out.println("%%%%%%***"+result1);
				Log.d("异常", "错误", error);
			}

		});
	}

	/*
	 * 
	 * 获取验证码
	 */
	public void getCodeByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/setCode";
		RequestParams params = new RequestParams();
		// No countdown guards this button, so each tap sends a new code request.
		params.put("phone", PreferencesUtils.getSharePreStr2(ChangePwdActivity.this, "phone"));

		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only the HTTP 200 status is checked. The body is not parsed, so the tip is shown
				// whatever result code the server returns.
				if (statusCode == 200) {
					ToastUtil.showShortToast(ChangePwdActivity.this,
							getResources().getString(R.string.register_toast_tip));
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
			}

		});
	}

}
