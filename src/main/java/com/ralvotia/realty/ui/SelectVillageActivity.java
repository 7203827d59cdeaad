/*
 * Lets the user pick a project near their network location, or hand a typed name to
 * SearchViallageActivity. onCreate shows a loading dialog and starts an AMap network location
 * request. Each successful fix stores the coordinates and posts them to the nearby-project
 * endpoint, whose reply fills list and the ListView. Tapping a row stores its id and property id
 * in fields and posts them, with the saved user id, to the modify endpoint. On success the
 * project's name, logos and phone go into shared preferences, HomeActivity opens and this activity
 * finishes.
 */
package com.ralvotia.realty.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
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
 * 小区选择页
 * 
 */
public class SelectVillageActivity extends BaseActivity implements
		AMapLocationListener, View.OnClickListener {
	private EditText et_name;// 小区名称
	private TextView tv_search;// 查找
	private ListView lv_village;// 小区列表
	private LinearLayout ll_back;// 返回
	/**
	 * Hidden once a reply produces at least one node.
	 */
	private LinearLayout ll_toast;// 此城市暂无楼盘信息
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Both stay 0.0 until the first successful fix; the search button forwards them as strings, so
	 * before any fix it sends "0.0".
	 */
	private double longitude; // 小区定位
	private double latitude;
	/**
	 * Shown in onCreate and dismissed only by the nearby-project callbacks, so it stays up until a
	 * location fix triggers that request.
	 */
	private LoadingFragment lf = new LoadingFragment();
	private String id;
	/**
	 * Nodes appended by every nearby-project reply; row positions index into it.
	 */
	private ArrayList<Node> list = new ArrayList<Node>();
	private String ptid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_layout);
		lf.show(getSupportFragmentManager(), "");

		// Location starts before views are looked up; the only request that touches views is sent
		// from onLocationChanged.
		init();
		initView();
		initListeners();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_villageSearch: // 搜索小区
			// Passes the current coordinates and typed name as string extras; the search screen
			// replaces an empty coordinate with "0".
			Intent search = new Intent(SelectVillageActivity.this,
					SearchViallageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("latitude", latitude + "");
			bundle.putString("longitude", longitude + "");
			bundle.putString("name", et_name.getText().toString());
			search.putExtras(bundle);
			startActivity(search);
			break;
		case R.id.linearlayout_selectBack: // 返回
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * The plain Location callbacks have empty bodies; only the AMapLocation overload below acts.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a non-null fix with error code 0 updates the coordinates; each such fix sends a
		// fresh request whose reply is appended to list.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			latitude = amapLocation.getLatitude();
			longitude = amapLocation.getLongitude();
			System.out.println("￥￥￥￥￥" + latitude);

			getDataByAsyncHttpClientPost();
		}
	}

	private void init() {
		// Asks for network-provider location with minTime -1 and minDistance 15, delivered to this
		// activity; GPS is then disabled, so only network positioning is used.
		mLocationManagerProxy = LocationManagerProxy
				.getInstance(SelectVillageActivity.this);

		mLocationManagerProxy.requestLocationData(
				LocationProviderProxy.AMapNetwork, -1, 15, this);

		mLocationManagerProxy.setGpsEnable(false);
	}

	public void initView() {
		et_name = (EditText) findViewById(R.id.editText_villageSearch);
		tv_search = (TextView) findViewById(R.id.textView_villageSearch);
		lv_village = (ListView) findViewById(R.id.listView_village);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_selectBack);
		ll_toast = (LinearLayout) findViewById(R.id.linearlayout_selectToast);
	}

	public void initListeners() {
		tv_search.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}

	/**
	 * Posts the current coordinates to the nearby-project endpoint and builds rows from the
	 * reply's data array.
	 */
	public void getDataByAsyncHttpClientPost() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://realty.example/interface/public/registered/common_selectcell";

		RequestParams params = new RequestParams();
		if (TextUtils.isEmpty(latitude + "")
				&& TextUtils.isEmpty(longitude + "")) {
			params.put("latitude", 0);
			params.put("longitude", 0);
		} else {
			params.put("latitude", latitude);
			params.put("longitude", longitude);
		}

		System.out.println("_____" + params);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Dismissed before the status check, so any success status hides the dialog.
				lf.dismiss();
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						JSONObject object = new JSONObject(result);
						// No code check here: a reply without "data" throws, and list keeps any
						// nodes added earlier.
						JSONArray data = object.getJSONArray("data");
						for (int j = 0; j < data.length(); j++) {
							JSONObject item = data.getJSONObject(j);

							Node node = new Node();
							node.setId(item.optString("id"));
							node.setImg(item.optString("img"));
							node.setAddress(item.optString("address"));
							node.setJl(item.optString("jl"));
							node.setName(item.optString("name"));
							node.setSmall_img(item.optString("small_img"));
							node.setMain_logo(item.optString("main_logo"));
							node.setProperty_logo(item
									.optString("property_logo"));
							node.setPropertyId(item.optString("property_id"));
							System.out
									.println("********************"
											+ item.optString("small_img"));
							list.add(node);

							System.out.println("@#$%^&*()_"
									+ item.optString("name"));

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// ll_toast is only ever hidden in this class, never shown again.
					if (!list.isEmpty()) {
						ll_toast.setVisibility(View.GONE);
					}

					// A new adapter is built over the same list on each reply, so all accumulated
					// nodes are shown.
					lv_village.setAdapter(new SelectVillageAdapter(
							SelectVillageActivity.this, list));
					lv_village.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							SelectVillageActivity.this.id = list.get(position)
									.getId();
							SelectVillageActivity.this.ptid = list.get(position)
									.getPropertyId();

							selectIdByAsyncHttpClientPost(
									SelectVillageActivity.this.id,
									SelectVillageActivity.this.ptid);
						}
					});
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				lf.dismiss();
				error.printStackTrace();

			}
		});
	}

	/**
	 * Builds its params from the id and ptid fields, which the row click sets just before the
	 * call.
	 */
	public void selectIdByAsyncHttpClientPost(String project_id,
			String property_id) {

		AsyncHttpClient client = new AsyncHttpClient();

		String url = "https://realty.example/interface/public/registered/common_modifyProject";
		RequestParams params = new RequestParams();

		// A missing user_id or the literal string "null" is sent as "0"; otherwise the stored
		// value is sent. Example: a stored "null" becomes user_id "0".
		if (TextUtils.isEmpty(PreferencesUtils.getSharePreStr(this, "user_id"))
				|| PreferencesUtils.getSharePreStr(this, "user_id").equals(
						"null")) {
			params.put("property_id", ptid);
			params.put("project_id", id);
			params.put("user_id", "0");
			params.put("type", "android");
		} else {
			params.put("property_id", ptid);
			params.put("project_id", id);
			params.put("user_id",
					PreferencesUtils.getSharePreStr(this, "user_id"));
			params.put("type", "android");
		}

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
						// Any code other than "1" shows a toast and returns, leaving preferences
						// unchanged.
						if (!code.equals("1")) {
							ToastUtil.showShortToast(SelectVillageActivity.this, "切换失败");
							return;
						}
						JSONArray array = object.getJSONArray("data");
						JSONObject item = array.getJSONObject(0);
						String Name = item.optString("name");
						// The "projec" key of the reply is saved as service_phone.
						String mangePhone = item.optString("projec");
						String Main_logo = item.optString("main_logo");
						String Property_logo = item
								.optString("property_logo");
						PreferencesUtils.putSharePre(SelectVillageActivity.this, "main_logo",
								Main_logo);
						PreferencesUtils.putSharePre(SelectVillageActivity.this,
								"property_logo", Property_logo);
						PreferencesUtils.putSharePre(SelectVillageActivity.this,
								"select_name", Name);
						PreferencesUtils.putSharePre(SelectVillageActivity.this,
								"service_phone", mangePhone);
						PreferencesUtils.putSharePre(SelectVillageActivity.this,
								"select_project_id", id);
						PreferencesUtils.putSharePre(SelectVillageActivity.this,
								"property_id", ptid);

						Intent intent = new Intent(SelectVillageActivity.this,
								HomeActivity.class);
						startActivity(intent);
						// Finishing removes this picker, so pressing back in HomeActivity does not
						// return here.
						finish();

					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(responseBody));

				}

			}

			// A failed request is only logged; the user sees no toast and nothing is saved.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				Log.d("异常", "错误", error);

			}
		});
	}
}
