/*
 * Shows the details of one finance entry. It reads the entry id from the launching intent, posts
 * it, fills the header view's text fields from the returned JSON object, and lists the image
 * entries split from its "img" field through ImageAdapter. initView must run before the request,
 * because the request sends the id that initView reads and the callback writes into the views that
 * initView looks up.
 */
package com.ralvotia.realty.check;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckApplicationActivity extends BaseActivity {
	private TextView tv_content;
	private TextView tv_money;
	private TextView tv_title;
	private TextView tv_time;
	String id ;
	/**
	 * Collects the image strings; the request runs once from onCreate, so the list is filled once
	 * per activity.
	 */
	List<String> mlist = new ArrayList<String>();
	private LinearLayout ll_back;
	private View headView;
	private ListView lv_check;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_application_layout);
		initView();
		getDataByAsyncHttpClientPost();
	}
	

	private void initView() {
		// The launching intent must carry extras with "id", as CheckActivity supplies; with no
		// extras at all, getExtras returns null and this line throws.
		id =getIntent().getExtras().getString("id");
		lv_check = (ListView) findViewById(R.id.listView_check_application);
		// The header is inflated without a parent and added before setAdapter, which ListView on
		// older Android versions requires.
		headView = getLayoutInflater().inflate(R.layout.check_header_layout,
				null);
		headView.setFocusable(true);
		headView.setFocusableInTouchMode(true);
		headView.requestFocus();
		lv_check.addHeaderView(headView);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_check_application_Back);
		tv_content =(TextView)headView.findViewById(R.id.textView_check_application_content);
		tv_money =(TextView)headView.findViewById(R.id.textView_check_application_money);
		tv_title =(TextView)headView.findViewById(R.id.textView_check_application_title);
		tv_time =(TextView)headView.findViewById(R.id.textView_check_application_titme);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				CheckApplicationActivity.this.finish();
			}
		});		
	}
	
	public void getDataByAsyncHttpClientPost(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.service.example/interface/public/finance/finance_details";
		RequestParams params = new RequestParams();
		params.put("id",id);
		System.out.println("_____"+params);
		
	
		client.post(url, params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						// The body must be a single JSON object; missing keys show as empty text
						// through optString.
						JSONObject jo = new JSONObject(result);
						
						tv_content.setText(jo.optString("content"));
						tv_time.setText(jo.optString("time"));
						tv_title.setText(jo.optString("title"));
						tv_money.setText("支出"+jo.optString("money"));
						// Splits on a literal '|', escaped because split takes a regex:
						// "a.jpg|b.jpg" gives two entries, while an empty or missing "img" gives
						// one empty string.
						String arrMember[] = jo.optString("img").split("\\|");  
			          for (int i = 0; i < arrMember.length; i++) {  
			              String s = arrMember[i];  

			              mlist.add(s);
			              System.out.println("【表情】"+s);
			          } 
			          // The cast holds because mlist was created as an ArrayList.
			          lv_check.setAdapter(new ImageAdapter(CheckApplicationActivity.this, (ArrayList<String>) mlist));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});
	}
	
}
