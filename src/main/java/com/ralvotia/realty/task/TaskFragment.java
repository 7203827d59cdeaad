/*
 * Lists each person's daily work for one department and date, with plan, record and summary text,
 * and opens TaskDetialsActivity for a tapped row. onCreateView reads the department id and date
 * from the arguments, posts them, and registers a receiver for "TO_TASK" broadcasts. Each
 * broadcast's "time" extra replaces the date and starts a new post, and onDestroy unregisters the
 * receiver. The date is static, so every instance shares it.
 */
package com.ralvotia.realty.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.view.Node;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskFragment extends Fragment {
	View view;
	ListView lv;
	ArrayList<Node> list;
	TitleAdapter adapter;
	String id;
	/**
	 * Static, so the date set by the constructor, a broadcast or the arguments is seen by every
	 * TaskFragment.
	 */
	public static String date;
	LinearLayout ll_tost;
	String name;
	String time;

	public TaskFragment() {
	}

	/**
	 * Also stores both values as arguments, so an instance rebuilt through the empty constructor
	 * can read them back in onCreateView.
	 */
	public TaskFragment(String id, String date) {
		this.id = id;
		this.date = date;
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("date", date);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		id = getArguments().getString("id");
		// The argument date is used only when no date is set yet, so a date from an earlier
		// broadcast or constructor call wins.
		if (date == null) {
			date = getArguments().getString("date");
		}
		view = inflater.inflate(R.layout.task_fragment_layout, null);
		lv = (ListView) view.findViewById(R.id.listView_task_fragment);
		ll_tost = (LinearLayout) view.findViewById(R.id.linearlayout_task_tost);
		adapter = new TitleAdapter(getActivity());
		lv.setAdapter(adapter);
		getDataByAsyncHttpClientPost();
		IntentFilter filter = new IntentFilter();
		filter.addAction("TO_TASK");
		// Registered on the host activity; onDestroy removes it from the same activity.
		getActivity().registerReceiver(receiver, filter);
		return view;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// A "TO_TASK" broadcast without extras makes bundle null and this line throws.
			time = bundle.getString("time");
			date = time;
			getDataByAsyncHttpClientPost();

		}
	};

	public void getDataByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_logbook";
		RequestParams params = new RequestParams();
		params.put("workdate", date);
		params.put("department", id);
		System.out.println("_____" + params);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						// A new list is built for each response, and the click listener below
						// reads whichever list is current.
						list = new ArrayList<Node>();
						JSONObject object = new JSONObject(result);
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							Node node = new Node();
							node.setId(item.optString("mywork_id"));
							node.setImg(item.optString("user_img"));
							node.setName(item.optString("name"));
							node.setBulidName(item.optString("organize_name"));
							// optString returns "" for a missing key, so both missing and empty
							// fields show the placeholder text.
							if (item.optString("work_content_0").equals("")) {
								node.setContent("暂无工作计划");
							} else {
								node.setContent(item
										.optString("work_content_0"));
							}
							if (item.optString("work_content_1").equals("")) {
								node.setListorderProblem("暂无工作记录");
							} else {
								node.setListorderProblem(item
										.optString("work_content_1"));
							}
							if (item.optString("mcontent").equals("")) {
								node.setListrepairReplay("暂无工作总结");
							} else {
								node.setListrepairReplay(item
										.optString("mcontent"));
							}

							list.add(node);
						}
						if (list != null) {
							// Hides the ll_tost view once a response parses, even if the data
							// array was empty.
							ll_tost.setVisibility(View.GONE);
							adapter.removeAll();
							adapter.addData(list);
						}
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The keys below must match the ones TaskDetialsActivity.initView
								// reads.
								Intent i = new Intent(getActivity(),
										TaskDetialsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("id", list.get(position).getId());
								bundle.putString("name", list.get(position)
										.getName());
								bundle.putString("orgineName",
										list.get(position).getBulidName());
								// Sends the shared date as it stands when the row is tapped.
								bundle.putString("date", date);
								bundle.putString("img", list.get(position).getImg());
								i.putExtras(bundle);
								startActivity(i);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();// 打印错误
				Log.d("异常", "错误", error);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Without this the receiver would stay registered on the activity after the fragment is
		// gone.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

}
