/*
 * Lets the signed-in user change their name. Tapping the confirm text posts the stored user id and
 * the edited name to the server. On a "1" result code the new name is saved to preferences and
 * broadcast with action "TO_HOME", and then the screen closes. The back row only closes the
 * screen.
 */
package com.ralvotia.realty.personalcenter;

import android.app.Activity;
import android.content.Intent;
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

public class ChangeNameActivity extends Activity implements View.OnClickListener {
	private EditText ed_name;
	private LinearLayout ll_back;
	private TextView tv_enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changename);
		// initView must run before initListener, because the listeners are attached to the views
		// it looks up.
		initView();
		initListener();
	}

	private void initListener() {
		ll_back.setOnClickListener(this);
		tv_enter.setOnClickListener(this);
	}

	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_changename_Back);
		ed_name = (EditText) findViewById(R.id.editText_changename);
		tv_enter = (TextView) findViewById(R.id.textView_changeName);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_changename_Back:
			finish();
			break;
		case R.id.textView_changeName:
			changeNameByAsyncHttpClientPost();
			break;
		}
	}

	/*
	 * 
	 * 修改姓名
	 */
	public void changeNameByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_modifyName";
		RequestParams params = new RequestParams();
		// The user id is read from preferences under "user_id". The name is sent exactly as typed,
		// without trimming.
		params.put("user_id",
				PreferencesUtils.getSharePreStr(ChangeNameActivity.this,
						"user_id"));
		params.put("name", ed_name.getText().toString());
		System.out.println("_____" + params);

		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					JSONObject object;
					try {
						object = new JSONObject(result);
						String code = object.optString("code");
						// Any other result code, including a missing one (optString gives an empty
						// string), shows the failure toast and closes the screen. A body that is
						// not JSON only prints the stack trace and leaves the screen open.
						if (code.equals("1")) {
							ToastUtil.showShortToast(ChangeNameActivity.this,
									"修改成功");
							PreferencesUtils.putSharePre(
									ChangeNameActivity.this, "name",
									ed_name.getText().toString());
							Intent intent = new Intent();
							intent.setAction("TO_HOME");
							Bundle mBundle = new Bundle();
							mBundle.putString("name", ed_name.getText()
									.toString());
							intent.putExtras(mBundle);
							// Receivers of "TO_HOME" get the new name in the "name" extra, the
							// same text just written to preferences.
							sendBroadcast(intent);
							finish();
						} else {
							ToastUtil.showShortToast(ChangeNameActivity.this,
									"修改失败");
							finish();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(responseBody));
				}
			}

			// Network and HTTP errors are only logged; no toast is shown and the screen stays
			// open.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}

		});
	}

}
