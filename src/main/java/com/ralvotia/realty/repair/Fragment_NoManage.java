/*
 * Lists the repair orders fetched with reply set to 1 for the current user and project, and opens
 * ReparDetailActivity for a tapped row. onCreateView shows a loading dialog, inflates
 * waittask_layout, sets the titles and posts the request. A 200 response dismisses the dialog and
 * rebuilds the list from the "data" array. It then broadcasts the item count, hides the
 * empty-state layout when there are items, and attaches a NoManageAdapter with a click listener
 * that passes the row's repair id. Both callbacks return early once the fragment has no activity.
 */
package com.ralvotia.realty.repair;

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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_NoManage extends Fragment {
	View view;
	private ListView lv_no;
	private LinearLayout ll_view;

	private TextView tv_title;
	private TextView tv_title1;
	private ArrayList<Node> list = new ArrayList<Node>();
	private LoadingFragment lf = new LoadingFragment();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.waittask_layout, container, false);
		// Shown before the request so it covers the whole wait; both callbacks dismiss it while
		// the fragment is attached.
		lf.show(getFragmentManager(), "");
		init();

		getDataByAsyncHttpClientPost();

		return view;
	}

	private void init() {
		lv_no = (ListView) view.findViewById(R.id.listView_order);
		ll_view = (LinearLayout) view.findViewById(R.id.linearlayout_listview);
		tv_title = (TextView) view.findViewById(R.id.textView_orderRepair_title1);
		tv_title1 = (TextView) view.findViewById(R.id.textView_orderRepair_title2);
		tv_title.setText(getResources().getString(R.string.repair_text_nomanage));
		tv_title1.setText(getResources().getString(R.string.waittask_text_repair));
	}

	public void getDataByAsyncHttpClientPost() {

		// 创建异步请求对象

		AsyncHttpClient client = new AsyncHttpClient();
		// 设置接口地址
		String url = "https://api.example/interface/public/registered/common_selectRepair";
		// 封装参数
		RequestParams params = new RequestParams();
		params.put("user_id",
				PreferencesUtils.getSharePreStr(getActivity(), "user_id"));
		params.put(
				"project_id",
				PreferencesUtils.getSharePreStr(getActivity(),
						"select_project_id"));
		// This value sets these results apart from the other two fragments' requests, which send 3
		// and 2.
		params.put("reply", 1);

		System.out.println("_____" + params);

		// 执行post操作
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// getActivity is null once the fragment is detached, and the broadcast, adapter
				// and intents below need it.
				if (getActivity() == null) {
					return;
				}
				if (statusCode == 200) {
					lf.dismiss();
					String result = new String(responseBody);

					try {
						JSONObject object = new JSONObject(result);
						object.optString("code");
						JSONArray data = object.getJSONArray("data");
						// Clearing first makes a repeated request replace the rows, so the count
						// broadcast below matches this response alone.
						list.clear();
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.getJSONObject(i);
							Node node = new Node();

							node.setRepair_money(item.optString("money"));
							node.setRepair_payState(item
									.optString("pay_status"));
							node.setRepair_ispay(item.optString("is_pay"));
							node.setListrepairImg(item
									.optString("repair_img"));
							node.setListrepairProblem(item
									.optString("problem"));
							node.setListrepairTime(item
									.optString("create_time"));
							node.setListrepairType(item.optString("typename"));
							node.setListrepairReplay(item.optString("reply"));
							node.setListrepairId(item.optString("id"));
							node.setListrepairManager(item
									.optString("repairName"));

							list.add(node);
						}

						// tell the host activity how many unhandled repairs there are
						Intent intent = new Intent();
						// The receiver must register for this action; the count goes as a string
						// under the key "lenth", so 4 parsed items send "4".
						intent.setAction("TO_Repair");
						Bundle bundle = new Bundle();
						bundle.putString("lenth", list.size()+"");
						intent.putExtras(bundle);
						// Sent before the empty check, so an empty result still broadcasts "0"; a
						// parse error or failed request sends nothing.
						getActivity().sendBroadcast(intent);

						// With no items the empty-state layout stays visible, though an empty
						// adapter is still attached.
						if (!list.isEmpty()) {
							ll_view.setVisibility(View.GONE);
						}

						lv_no.setAdapter(new NoManageAdapter(getActivity(),
								list));

						lv_no.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long rowId) {
								// The position indexes this same list because the adapter was
								// built from it.
								String id = list.get(position).getListrepairId();
								Intent intent = new Intent(getActivity(),
										ReparDetailActivity.class);
								intent.putExtra("id", id);
								System.out.println("(((()))))" + id);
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
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A detached fragment skips dismissing the dialog, since its fragment manager may
				// no longer be usable.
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
