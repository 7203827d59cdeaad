/*
 * Lists the user's visitor records for the selected project. onCreate shows a loading dialog and
 * posts the stored user id and project id. A "1" response is turned into one Node per item of
 * "data" and shown through MyCallerAdapter. Tapping a row opens CallerDetialsActivity with that
 * record's id, and the register text opens CallerApplicationActivity. The tip layout is hidden
 * only when at least one record arrives.
 */
package com.ralvotia.realty.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.ToastUtil;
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

public class MyCallerActivity extends BaseActivity implements View.OnClickListener {
	private TextView		tv_register;
	private LinearLayout	ll_back;
	private ListView		lv_caller;
	private LinearLayout	ll_tip;
	// 正在进度条
	private LoadingFragment						lf	= new LoadingFragment();
	/**
	 * The response handler fills this list, and the row click handler reads it to map a tapped
	 * position back to its Node.
	 */
	private ArrayList<Node>						list=new ArrayList<Node>();
	/**
	 * Holds the id of the last tapped record; it is reassigned on every tap before being passed
	 * on.
	 */
	private String								id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycaller);
		// The dialog is shown before the request starts and dismissed in both callbacks, so it
		// stays up while the visitor list loads.
		lf.show(getSupportFragmentManager(), "");
		initView();
		initListener();
		getCallerByAsyncHttpClientPost();
	}

	private void initListener() {
		tv_register.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}

	private void initView() {
		tv_register = (TextView) findViewById(R.id.textView_MyCaller_register);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_myCallertBack);
		lv_caller = (ListView) findViewById(R.id.listView_mycaller);
		ll_tip = (LinearLayout) findViewById(R.id.linearlayout_myCallerTip);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_myCallertBack:
			finish();
			break;
		case R.id.textView_MyCaller_register:
			Intent caller = new Intent(MyCallerActivity.this,
					CallerApplicationActivity.class);
			startActivity(caller);
			break;
		}
	}
	/*
	 * 
	 * 访客
	 */
	public void getCallerByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_visitor";
		RequestParams params = new RequestParams();
		params.put("users_id",
				PreferencesUtils.getSharePreStr(MyCallerActivity.this,
						"user_id"));
		// The request carries whichever project id was last stored under "select_project_id".
		params.put("project_id",
				PreferencesUtils.getSharePreStr(this, "select_project_id"));
		System.out.println("_____" + params);
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					lf.dismiss();
					String result = new String(responseBody);
					JSONObject object;
					try {
						object = new JSONObject(result);
						String	code=object.optString("code");
						// Any code other than "1", or a body that fails to parse, leaves the list
						// empty and the tip visible.
						if(code.equals("1")){
							JSONArray data = object.getJSONArray("data");
							for(int i=0;i<data.length();i++){
								JSONObject item = data.getJSONObject(i);
								
								Node node=new Node();
								// Each field is read with optString, so a missing key becomes an
								// empty string instead of failing the whole list.
								node.setValid_time(item.optString("valid_time"));
								node.setVisit_time(item.optString("visit_time"));
								node.setVisitor_num(item.optString("visitor_num"));
								node.setCaller_user(item.optString("name"));
								node.setCaller_pname(item.optString("pname"));
								node.setCaller_state(item.optString("status"));
								node.setVisit_id(item.optString("id"));
								list.add(node);
								}
							// An empty "data" array keeps the tip visible and sets no adapter or
							// click listener.
							if(!list.isEmpty()){
								ll_tip.setVisibility(View.GONE);
								lv_caller.setAdapter(new MyCallerAdapter(MyCallerActivity.this,list));
								System.out.println("&&&&&&&&&&&&$$$$$$$$$$##########@@@@@@@@@@");
								lv_caller.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long rowId) {
										// position indexes the same list the adapter was given, so
										// each row maps to its own record. For example, tapping
										// the third row sends the visit id of list.get(2).
										id = list.get(position).getVisit_id();
										Intent intent = new Intent(
												MyCallerActivity.this,
												CallerDetialsActivity.class);
										intent.putExtra("id", id);
										startActivity(intent);
									}
								});
							}
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(responseBody));
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// The dialog is dismissed here as well, so a failed request still clears it and
				// shows the network toast.
				lf.dismiss();
				error.printStackTrace();
				ToastUtil.showShortToast(MyCallerActivity.this, "网络状态不好，请稍后");
				Log.d("异常", "错误", error);
			}

		});
	}

}
