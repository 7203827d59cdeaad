/*
 * Shows the current user's complaints for the selected project and opens a detail screen when one
 * is tapped. onCreate shows a loading dialog, binds the views and the back button, then posts the
 * user and project ids read from shared preferences. The success callback parses the response's
 * "data" array into Node objects in the list field. When that list is not empty it hides the
 * empty-state layout and attaches a MyComplainAdapter and a row click listener. The dialog is
 * dismissed when a 200 response arrives or when the request fails.
 */
package com.ralvotia.realty.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.view.LoadingFragment;
import com.ralvotia.realty.view.Node;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyComplainActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout ll_back;
	private LinearLayout ll_tost;
	private ListView lv_myComplain;
	private LoadingFragment lf;
	/**
	 * Filled only by the success callback; the click listener indexes it by row position, which
	 * lines up because the adapter is given this same list.
	 */
	private ArrayList<Node> list = new ArrayList<Node>();
	private TextView tv_date;
	private TextView tv_name;
	private TextView tv_requit;
	String date;
	String name;
	String requit;
	String id;
	WindowManager.LayoutParams mParams;
	String rename;
	String redate;
	String recontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_list);

		// Shown before the request is sent so it covers the whole wait; the response callbacks
		// dismiss it.
		lf = new LoadingFragment();
		lf.show(getSupportFragmentManager(), "");
		initView();
		initListener();

		// Must run after initView, since the callbacks write to ll_tost and lv_myComplain.
		commintByAsyncHttpClientPost();

	}

	private void initListener() {
		ll_back.setOnClickListener(this);
	}

	private void initView() {
		ll_tost = (LinearLayout) findViewById(R.id.linearlayout_complain_tost);
		ll_back = (LinearLayout) findViewById(R.id.linarlayout_complainList);
		lv_myComplain = (ListView) findViewById(R.id.listView_complainList);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back layout is the only view given this listener, so it is the only case handled.
		case R.id.linarlayout_complainList:
			finish();
			break;

		default:
			break;
		}
	}

	public void commintByAsyncHttpClientPost() {

		// 创建异步请求对象

		AsyncHttpClient client = new AsyncHttpClient();
		// 设置接口地址
		String url = "https://api.example/interface/public/registered/common_selectfeedback";
		// 封装参数
		RequestParams params = new RequestParams();
		// Both ids are read from shared preferences under these keys, which other code must have
		// stored.
		params.put("project_id", PreferencesUtils.getSharePreStr(this,
				"select_project_id"));
		params.put("user_id",
				PreferencesUtils.getSharePreStr(this, "user_id"));

		System.out.println("_____" + params);

		// 执行post操作
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only a 200 status dismisses the dialog and parses the body.
				if (statusCode == 200) {
					lf.dismiss();
					String result = new String(responseBody);

					try {
						JSONObject object = new JSONObject(result);
						object.optString("code");
						// getJSONArray throws when "data" is missing or is not an array, which
						// jumps to the catch and adds no nodes.
						JSONArray data = object.getJSONArray("data");

						for (int i = 0; i < data.length(); i++) {
							Node node = new Node();
							JSONObject item = data.getJSONObject(i);
							
							// optString gives an empty string for a missing key, so an item
							// without some field still yields a node.
							node.setCreateTime(item.optString("create_time"));
							node.setContent(item.optString("content"));
							node.setComplainID(item.optString("id"));
							
							list.add(node);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// With no items, the empty-state layout stays visible and neither an adapter
					// nor a click listener is attached.
					if (!list.isEmpty()) {
						ll_tost.setVisibility(View.GONE);
						lv_myComplain.setAdapter(new MyComplainAdapter(
								MyComplainActivity.this, list));
						
						lv_myComplain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long rowId) {
								// The tapped node's complaint id is kept in the id field and
								// passed to the detail screen as the "id" extra.
								id = list.get(position).getComplainID();  
								
								Intent intent = new Intent(MyComplainActivity.this, ComplainDetialsActivity.class);
								intent.putExtra("id", id);
								startActivity(intent);
								
							}
						});

					} 

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				lf.dismiss();
				error.printStackTrace();

			}
		});

	}

}
