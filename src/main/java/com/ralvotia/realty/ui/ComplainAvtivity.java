/*
 * Complaint form screen: the user types feedback and taps the submit text, and the text is posted
 * along with stored user details. onCreate inflates the layout, then initView binds the views,
 * then initListener registers this activity as the click listener, so views must be bound first.
 * onClick checks the network and the input before posting. The async response handler closes the
 * screen when the server answers code "1" and shows a toast in every other outcome.
 */
package com.ralvotia.realty.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.utils.NetUtils;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainAvtivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_finish;
	private LinearLayout ll_back;
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_layout);
		initView();
		initListener();
	}

	private void initListener() {
		ll_back.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
	}

	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.complain_back);
		et_content = (EditText) findViewById(R.id.editText_complainContent);
		tv_finish = (TextView) findViewById(R.id.textView_complain_commint);
	}

	@Override
	public void onClick(View v) {

		// Both clickable views share this handler and are told apart by view id; any other id
		// falls through with no effect.
		switch (v.getId()) {
		case R.id.textView_complain_commint:
			// The network check comes first, so with no connection even an empty form gets the
			// network toast rather than the incomplete-info one.
			if (NetUtils.isConnected(ComplainAvtivity.this)) {
				if (!TextUtils.isEmpty(et_content.getText())) {
					ToastUtil.showShortToast(ComplainAvtivity.this, "请稍等。。。");
					commintByAsyncHttpClientPost();
				} else {
					ToastUtil.showShortToast(ComplainAvtivity.this, "请完善信息");
				}

			} else {
				ToastUtil.showShortToast(ComplainAvtivity.this, "网络状态不好，请稍后");
			}
			break;
		case R.id.complain_back:
			finish();
			break;
		}
	}

	public void commintByAsyncHttpClientPost() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.realty.example/interface/public/registered/common_feedBack";
		RequestParams params = new RequestParams();
		// Phone is read through getSharePreStr2, while the other stored fields use getSharePreStr;
		// no value is checked for presence before sending.
		params.put("phone", PreferencesUtils.getSharePreStr2(this, "phone"));
		params.put("username", PreferencesUtils.getSharePreStr(this, "name"));
		params.put("project_id",PreferencesUtils.getSharePreStr(this, "select_project_id"));
		params.put("property_id",PreferencesUtils.getSharePreStr(this, "property_id"));
		params.put("user_id",PreferencesUtils.getSharePreStr(this, "user_id"));
		// The content is trimmed only here, and the emptiness check in onClick runs on the
		// untrimmed text, so input of only spaces passes that check.
		params.put("content",et_content.getText().toString().trim());
		System.out.println("_____"+params);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// Only an exact 200 is handled; any other success status leaves the screen open
				// with no toast.
				if (statusCode==200) {
					String result=new String(responseBody);
					try {
						JSONObject object=new JSONObject(result);
						String code1 = object.optString("code");
						System.out.println("!@#$%"+code1);
						// Example: a body of {"code":"1"} finishes the activity and shows the
						// success toast. {"code":"0"}, or a body with no code (optString then
						// gives an empty string), shows the failure toast.
						if(object.optString("code").equals("1")){
							finish();
							ToastUtil.showShortToast(ComplainAvtivity.this, "提交成功");
						}else{
							ToastUtil.showShortToast(ComplainAvtivity.this,"提交失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showShortToast(ComplainAvtivity.this,"提交失败");
					}
				System.out.println("++==="+new String(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// no body is delivered when the request never reached the server
				String result=responseBody!=null?new String(responseBody):"";
			System.out.println("%%^^^&**"+result);
			ToastUtil.showShortToast(ComplainAvtivity.this, "shoibai");
				error.printStackTrace();
				
			}
		});
		
	}
}
