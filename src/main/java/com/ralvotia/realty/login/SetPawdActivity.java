/*
 * Sets a password for an account that is already known by the user_id kept in preferences, so no
 * phone number or code is asked for. The finish button requires both password fields to be filled
 * and equal, then posts the stored user_id and the trimmed password. On response code "1", the
 * next screen depends on the stored select_project_id. If it is empty, the user goes to
 * SelectVillageActivity. Otherwise the password is saved and HomeActivity opens. This activity is
 * not finished in either branch.
 */
package com.ralvotia.realty.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.ui.HomeActivity;
import com.ralvotia.realty.ui.SelectVillageActivity;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *微信设置密码
 */
public class SetPawdActivity extends BaseActivity implements View.OnClickListener {
	private TextView     tv_finish;
	private LinearLayout ll_back;
	EditText             ed_enterpwd;
	EditText             ed_affirmpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setwxpawd_layout);
		// initView must precede initListener, since the listeners are attached to fields that
		// initView fills.
		initView();
		initListener();
	}

	private void initListener() {
		ll_back.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
	}

	private void initView() {
		ed_enterpwd = (EditText) findViewById(R.id.editText_setwxPassword);
		ed_affirmpwd = (EditText) findViewById(R.id.editText_wxaffirmPasswodd);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_setPawdBack);
		tv_finish = (TextView) findViewById(R.id.textView_setpasswordFinish);
	}

	/*****************************************
	 * 设置密码
	 ******************************************/
	public void setpawdByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_setPwd";
		RequestParams params = new RequestParams();
		// Reads the id from the "user_id" preference, the same key TipWxActivity writes after a
		// successful registration.
		params.put("user_id", PreferencesUtils.getSharePreStr(this, "user_id"));
		// The password sent is the trimmed first field, while the click check compared the
		// untrimmed texts.
		params.put("pwd", ed_enterpwd.getText().toString().trim());
		PreferencesUtils.getSharePreStr(this, "pwd");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only a 200 response body is parsed; other statuses reaching onSuccess are
				// dropped.
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						JSONObject object = new JSONObject(result);
						String code = object.optString("code");
						System.out.println("!@#$%" + code);
						if (object.optString("code").equals("1")) {
							// An empty stored project id sends the user to pick one first; in that
							// branch no toast is shown and "pwd" is not saved.
							if (PreferencesUtils.getSharePreStr(SetPawdActivity.this, "select_project_id").equals("")) {
								Intent intent = new Intent(SetPawdActivity.this, SelectVillageActivity.class);
								startActivity(intent);
							} else {
								ToastUtil.showShortToast(SetPawdActivity.this, "修改成功");
								PreferencesUtils.putSharePre(SetPawdActivity.this, "pwd", ed_enterpwd.getText().toString());
								Intent intent = new Intent(SetPawdActivity.this, HomeActivity.class);
								startActivity(intent);
							}

						}
						// The returned object is unused. A missing or non-object "data" throws a
						// JSONException that is caught below, after any navigation has already
						// been started.
						object.getJSONObject("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The failure body can be null, so it is replaced with an empty string before
				// printing.
				String result = responseBody == null ? "" : new String(responseBody);
				System.out.println("&&*&&^&" + result);
				error.printStackTrace();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.linearlayout_setPawdBack:
				finish();
				break;
			case R.id.textView_setpasswordFinish:
				// Both fields must be non-empty before they are compared, so two empty fields get
				// the incomplete-information toast, not a mismatch.
				if (!(TextUtils.isEmpty(ed_affirmpwd.getText().toString())) && !(TextUtils.isEmpty(ed_enterpwd.getText().toString()))) {
					if (ed_affirmpwd.getText().toString().equals(ed_enterpwd.getText().toString())) {
						setpawdByAsyncHttpClientPost();
					} else {
						ToastUtil.showShortToast(this, "密码不一致");
					}
				} else {
					ToastUtil.showShortToast(this, "请完善信息");
				}
				break;
		}
	}
}
