/*
 * Loads reservations for the stored user and selected project by posting to a common endpoint with
 * reply set to 1, then lists them, and a tap on a row opens a popup with that row's details.
 * onCreateView shows the loading dialog, binds views in init and only then starts the request,
 * because the response callback uses lv_no, ll_view and adapter. The callback clears and refills
 * the shared list, which both the adapter and the click listener read by position.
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
* @Description：完成
 **/
public class Fragment_Finish extends Fragment{
	private TextView tv_phone,tv_time,tv_name,tv_ms,tv_type,tv_title;
	/**
	 * Shared by the adapters and the click listener. Each 200 response clears it before refilling,
	 * so rows from an earlier response never mix with new ones.
	 */
	private ArrayList<Node> list = new ArrayList<Node>();
	private ListView lv_no;
	View view;
	private SetAdapter adapter;
	/**
	 * Shown before the request starts. It is dismissed when a 200 response or a failure arrives.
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
		tv_title.setText(getResources().getString(R.string.finishorder_text_one));
		// Built over the same list object, so notifyDataSetChanged in the callback sees the
		// refilled rows.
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
		// Both ids are read from shared preferences. The three order fragments post the same
		// fields to the same URL and differ only in the reply value, which is 1 here.
		params.put("user_id",PreferencesUtils.getSharePreStr(getActivity(), "user_id"));
		params.put("project_id",	PreferencesUtils.getSharePreStr(getActivity(), "select_project_id"));
		params.put("reply",1);
		System.out.println("_____"+params);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				// The callback can arrive after the fragment is detached, when getActivity() is
				// null. Returning early keeps the code from using a gone activity, and the dialog
				// is then not dismissed here.
				if (getActivity() == null) {
					return;
				}
				// Other success codes leave the dialog and the list as they are.
				if (statusCode == 200) {
					lf.dismiss();
					list.clear();
					String result = new String(responseBody);
					try {
						JSONObject object = new JSONObject(result);
						object.optString("code");
						// getJSONArray throws JSONException when data is missing or is not an
						// array, which skips every view update below. optString returns an empty
						// string for a missing key, so an item without a phone shows a blank
						// field.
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
						// The placeholder layout is hidden only when at least one row arrived; an
						// empty array leaves its visibility unchanged.
						if (!list.isEmpty()) {
							ll_view.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
						lv_no.setAdapter(new SetAdapter(getActivity(), list));
						// The listener is set again on each response and reads list at tap time,
						// so with two rows a tap on position 1 fills the popup from the second
						// Node.
						lv_no.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, final int position, long id) {
								// A fresh popup view is inflated with no parent on every tap and
								// is handed to SetPopupwindow before its text fields are filled.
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
				// A failed request closes the loading dialog and is logged; the list and views stay unchanged.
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
