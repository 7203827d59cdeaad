/*
 * Fetches reservations for the stored user and project with reply set to 0, lists them, broadcasts
 * how many arrived and opens a detail popup when a row is tapped. onCreateView shows the loading
 * dialog, binds the list view and the placeholder layout in init, then starts the request. The
 * response callback clears and refills the shared list, sends the count under the action TO_ORDER,
 * then updates the field adapter and sets the click listener, which read the list by position.
 */
package com.ralvotia.realty.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.view.LoadingFragment;
import com.ralvotia.realty.view.Node;
import com.ralvotia.realty.view.SetPopupwindow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description：报修任务待接收
 **/

public class Fragment_WaitTask extends Fragment {
	private TextView tv_phone, tv_time, tv_name, tv_ms, tv_type;
	/**
	 * Backs both the field adapter and the click listener; each 200 response clears and refills
	 * it.
	 */
	private ArrayList<Node> list = new ArrayList<Node>();
	private ListView lv_no;
	View view;
	private SetAdapter adapter;
	private String phone, time, ms, type, name;
	private LoadingFragment lf = new LoadingFragment();
	private LinearLayout ll_view;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.waittask_layout, container, false);
		// The dialog is dismissed when a 200 response or a failure arrives.
		lf.show(getFragmentManager(), "");
		init();
		getDataByAsyncHttpClientPost();
		return view;
	}

	private void init() {
		lv_no = (ListView) view.findViewById(R.id.listView_order);
		ll_view = (LinearLayout) view.findViewById(R.id.linearlayout_listview);
		// The same adapter instance is later set on the list view, so notifyDataSetChanged on it
		// refreshes the visible rows.
		adapter = new SetAdapter(getActivity(), list);
	}

	/*
	 * AsyncHttpClient(异步Http客户端)
	 */
	public void getDataByAsyncHttpClientPost() {
		// 实例化 AsyncHttpClient
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_selectReservation";
		RequestParams params = new RequestParams();
		params.put("user_id",PreferencesUtils.getSharePreStr(getActivity(), "user_id"));
		params.put("project_id",	PreferencesUtils.getSharePreStr(getActivity(), "select_project_id"));
		// The request matches the other order fragments except for this reply value.
		params.put("reply",0);
		System.out.println("_____"+params);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				// Skips all work once the fragment has lost its activity, since the broadcast and
				// the view updates both need it.
				if (getActivity() == null) {
					return;
				}
				// Only status 200 dismisses the dialog and rebuilds the list.
				if (statusCode == 200) {
					lf.dismiss();
					list.clear();
					String result = new String(responseBody);
					try {
						JSONObject object = new JSONObject(result);
						object.optString("code");
						// A missing or non-array data field throws JSONException, which skips the
						// broadcast and the view updates. optString yields an empty string for an
						// absent key.
						JSONArray data = object.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.getJSONObject(i);
							Node node=new Node();
							node.setListorderName(item.optString("userName"));
							node.setListorderProblem(item.optString("problem"));
							node.setListorderPhone(item.optString("phone"));
							node.setListorderTime(item.optString("create_time"));
							node.setListorderType(item.optString("typename"));
							node.setListorderReplay(item.optString("reply"));
							list.add(node);
						}
						//发送广播，告知待接收订单的个数
						Intent intent=new Intent();
						// The count is sent even when no rows arrived, and it goes out as a string
						// under the key lenth: three items give "3", an empty array gives "0".
						intent.setAction("TO_ORDER");
						Bundle bundle=new Bundle();
						bundle.putString("lenth", String.valueOf(list.size()));
						intent.putExtras(bundle);
						getActivity().sendBroadcast(intent);
						// The placeholder is hidden only when at least one row exists.
						if (!list.isEmpty()) {
							ll_view.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
						lv_no.setAdapter(adapter);
						// Reads list at tap time, so a tap at position 0 fills the popup from the
						// first parsed Node of the latest response.
						lv_no.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, final int position, long id) {
								// A new popup view is inflated on every tap, and its text views
								// are stored in the fields before being filled from the tapped
								// Node.
								View vPopupWindow=((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_pop_layout, null, false);
								final SetPopupwindow pop=new SetPopupwindow(getActivity(), 0.7f,vPopupWindow);
								tv_ms=(TextView) vPopupWindow.findViewById(R.id.textView_order_pooContent);
								tv_name=(TextView) vPopupWindow.findViewById(R.id.textView_listviewOrder_popname);
								tv_phone=(TextView) vPopupWindow.findViewById(R.id.textView_listvieworder_popphone);
								tv_type=(TextView) vPopupWindow.findViewById(R.id.textView_listvieworder_poptype);
								tv_time=(TextView) vPopupWindow.findViewById(R.id.textView_listview_order_poptime);
								tv_name.setText(list.get(position).getListorderName());
								tv_ms.setText(list.get(position).getListorderProblem());
								tv_phone.setText(list.get(position).getListorderPhone());
								tv_time.setText(list.get(position).getListorderTime());
								tv_type.setText(list.get(position).getListorderType());
								System.out.println("*********&&&&&&&&&"+ms);
								pop.setPopupWindow();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++==="+new String(responseBody));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				// A failed request closes the loading dialog and is logged. No broadcast is sent and
				// the list is left as it was.
				if (getActivity() == null) {
					return;
				}
				lf.dismiss();
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});
	}
}
