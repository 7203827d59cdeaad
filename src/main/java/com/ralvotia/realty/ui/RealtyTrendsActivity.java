/*
 * Lists the trend entries for the selected project and opens one on tap, mirroring the public
 * notice list with its own layout, endpoint and field names. onCreate binds the views, shows a
 * LoadingFragment and posts the project id, user id and device token. The handler reveals ll_tost
 * on code "0". Otherwise it fills list with one Node per data entry, then attaches the shared
 * PublicNoticeAdapter and the click listener.
 */
package com.ralvotia.realty.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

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

public class RealtyTrendsActivity extends BaseActivity{

	private ListView lv_notice;
	/**
	 * The response handler appends to this list, which is filled once per onCreate, and the click
	 * listener reads it by position.
	 */
	private ArrayList<Node> list=new ArrayList<Node>();
	private LinearLayout ll_back,ll_tost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
			setContentView(R.layout.realty_trends_layout);
		    initView();
		    // The loading fragment is shown before the request and dismissed in the 200 success
		    // path and in onFailure.
		    lf.show(getSupportFragmentManager(), "");
		    getNoticeByAsyncHttpClientPost();
	}

	private void initView() {
		lv_notice = (ListView) findViewById(R.id.listView_realty_trends);
		ll_tost = (LinearLayout) findViewById(R.id.linearlayout_trends_toast);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_realtyTrends_Back);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	private LoadingFragment lf=new LoadingFragment();
	public void getNoticeByAsyncHttpClientPost() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.realty.example/interface/public/registered/common_dynamic_clicking";
		RequestParams params = new RequestParams();
		params.put("project_id", PreferencesUtils.getSharePreStr(this, "select_project_id"));
		// A missing or empty stored user id is sent as users_id "0".
		if(TextUtils.isEmpty(PreferencesUtils.getSharePreStr(this, "user_id"))){
			params.put("users_id","0");
		}else{
			params.put("users_id", PreferencesUtils.getSharePreStr(this, "user_id"));
		}
		params.put("device_token", PreferencesUtils.getSharePreStr2(this, "device_token"));
		System.out.println("_____"+params);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				if(statusCode==200){
				lf.dismiss();	
				String result=new String(responseBody);
				try {
					JSONObject object=new JSONObject(result);
					// When code is absent, optString gives an empty string, so the response takes
					// the parsing branch, where getJSONArray throws if data is missing.
					if(object.optString("code").equals("0")){
						ll_tost.setVisibility(View.VISIBLE);
						
					}else{
					ll_tost.setVisibility(View.GONE);
					JSONArray data=object.getJSONArray("data");
					
					for(int j=0;j<data.length();j++){
						// Example: {"id":"3","title":"T","create_time":"t","count_dynamic":"2"}
						// becomes a Node with time t, title T, id 3 and state 2. The Node setters
						// are named for notices but hold trend fields here.
						JSONObject item=data.getJSONObject(j);
						Node node=new Node();
						node.setNoticeTime(item.optString("create_time"));
						node.setNoticeTitle(item.optString("title"));
						node.setNoticeId(item.optString("id"));
						node.setNoticeState(item.optString("count_dynamic"));
						list.add(node);
					}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after the catch, so a JSON error still sets an adapter over the nodes
				// added before the error, which may be none.
				lv_notice.setAdapter(new PublicNoticeAdapter(RealtyTrendsActivity.this, list));
				lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) {
						
							id=list.get(position).getNoticeId();
							System.out.println("%%%%%%%%%"+id);
							
							Intent detials=new Intent(RealtyTrendsActivity.this,TrendsDetialsActivity.class);
							Bundle bundle=new Bundle();
							// The id goes under the key id for TrendsDetialsActivity, and this
							// screen finishes right after starting it.
							bundle.putString("id", id);
							detials.putExtras(bundle);
						    startActivity(detials);
						    finish();
					}
				});
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				lf.dismiss();
				error.printStackTrace();
				ToastUtil.showLongToast(RealtyTrendsActivity.this, "失败");
			}
		});
		
	}
private String id;
	
	
}
