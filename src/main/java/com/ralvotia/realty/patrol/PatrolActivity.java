/*
 * Shows the patrol records for one date and the project id kept in shared preferences. On create
 * it finds the views, registers the click handlers and then posts a request for today's date. The
 * header text view holds the chosen date: the date picker rewrites it and fetches again, each
 * request reads its date from it, and it is passed on to the detail screen. Each successful
 * response is parsed from its "data" array into Node objects, which replace the adapter's rows and
 * show or hide the empty notice. Tapping a row opens PatrolDetailsActivity with that row's fields.
 */
package com.ralvotia.realty.patrol;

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
import com.ralvotia.realty.dateselect.SlideDateTimeListener;
import com.ralvotia.realty.dateselect.SlideDateTimePicker;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.TimeUtil;
import com.ralvotia.realty.view.LoadingFragment;
import com.ralvotia.realty.view.Node;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatrolActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_select,tv_header;
	private LinearLayout ll_back,ll_tost;
	private ListView lv_patrol;
	private ArrayList<Node> list;
	PatrolAdapter adapter;
	private SlideDateTimeListener listener;
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
	 LoadingFragment lf = new LoadingFragment();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patrol_layout);
		
		 // The listener setup and the fetch both use views that initView looks up, so it has to
		 // run first; the fetch also reads the header's date text.
		 initView();
		 initLinister();
		 getDataByAsyncHttpClientPost();
		
	}
	private void initLinister(){
		tv_select.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}
	private void initView(){
		adapter = new PatrolAdapter(PatrolActivity.this);
		tv_select = (TextView) findViewById(R.id.textView_patrolSelect);
		tv_header = (TextView) findViewById(R.id.textView_patrolDate);
		// The header starts as today in yyyy-MM-dd, and that exact text is sent as the datetime
		// parameter.
		tv_header.setText(TimeUtil.getCurrentTime("yyyy-MM-dd"));
		lv_patrol = (ListView) findViewById(R.id.listView_patrol);
		lv_patrol.setAdapter(adapter);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_patrol_Back);
		ll_tost = (LinearLayout) findViewById(R.id.linearlayout_patrolTost);
	}

	@Override
	public void onClick(View v) {
		// Only the back layout and the select text view are registered in initLinister, so these
		// are the only two cases.
		switch (v.getId()){
		case R.id.linearlayout_patrol_Back:
			this.finish();
			break;
		case R.id.textView_patrolSelect:
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date mTime = null;
			// The listener has to exist before it is handed to the picker
			listener = new SlideDateTimeListener() {
				public void onDateTimeSet(Date date) {
					TimeUtil.getStringFromTime(date, "yyyy-MM-dd HH:mm");
					// Only the date part is shown and sent, so any time picked in the picker has
					// no effect on the request.
					tv_header.setText(TimeUtil.getStringFromTime(date, "yyyy-MM-dd"));
					// The header is set first because the fetch reads its date from it.
					getDataByAsyncHttpClientPost();
				}
			};
			try {
				// Formatting and then parsing with yyyy-MM-dd cuts the current time back to
				// midnight today, so 14:30 becomes 00:00 of the same day; that value is the
				// picker's maximum date.
				mTime = df.parse(df.format(new Date()));
				Date date = (Date) mTime.clone();
				date.setMonth(mTime.getMonth() + 1);
				new SlideDateTimePicker.Builder(getSupportFragmentManager())
						.setListener(listener).setInitialDate(new Date())
						.setMaxDate(mTime).setIs24HourTime(true).build()
						.show();
			} catch (Exception e1) {
			}
		}
	}
	public void getDataByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_patrol";
		RequestParams params = new RequestParams();
		// The organisation id is whatever project id was last stored under select_project_id.
		params.put("organize_id", PreferencesUtils.getSharePreStr(this, "select_project_id"));
		// The date is read at call time, so every caller must update the header before calling
		// this.
		params.put("datetime", tv_header.getText().toString());
		
		System.out.println("_____" + params);
		client.post(url, params, new AsyncHttpResponseHandler() {
	
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Any other success status leaves the current rows and the empty notice as they
				// were.
				if (statusCode == 200) {
					// Each response gets a fresh list. The click listener below is set only after a
					// whole parse and reads that response's list, which the adapter then shows.
					final ArrayList<Node> list = new ArrayList<Node>();
					  String result = new String(responseBody);
					  try {
						JSONObject object  = new JSONObject(result);
						// optJSONArray gives null when "data" is missing or is not an array; the
						// loop then runs zero times and the empty list shows the notice.
						JSONArray array = object.optJSONArray("data");
						for(int i =0;array != null && i<array.length();i++){
							JSONObject jo = array.getJSONObject(i);
							Node node = new Node();
							// optString returns an empty string for an absent key, so a missing
							// field shows as blank text. The fields map as startTime to
							// createTime, finishTime to noticeTime, patrolTime to listorderTime,
							// patrolDistance to jl and patrol_maps to img.
							node.setName(jo.optString("patrolOfficer"));
							node.setCreateTime(jo.optString("startTime"));
							node.setNoticeTime(jo.optString("finishTime"));
							node.setListorderTime(jo.optString("patrolTime"));
							node.setJl(jo.optString("patrolDistance"));
							node.setImg(jo.optString("patrol_maps"));
							list.add(node);
							
						}
						if(list != null){
							ll_tost.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
							// Clearing first makes the new rows replace the old ones. addData
							// ignores an empty list, so for an empty result this clear is what
							// empties the view.
							adapter.removeAll();
							adapter.addData(list);
						}
						lv_patrol.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent detail = new Intent(PatrolActivity.this,PatrolDetailsActivity.class);
								Bundle bundle = new Bundle();
								// The position indexes this response's list, which lines up with
								// the adapter because the adapter was filled from exactly this
								// list.
								bundle.putString("start", list.get(position).getCreateTime());
								bundle.putString("end", list.get(position).getNoticeTime());
								bundle.putString("se", list.get(position).getListorderTime());
								bundle.putString("name", list.get(position).getName());
								bundle.putString("distance", list.get(position).getJl());
								bundle.putString("url", list.get(position).getImg());
								// The header date goes along so the detail screen can show it
								// after the name.
								bundle.putString("time", tv_header.getText().toString());
								detail.putExtras(bundle);
								startActivity(detail);
								
							}
						});
						} catch (JSONException e) {
						// If parsing fails partway, the nodes read so far are never shown, and the
						// rows and click listener from the previous response stay in place.
						e.printStackTrace();
					}
				  System.out.println("++===" + new String(responseBody));
				}
			}
	
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {
				// A failed request is only logged, and the rows already shown stay as they were.
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});
	}
}
