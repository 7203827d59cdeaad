/*
 * Shows one visitor pass. onCreate opens a LoadingFragment, then posts the "id" extra from the
 * starting Intent to the visitor-details endpoint. On a 200 reply with code "1", the first element
 * of the data array fills the name, project, count, visit time, deadline and phone fields. The
 * loading dialog is closed on 200 replies and on failures.
 */
package com.ralvotia.realty.personalcenter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.view.LoadingFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客通行证详情
 */
public class CallerDetialsActivity extends BaseActivity {
	private LinearLayout ll_back;
	private TextView tv_address;
	private TextView tv_user;
	private TextView tv_number;
	private TextView tv_time;
	private TextView tv_deadline;
	private TextView tv_phone;
	private LoadingFragment lf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callerask);
		lf = new LoadingFragment();
		// Shown before the request so the screen is covered while it runs; lf is kept in a field
		// so the callbacks can dismiss it.
		lf.show(getSupportFragmentManager(), "");
		initView();
		// getStringExtra returns null when the starting Intent carried no "id".
		detialsByAsyncHttpClientPost(getIntent().getStringExtra("id"));
	}

	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_callerDetialtBack);
		tv_address = (TextView) findViewById(R.id.textView_callerdetials_address);
		tv_user = (TextView) findViewById(R.id.textView_callerdetials_user);
		tv_number = (TextView) findViewById(R.id.textView_callerdetialsNumber);
		tv_time = (TextView) findViewById(R.id.textView_callerdetialsTime);
		tv_deadline = (TextView) findViewById(R.id.textView_callerdetialsDeadline);
		tv_phone = (TextView) findViewById(R.id.textView_callerdetialsPhoe);
		ll_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
	 * 
	 * 查询访客详情
	 */
	public void detialsByAsyncHttpClientPost(String id) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_visitorDetails";
		RequestParams params = new RequestParams();
		params.put("id", id);
		System.out.println("_____" + params);
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					// Dismissed before parsing, so a malformed body still closes the dialog.
					lf.dismiss();
					String result = new String(responseBody);
					try {
						JSONObject object = new JSONObject(result);
						if (object.optString("code").equals("1")) {
							// getJSONArray and getJSONObject(0) throw on a missing or empty data
							// array; the catch below absorbs this and leaves the fields unchanged.
							JSONArray array = object.getJSONArray("data");
							JSONObject item = array.getJSONObject(0);
							tv_user.setText(item.optString("name"));
							// The address field is filled from pname in the reply.
							tv_address.setText(item.optString("pname"));
							tv_number.setText(item.optString("visitor_num"));
							tv_time.setText(item.optString("visit_time"));
							tv_deadline.setText(item.optString("valid_time"));
							tv_phone.setText(item.optString("phone"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + result);
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// The dialog is also closed on failure; no toast is shown here.
				lf.dismiss();
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}

		});
	}

}
