/*
 * Loads the current user's maintenance records with status "0" from a remote endpoint and lists
 * them. onCreateView inflates the layout, shows a LoadingFragment, attaches MyMaintainAdapter to
 * the ListView and then starts an asynchronous POST. Later, the response handler turns a JSON
 * array into Node objects and appends them to the adapter. It dismisses the loading dialog on
 * failure and on a 200 response, and both handlers stop early if the fragment no longer has an
 * activity.
 */
package com.ralvotia.realty.takephoto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotia.realty.R;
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

public class TakePhotoFragment extends Fragment {

	View view;
	private LinearLayout ll_view;
	private ListView lv_no;
	ArrayList<Node> list;
	MyMaintainAdapter adapter;
	private TextView tv_title, tv_title1;
	/**
	 * Created with the fragment so that the handlers in getDataByAsyncHttpClientPost dismiss the
	 * same dialog instance that onCreateView shows.
	 */
	LoadingFragment lf = new LoadingFragment();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.waittask_layout, container,
				false);
		// Shown before the request starts, and it stays up until a response handler calls dismiss.
		lf.show(getFragmentManager(), "");
		initView();
		// Must run after initView, because the response handler writes into adapter and ll_view.
		getDataByAsyncHttpClientPost();
		return view;
	}

	private void initView() {
		adapter = new MyMaintainAdapter(getActivity());
		lv_no = (ListView) view.findViewById(R.id.listView_order);
		ll_view = (LinearLayout) view.findViewById(R.id.linearlayout_listview);
		lv_no.setAdapter(adapter);
	}

	public void getDataByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = "https://api.realty.example/interface/public/Maintain/maintain";
		RequestParams params = new RequestParams();
		params.put("userid",
				PreferencesUtils.getSharePreStr(getActivity(), "user_id"));
		// Sent with the user id read from preferences, so the server is asked for records whose
		// status is "0".
		params.put("status", "0");
		System.out.println("_____" + params);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A response can arrive after the fragment is detached, and returning here keeps
				// the handler away from views that have no host activity.
				if (getActivity() == null) {
					return;
				}
				if (statusCode == 200) {
					list = new ArrayList<Node>();
					lf.dismiss();
					String result = new String(responseBody);
					System.out.println("【表情】" + result);
					JSONArray array;
					try {
						// The body must be a bare JSON array. Any other body throws JSONException
						// and nothing is added, although the loading dialog has already been
						// dismissed above.
						array = new JSONArray(result);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Node node = new Node();
							// optString gives an empty string for a missing key, so a record with
							// absent fields still becomes a Node.
							node.setName(object.optString("uname"));
							node.setListorderPhone(object.optString("uphone"));
							node.setListorderTime(object
									.optString("create_time"));
							node.setAddress(object.optString("pname"));
							node.setContent(object.optString("problem"));
							node.setImg(object.optString("imgUrl"));
							node.setRepair_payState(object.optString("status"));
							list.add(node);
						}
						if (list != null){
							// ll_view is hidden as soon as a parsed list is handed to the adapter,
							// even when the array was empty.
							ll_view.setVisibility(View.GONE);
							adapter.addData(list);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(responseBody));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {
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
