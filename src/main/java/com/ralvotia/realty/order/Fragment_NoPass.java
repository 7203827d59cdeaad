/*
 * Fetches reservations for the stored user and project with reply set to 2 and shows them in a
 * list, and tapping a row opens a popup with that row's name, problem, phone, time and type.
 * onCreateView shows the loading dialog, runs init to bind views and create the adapter, and then
 * posts the request. The asynchronous callback refills the shared list and attaches a new adapter
 * and click listener, which read that list by position.
 */
package com.ralvotia.realty.order;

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
* @Description：未通过
 **/
public class Fragment_NoPass extends Fragment{
	private TextView tv_phone,tv_time,tv_name,tv_ms,tv_type,tv_title;
	/**
	 * Cleared and refilled on each 200 response; the adapter and the click listener both index
	 * into it.
	 */
	private ArrayList<Node> list = new ArrayList<Node>();
	private ListView lv_no;
	View view;
	private SetAdapter adapter;
	/**
	 * Shown before the request and dismissed on a 200 response or a failure.
	 */
	private LoadingFragment lf = new LoadingFragment();
	private LinearLayout ll_view;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.waittask_layout, container, false);
		lf.show(getFragmentManager(), "");
		init();
		getDataByAsyncHttpClientPost();
		return view;
	}
	
	private void init() {
		lv_no=(ListView) view.findViewById(R.id.listView_order);
		ll_view=(LinearLayout) view.findViewById(R.id.linearlayout_listview);
		tv_title=(TextView) view.findViewById(R.id.textView_orderRepair_title1);
		tv_title.setText(getResources().getString(R.string.nopass_text_one));
		// Wraps the same list, so the notifyDataSetChanged call in the callback reflects the newly
		// parsed rows.
		adapter=new SetAdapter(getActivity(), list);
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
		// This value is the only request field that differs from the other order fragments, which
		// post the same user and project ids to the same URL.
		params.put("reply",2);
		System.out.println("_____"+params);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				// A null activity means the fragment is no longer attached when the response
				// arrives, so nothing on screen is touched.
				if (getActivity() == null) {
					return;
				}
				// The dialog is dismissed and the list refreshed only for status 200.
				if (statusCode == 200) {
					lf.dismiss();
					list.clear();
					String result = new String(responseBody);
					try {
						JSONObject object = new JSONObject(result);
						object.optString("code");
						// A missing or non-array data field throws JSONException, so the views are
						// not updated. Each field is read with optString, which returns an empty
						// string when the key is absent.
						JSONArray data = object.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.getJSONObject(i);
							Node node=new Node();
							node.setListorderName(item.optString("userName"));
							System.out.println("@@@@@@@@@"+item.optString("userName"));
							node.setListorderProblem(item.optString("problem"));
							node.setListorderPhone(item.optString("phone"));
							node.setListorderTime(item.optString("create_time"));
							node.setListorderType(item.optString("typename"));
							node.setListorderReplay(item.optString("reply"));
							list.add(node);
						}
						// Hidden only if the response held rows; with zero rows the layout stays
						// as it was.
						if (!list.isEmpty()) {
							ll_view.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
						lv_no.setAdapter(new SetAdapter(getActivity(), list));
						// The listener looks up list.get(position) when tapped. For example, with
						// three rows a tap at position 2 shows the third Node's fields.
						lv_no.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, final int position, long id) {
								View vPopupWindow=((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_pop_layout, null, false);
								// The popup is rebuilt on each tap from a newly inflated view, and
								// its five text views are filled from the tapped Node before
								// setPopupWindow is called.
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
				// Failures close the loading dialog and are logged; nothing else on screen changes.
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
