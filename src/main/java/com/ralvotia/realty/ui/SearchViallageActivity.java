/*
 * Runs a name-based project search around given coordinates and lets the user pick one result as
 * the current project. onCreate reads latitude, longitude and name from the launching intent,
 * shows a loading dialog and posts them to the project search endpoint. The reply fills list,
 * which backs the ListView. Tapping a row copies that row's id and property id into the id and
 * ptid fields and posts them to the modify endpoint. If that succeeds, the project details are
 * saved to shared preferences and HomeActivity opens.
 */
package com.ralvotia.realty.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * @说明 小区搜索
 */
public class SearchViallageActivity extends BaseActivity {

	private LinearLayout ll_back; // 返回
	/**
	 * Made visible only when the search reply reports code "0".
	 */
	private LinearLayout ll_toast;
	/**
	 * Coordinates and query text for the search request; all three are set once in onCreate,
	 * before the request is built.
	 */
	private String longitude;
	private String name;
	private String latitude;
	/**
	 * Project id and property id of the last tapped row; selectIdByAsyncHttpClientPost reads these
	 * fields when it builds its params.
	 */
	private String id;
	private String ptid;
	/**
	 * Nodes parsed from the search reply, in reply order; row positions index straight into it.
	 */
	private ArrayList<Node> list = new ArrayList<Node>();
	/**
	 * Loading dialog shown in onCreate and dismissed by the search callbacks.
	 */
	private LoadingFragment lf = new LoadingFragment();
	private ListView lv_seach;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchviallage_layout);
		// Shown before the request so it covers the wait; the 200 branch of onSuccess and
		// onFailure both dismiss it.
		lf.show(getSupportFragmentManager(), "");

		initView();
		// getExtras returns null when the intent carries no extras, so the caller must always
		// supply this bundle.
		Bundle bundle = this.getIntent().getExtras();
		// If either coordinate is empty, both become "0", so the server always gets a pair; name
		// is passed through either way. Example: latitude "30.5" with longitude "" sends 0 and 0.
		if (TextUtils.isEmpty(bundle.getString("latitude"))
				|| TextUtils.isEmpty(bundle.getString("longitude"))) {
			latitude = "0";
			longitude = "0";
			name = bundle.getString("name");
		} else {
			latitude = bundle.getString("latitude");
			longitude = bundle.getString("longitude");
			name = bundle.getString("name");
		}

		// Must come after the fields are set, because the params are built from them.
		getDataByAsyncHttpClientPost();
	}

	private void initView() {
		ll_toast = (LinearLayout) findViewById(R.id.linearlayout_searchToast);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_searchBack);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_seach = (ListView) findViewById(R.id.listView_search);
	}

	/**
	 * Posts latitude, longitude and name, then turns the reply into list and binds it to the
	 * ListView with a click handler.
	 */
	public void getDataByAsyncHttpClientPost() {

		AsyncHttpClient client = new AsyncHttpClient();

		String url = "https://realty.example/interface/public/registered/common_selectProject";
		RequestParams params = new RequestParams();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("name", name);

		System.out.println("_____" + params);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Any other success status skips everything below, including dismissing the
				// dialog.
				if (statusCode == 200) {
					String result = new String(responseBody);
					lf.dismiss();
					try {
						JSONObject object = new JSONObject(result);
						// Code "0" means no result and shows the empty container and a toast. Any
						// other code, including a missing one (optString gives ""), goes on to
						// read "data".
						if (object.optString("code").equals("0")) {
							ll_toast.setVisibility(View.VISIBLE);
							ToastUtil.showShortToast(
									SearchViallageActivity.this, "搜索失败");
						} else {
							// getJSONArray throws if "data" is absent or not an array; the catch
							// then leaves list holding only the nodes added so far.
							JSONArray data = object.getJSONArray("data");
							for (int j = 0; j < data.length(); j++) {
								// Every field is read with optString, so a missing key yields an
								// empty string instead of an exception.
								JSONObject item = data.getJSONObject(j);

								Node node = new Node();
								node.setId(item.optString("id"));
								node.setImg(item.optString("img"));
								node.setAddress(item.optString("address"));
								node.setJl(item.optString("jl"));
								node.setName(item.optString("name"));
								node.setSmall_img(item
										.optString("small_img"));
								node.setMain_logo(item
										.optString("main_logo"));
								node.setProperty_logo(item
										.optString("property_logo"));
								node.setPropertyId(item
										.optString("property_id"));

								list.add(node);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The adapter and click handler are set even after code "0" or a parse error,
					// in which case list may be empty.
					lv_seach.setAdapter(new SelectVillageAdapter(
							SearchViallageActivity.this, list));
					lv_seach.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The position maps directly into list because the adapter was built
							// over that same list.
							SearchViallageActivity.this.id = list.get(position)
									.getId();
							SearchViallageActivity.this.ptid = list
									.get(position).getPropertyId();
							selectIdByAsyncHttpClientPost(
									SearchViallageActivity.this.id,
									SearchViallageActivity.this.ptid);
						}
					});
					System.out.println("￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥"
							+ new String(responseBody));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				lf.dismiss();
				error.printStackTrace();
				ToastUtil.showLongToast(SearchViallageActivity.this, "失败");
				// responseBody is null when no response arrived
				String resuit1 = responseBody == null ? "" : new String(responseBody);
				System.out.println("&&&&&&&&&&&&&" + resuit1);
			}
		});
	}

	/**
	 * Sends the id and ptid fields (set by the row click just before this call), the stored
	 * user_id and type "android". On code "1" it saves the first data item's name, logos and
	 * service phone plus both ids, then opens HomeActivity.
	 */
	public void selectIdByAsyncHttpClientPost(String project_id,
			String property_id) {

		AsyncHttpClient client = new AsyncHttpClient();

		String url = "https://realty.example/interface/public/registered/common_modifyProject";
		RequestParams params = new RequestParams();

		params.put("project_id", id);
		params.put("property_id", ptid);
		params.put("user_id",
				PreferencesUtils.getSharePreStr(this, "user_id"));
		params.put("type", "android");

		System.out.println("_____" + params);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						JSONObject object = new JSONObject(result);
						String code = object.optString("code");
						// Any code other than "1" shows a toast and returns before anything is
						// saved.
						if (!code.equals("1")) {
							ToastUtil.showShortToast(SearchViallageActivity.this, "切换失败");
							return;
						}
						JSONArray array = object.getJSONArray("data");
						// Only the first element is used; an empty array throws JSONException, so
						// nothing is saved and HomeActivity is not opened.
						JSONObject item = array.getJSONObject(0);
						String Name = item.optString("name");
						String Main_logo = item.optString("main_logo");
						String Property_logo = item
								.optString("property_logo");
						PreferencesUtils.putSharePre(
								SearchViallageActivity.this, "main_logo",
								Main_logo);
						PreferencesUtils.putSharePre(
								SearchViallageActivity.this, "property_logo",
								Property_logo);
						PreferencesUtils.putSharePre(
								SearchViallageActivity.this, "select_name",
								Name);
						// The service phone is taken from the reply's "projec" key.
						PreferencesUtils.putSharePre(
								SearchViallageActivity.this, "service_phone",
								item.optString("projec"));
						PreferencesUtils.putSharePre(
								SearchViallageActivity.this, "select_project_id", id);
						PreferencesUtils.putSharePre(
								SearchViallageActivity.this, "property_id", ptid);

						// This activity is not finished, so it stays on the back stack behind
						// HomeActivity.
						Intent intent = new Intent(SearchViallageActivity.this,
								HomeActivity.class);
						startActivity(intent);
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
