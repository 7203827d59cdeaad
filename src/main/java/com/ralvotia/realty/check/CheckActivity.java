/*
 * Shows a paged list of finance entries for the stored property and project, fetched by POST and
 * turned into Node rows for CheckAdapter. Pulling down resets to page 0 and replaces the rows, and
 * pulling up requests the next page and appends it. Both paths go through
 * getDataByAsyncHttpClientPost, whose type argument ("1" to replace, "2" to append) picks how
 * results merge and which refresh indicator to close. Tapping a row opens CheckApplicationActivity
 * with that row's id.
 */
package com.ralvotia.realty.check;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.ToastUtil;
import com.ralvotia.realty.view.Node;
import com.ralvotia.realty.view.PullToRefreshView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ListView lv_check;

	CheckAdapter adapter;
	ArrayList<Node> list;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Last page index requested by a footer refresh; a header refresh resets it to 0, and a failed
	 * footer load steps it back by one.
	 */
	int page = 0;
	String type;
	private LinearLayout ll_tost;
	private LinearLayout ll_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_layout);
		initView();
		
	}

	private void initView() {
		lv_check = (ListView) findViewById(R.id.listView_check);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_check_Back);
		adapter = new CheckAdapter(this);
		lv_check.setAdapter(adapter);
		// The first load uses type "1", so it takes the replace path; its callback is delivered
		// later on the main thread, after mPullToRefreshView below has been assigned.
		getDataByAsyncHttpClientPost(0,"1");
		mPullToRefreshView =  (PullToRefreshView) findViewById(R.id.pulltorefresh);
		 mPullToRefreshView.setOnHeaderRefreshListener(this);
       mPullToRefreshView.setOnFooterRefreshListener(this);
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckActivity.this.finish();
				
			}
		});
		
		
	}
	/**
	 * The page parameter shadows the field; only the refresh handlers and the failure branch
	 * change the field.
	 */
	public void getDataByAsyncHttpClientPost(int page,final String type) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.service.example/interface/public/finance/finance_list";
		RequestParams params = new RequestParams();
		params.put("propertyID",
				PreferencesUtils.getSharePreStr(this, "property_id"));
		params.put("projectID",
				PreferencesUtils.getSharePreStr(this, "select_project_id"));
		params.put("page", page);
		System.out.println("_____" + params);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 is parsed; any other success status leaves the rows and the
				// indicators as they were.
				if (statusCode == 200) {
					list = new ArrayList<Node>();
					String result = new String(responseBody);
					try {
						// The body must be a top-level JSON array; each element's id, title, time
						// and money go into a Node, and missing keys become empty strings through
						// optString.
						JSONArray jo = new JSONArray(result);
						for (int i = 0; i < jo.length(); i++) {
							JSONObject item = jo.getJSONObject(i);
							Node repair = new Node();
							repair.setId(item.optString("id"));
							repair.setContent(item.optString("title"));
							repair.setCreateTime(item.optString("time"));
							repair.setRepair_ispay(item.optString("money"));
							list.add(repair);
						}
						if (list !=null) {
							// Replace versus append: after one pull down and two pull ups, the
							// adapter holds pages 0, 1 and 2 in that order.
							if (type.equals("1")) {
						adapter.removeAll();
								adapter.addData(list);
								mPullToRefreshView.onHeaderRefreshComplete();
							}else if (type.equals("2")) {
								adapter.addData(list);
								mPullToRefreshView.onFooterRefreshComplete();
							}
						} else {
							ToastUtil.showShortToast(CheckActivity.this, "暂无相关信息");
						}
						// The click listener is set again after each successful parse and reads
						// the tapped Node from the adapter, so it always matches the current rows.
						lv_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent(CheckActivity.this,
										CheckApplicationActivity.class);
								intent.putExtra("id", ((Node) parent.getItemAtPosition(position)).getId());
								startActivity(intent);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(responseBody));
					
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (type.equals("1")) {
					mPullToRefreshView.onHeaderRefreshComplete();
				} else if (type.equals("2")) {
					// Undoes the increment from onFooterRefresh so the next pull asks for the same
					// page again: a failed page 3 sets page back to 2, and the retry moves it to
					// 3.
					CheckActivity.this.page--;
					mPullToRefreshView.onFooterRefreshComplete();
				}
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Advances before the request, so the page sent is one past the last page loaded.
		page++;
		type ="2";

		getDataByAsyncHttpClientPost(page,type);
		
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets paging so that later footer pulls count again from page 1.
		page = 0;
		type ="1";

		getDataByAsyncHttpClientPost(0,type);
	}
}
