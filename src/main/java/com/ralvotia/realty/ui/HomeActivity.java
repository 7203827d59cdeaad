/*
 * Home screen of a property-service app, with a grid of entries that start other activities and a
 * drawer that holds the user's profile and personal entries. Many entries check the stored
 * user_id, and an empty value sends the user to WXEntryActivity instead. The profile views come
 * from shared preferences and are updated by a "TO_HOME" broadcast. A network location fix is
 * saved to preferences and posted to a weather endpoint that fills the weather views. The drawer
 * control posts the project and user ids to a prompt endpoint whose repair and reservation counts
 * toggle the drawer and set its badges.
 */
package com.ralvotia.realty.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.check.CheckActivity;
import com.ralvotia.realty.order.OnLineOrderActivity;
import com.ralvotia.realty.order.OrderActivity;
import com.ralvotia.realty.patrol.PatrolActivity;
import com.ralvotia.realty.personalcenter.CallerApplicationActivity;
import com.ralvotia.realty.personalcenter.ModifiledActivity;
import com.ralvotia.realty.personalcenter.MyCallerActivity;
import com.ralvotia.realty.personalcenter.MyComplainActivity;
import com.ralvotia.realty.repair.OnLineRepairActivity;
import com.ralvotia.realty.repair.RepairApplicationActivity;
import com.ralvotia.realty.takephoto.AddTakePhotoActivity;
import com.ralvotia.realty.takephoto.TakePhotoActivity;
import com.ralvotia.realty.task.TaskActivity;
import com.ralvotia.realty.utils.ImageLouder;
import com.ralvotia.realty.utils.ImageLouderRound;
import com.ralvotia.realty.utils.NetUtils;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.ToastUtil;
import com.ralvotia.realty.view.LoadingFragment;
import com.ralvotia.realty.wxapi.WXEntryActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements AMapLocationListener,View.OnClickListener {

	private LinearLayout ll_mycaller;
	private LinearLayout ll_mypatrol;
	private LinearLayout ll_mycomlain;
	private LinearLayout ll_myordr;
	private LinearLayout ll_myrepair;
	private LinearLayout ll_select;
	private LinearLayout ll_orer;
	private LinearLayout ll_repair;
	private LinearLayout ll_complain;
	private LinearLayout ll_push;
	private LinearLayout ll_notice;
	private LinearLayout ll_trends;
	private LinearLayout ll_exit;
	private LinearLayout ll_call;
	private LinearLayout ll_project;
	private LinearLayout ll_special;
	private LinearLayout ll_monery;
	private LinearLayout ll_mytask;

	private LinearLayout ll_takePhoto;
	private LinearLayout ll_add;

	private ImageView img_control;
	private ImageView img_photo;

	private ImageView img_home;

	private ListView lv_sliding;

	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_select;
	private TextView tv_order;
	private TextView tv_qipao;
	private TextView tv_repair;

	private DrawerLayout mDraw;
	/**
	 * Back-press state: set true on the first back press and reset to false by a background thread
	 * after 4000 ms, so only a second press inside that window finishes the activity.
	 */
	private boolean exitFlag=false;

	/**
	 * Loading dialog shown before the counts request and dismissed in both its success and failure
	 * callbacks.
	 */
	private LoadingFragment lf=new LoadingFragment();
	private LocationManagerProxy mLocationManagerProxy;

	/**
	 * Coordinates of the last successful AMap fix, also written to preferences as strings.
	 */
	private double latitude;
	private double longitude;
	private ImageView img_weather;
	private TextView tv_wather;
	private TextView tv_tempture;
	private TextView tv_wind;
	/**
	 * Read from preferences only in onCreate; an empty value is treated as not logged in by the
	 * gated entries in onClick.
	 */
	private String user_id;
	private String user;
	private String password;
	/**
	 * Raw strings from the counts response; "0" hides the matching badge in
	 * getCountByAsyncHttpClientPost.
	 */
	private String repairCount;
	private String orderCount;
	private String device_token;
	/**
	 * user_id is read before anything else because onClick depends on it. init starts the location
	 * request, and initView must run before initListeners, which attaches listeners to the views
	 * it finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		user_id = PreferencesUtils.getSharePreStr(this, "user_id");
		init();
		initView();
		initListeners();
		initData();
		System.out.println("离开了打开；of、，但V，v"+ PreferencesUtils.getSharePreStr2(HomeActivity.this, "device_token"));

		// Registration here is paired with unregisterReceiver in onDestroy.
		IntentFilter filter=new IntentFilter();
		filter.addAction("TO_HOME");
		this.registerReceiver(receiver, filter);
	}

	/**
	 * Updates one drawer field per broadcast, checked in the order name, phone, drawable; only the
	 * first non-empty extra is applied, so a broadcast carrying both name and phone changes only
	 * the name.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle=intent.getExtras();
			String drawable=bundle.getString("drawable");
			String name=bundle.getString("name");
			String phone=bundle.getString("phone");
			if(!TextUtils.isEmpty(name)){
				tv_name.setText(name);
			}else if(!TextUtils.isEmpty(phone)){
				tv_phone.setText(phone);
			}else if(!TextUtils.isEmpty(drawable)){
				// Uses the round image options, unlike the options initView uses for the same
				// photo view.
				ImageLoader.getInstance().displayImage(drawable, img_photo, ImageLouderRound.imageLoaderOptions());
			}
		}
	};
	
	/**
	 * Binds every view field and fills the drawer header from preferences. Name and phone show
	 * "-----" when empty, while the village name, head image and logo are applied only when
	 * present, leaving the layout defaults otherwise.
	 */
	public void initView() {
		tv_tempture = (TextView) findViewById(R.id.textView_temperature);
		tv_wather = (TextView) findViewById(R.id.textView_weather);
		tv_qipao = (TextView) findViewById(R.id.textView_home_qipao);
		img_weather = (ImageView) findViewById(R.id.imageView_Weather);
		tv_repair = (TextView) findViewById(R.id.textView_myrepair_qipao);
		tv_order = (TextView) findViewById(R.id.textView_myorder_qipao);
		tv_select = (TextView) findViewById(R.id.textView_home_selectvillage);
		img_home = (ImageView) findViewById(R.id.imageView_home);
		ll_mycaller = (LinearLayout) findViewById(R.id.linarlayout_mycaller);
		ll_add = (LinearLayout) findViewById(R.id.linearlayout_takePhoto);
		ll_mycomlain = (LinearLayout) findViewById(R.id.linarlayout_mycomplain);
		ll_myordr = (LinearLayout) findViewById(R.id.linarlayout_myorder);
		ll_myrepair = (LinearLayout) findViewById(R.id.linarlayout_myrepair);
		ll_mytask = (LinearLayout) findViewById(R.id.linearlayout_myTask);
		ll_select = (LinearLayout) findViewById(R.id.linearlayout_select);
		ll_trends = (LinearLayout) findViewById(R.id.linarlayout_trends);
		ll_notice = (LinearLayout) findViewById(R.id.linarlayout_notice);
		ll_orer = (LinearLayout) findViewById(R.id.linarlayout_Order);
		ll_repair = (LinearLayout) findViewById(R.id.linearlayout_onlinerepair);
		ll_complain = (LinearLayout) findViewById(R.id.linearlayout_complain);
		ll_push = (LinearLayout) findViewById(R.id.linearlayout_realtypush);
		ll_exit = (LinearLayout) findViewById(R.id.linearlayout_exit);
		ll_call = (LinearLayout) findViewById(R.id.linearlayout_call);
		ll_project = (LinearLayout) findViewById(R.id.linearlayout_project);
		ll_special = (LinearLayout) findViewById(R.id.linearlayout_special);
		ll_monery = (LinearLayout) findViewById(R.id.linearlayout_checkmonery);
		ll_mypatrol = (LinearLayout) findViewById(R.id.linearlayout_mypatrol);
		ll_takePhoto = (LinearLayout) findViewById(R.id.linarlayout_myTakePhoto);


		mDraw = (DrawerLayout) findViewById(R.id.slidingMenu);
		// Locked closed, so a swipe cannot open the drawer; in this file it opens only through
		// openDrawer in the counts response.
		mDraw.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		img_control = (ImageView) findViewById(R.id.imageView_sliding_control);
		tv_name = (TextView) findViewById(R.id.textView_slidingName);
		tv_phone = (TextView) findViewById(R.id.textView_slidingPhone);
		img_photo = (ImageView) findViewById(R.id.imageView_slidingPhoto);

		if (TextUtils.isEmpty(PreferencesUtils.getSharePreStr(this, "name"))) {
			tv_name.setText("-----");
		} else {
			tv_name.setText(PreferencesUtils.getSharePreStr(this, "name"));
		}
		// Phone is read through getSharePreStr2, unlike the other keys here.
		if (TextUtils
				.isEmpty(PreferencesUtils.getSharePreStr2(this, "phone"))) {
			tv_phone.setText("-----");
		} else {
			tv_phone.setText(PreferencesUtils.getSharePreStr2(this, "phone"));
		}
		if (!TextUtils.isEmpty(PreferencesUtils.getSharePreStr(this,
				"select_name"))) {
			tv_select.setText(PreferencesUtils
					.getSharePreStr(this, "select_name"));
		}
		if (!TextUtils.isEmpty(PreferencesUtils.getSharePreStr(this,
				"headimgurl"))) {
			ImageLoader.getInstance().displayImage(
					PreferencesUtils.getSharePreStr(this, "headimgurl"),
					img_photo, ImageLouder.imageLoaderOptions());
		}
		if (!TextUtils.isEmpty(PreferencesUtils.getSharePreStr(this,
				"main_logo"))) {
			ImageLoader.getInstance().displayImage(
					PreferencesUtils.getSharePreStr(this, "main_logo"),
					img_home, ImageLouder.imageLoaderOptions());
		}
	}

	/**
	 * Reapplies the selected village name and the logo so that values rewritten in preferences
	 * while another screen was on top show on return; empty values leave the current views
	 * unchanged.
	 */
	@Override
	protected void onResume() {
		if (!TextUtils.isEmpty(PreferencesUtils.getSharePreStr(this,
				"select_name"))) {
			tv_select.setText(PreferencesUtils
					.getSharePreStr(this, "select_name"));
		}
		if (!TextUtils.isEmpty(PreferencesUtils.getSharePreStr(this,
				"main_logo"))) {
			ImageLoader.getInstance().displayImage(
					PreferencesUtils.getSharePreStr(this, "main_logo"),
					img_home, ImageLouder.imageLoaderOptions());
		}
		super.onResume();
	}

	/**
	 * Every clickable view shares this activity as its listener, and onClick tells them apart by
	 * view id.
	 */
	public void initListeners() {

		ll_mycaller.setOnClickListener(this);
		ll_mypatrol.setOnClickListener(this);
		ll_mycomlain.setOnClickListener(this);
		ll_myordr.setOnClickListener(this);
		ll_myrepair.setOnClickListener(this);
		ll_select.setOnClickListener(this);
		ll_orer.setOnClickListener(this);
		ll_repair.setOnClickListener(this);
		ll_complain.setOnClickListener(this);
		ll_push.setOnClickListener(this);
		ll_notice.setOnClickListener(this);
		ll_trends.setOnClickListener(this);
		ll_exit.setOnClickListener(this);
		ll_call.setOnClickListener(this);
		ll_project.setOnClickListener(this);
		ll_special.setOnClickListener(this);
		ll_takePhoto.setOnClickListener(this);
		ll_add.setOnClickListener(this);
		ll_monery.setOnClickListener(this);
		ll_mytask.setOnClickListener(this);

		img_control.setOnClickListener(this);
		img_photo.setOnClickListener(this);
	}

	public void initData() {
		user = PreferencesUtils.getSharePreStr(this, "user");
		password = PreferencesUtils.getSharePreStr(this, "password");
	}

	/**
	 * Dispatches clicks by view id. Entries that need a user check user_id and open
	 * WXEntryActivity when it is empty; the rest start their activity directly.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Requires a network connection. With a user_id it shows the loading dialog and requests
		// the counts, and that response opens or closes the drawer; without one it opens
		// WXEntryActivity.
		case R.id.imageView_sliding_control:
			if (NetUtils.isConnected(this)) {
				if (!TextUtils.isEmpty(user_id)) {
					lf.show(getSupportFragmentManager(), "");
					getCountByAsyncHttpClientPost();
				} else {
					Intent control = new Intent(this, WXEntryActivity.class);
					startActivity(control);
				}
			} else {
				ToastUtil.showLongToast(this, "请检查网络连接情况");
			}
			break;
		case R.id.linearlayout_select:
			Intent select = new Intent(this, SelectVillageActivity.class);
			startActivity(select);
			break;
		case R.id.linarlayout_Order:
			if (!TextUtils.isEmpty(user_id)) {
				Intent myorder = new Intent(this, OrderActivity.class);
				startActivity(myorder);
			} else {
				Intent myorder = new Intent(this, WXEntryActivity.class);
				startActivity(myorder);
			}
			break;
		case R.id.linearlayout_onlinerepair:
			// 保修申请
			if (!TextUtils.isEmpty(user_id)) {
				Intent myrepair = new Intent(this,
						RepairApplicationActivity.class);
				startActivity(myrepair);
			} else {
				Intent myrepair = new Intent(this, WXEntryActivity.class);
				startActivity(myrepair);
			}
			break;
		case R.id.linearlayout_project:
			Intent project = new Intent(this, ProjectBirefActivity.class);
			startActivity(project);
			break;
		case R.id.linarlayout_notice:
			Intent notice = new Intent(this, PublicNoticeActivity.class);
			startActivity(notice);
			break;
		case R.id.linarlayout_trends:
			Intent trends = new Intent(this, RealtyTrendsActivity.class);
			startActivity(trends);
			break;
		case R.id.linearlayout_special:
			// 业主申请

			Intent intent = new Intent(this, CallerApplicationActivity.class);
			startActivity(intent);
			break;
		case R.id.linearlayout_call:
			// 客服热线
			ShowPickDialog();
			break;
		case R.id.linearlayout_complain:
			// 我要投诉
			if (!TextUtils.isEmpty(user_id)) {
				Intent complain = new Intent(this, ComplainAvtivity.class);
				startActivity(complain);
			} else {
				Intent complain = new Intent(this, WXEntryActivity.class);
				startActivity(complain);
			}
			break;
		// This entry starts nothing and shows only a toast.
		case R.id.linearlayout_realtypush:
			ToastUtil.showShortToast(this, "暂未开放，敬请期待");
			break;
		case R.id.linearlayout_takePhoto:
			//添加拍照
			if (!TextUtils.isEmpty(user_id)) {
				Intent add = new Intent(this, AddTakePhotoActivity.class);
				startActivity(add);
			} else {
				Intent complain = new Intent(this, WXEntryActivity.class);
				startActivity(complain);
			}
			break;
		case R.id.linearlayout_checkmonery:
			//审批
			if (!TextUtils.isEmpty(user_id)) {
				Intent check = new Intent(this, CheckActivity.class);
				startActivity(check);
			} else {
				Intent complain = new Intent(this, WXEntryActivity.class);
				startActivity(complain);
			}
			break;
		case R.id.linearlayout_myTask:
			if (!TextUtils.isEmpty(user_id)) {
				Intent task = new Intent(this, TaskActivity.class);
				startActivity(task);
			} else {
				Intent complain = new Intent(this, WXEntryActivity.class);
				startActivity(complain);
			}
			break;
		case R.id.linearlayout_mypatrol:
			//我的巡更
			if (!TextUtils.isEmpty(user_id)) {
				Intent patrol= new Intent(this, PatrolActivity.class);
				startActivity(patrol);
			} else {
				Intent complain = new Intent(this, WXEntryActivity.class);
				startActivity(complain);
			}
			break;
		case R.id.linearlayout_realtyserviceBack:
			finish();
			break;
		case R.id.imageView_slidingPhoto:
			Intent change = new Intent(this, ModifiledActivity.class);
			startActivity(change);
			break;
		// The drawer entries below need no user_id check because the drawer opens only from the
		// counts response, which is requested only when user_id is non-empty.
		case R.id.linarlayout_myorder:
			// 我的预约
			Intent order = new Intent(this, OnLineOrderActivity.class);
			startActivity(order);
			break;
		case R.id.linarlayout_myrepair:
			// 我的报修
			Intent repair = new Intent(this, OnLineRepairActivity.class);
			startActivity(repair);
			break;
		case R.id.linarlayout_mycaller:
			// 我的业主
			Intent caller = new Intent(this, MyCallerActivity.class);
			startActivity(caller);
			break;
		case R.id.linarlayout_mycomplain:
			// 我的投诉
			Intent mycomplain = new Intent(this, MyComplainActivity.class);
			startActivity(mycomplain);
			break;
		case R.id.linarlayout_myTakePhoto:
			Intent photo = new Intent(this, TakePhotoActivity.class);
			startActivity(photo);
			break;
		// Clears all shared preferences and broadcasts "TO_BASE". The user_id field of this
		// instance keeps its old value until the activity is created again.
		case R.id.linearlayout_exit:// 退出登录
			PreferencesUtils.clearSharePre(this);
			Intent base = new Intent();
			base.setAction("TO_BASE");
			this.sendBroadcast(base);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts latitude and longitude as strings to the weather endpoint. On status 200 it reads
	 * dayPictureUrl, weather and temperature with optString, so a missing key yields an empty
	 * string instead of an exception; a body that is not JSON is only logged.
	 */
	public void getWeatherByAsyncHttpClientPost(String lat, String longitude) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = "https://realty.example/interface/public/registered/common_weather";
		RequestParams params = new RequestParams();
		params.put("latitude", lat);
		params.put("longitude", longitude);
		System.out.println("&&&&&&&&&" + params);
		httpClient.post(url, params, new AsyncHttpResponseHandler() {

			private JSONObject jsonObject;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				if (statusCode == 200) {
					String result = new String(body);
					try {
						jsonObject = new JSONObject(result);
						String url = jsonObject.optString("dayPictureUrl");
						String weather = jsonObject.optString("weather");
						String tempture = jsonObject.optString("temperature");

						ImageLoader.getInstance().displayImage(url,
								img_weather, ImageLouder.imageLoaderOptions());
						tv_wather.setText(weather);
						tv_tempture.setText(tempture);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(body));
				}
			}

			// Failure is only logged, and the weather views keep whatever they showed before.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * Empty overrides of the platform listener callbacks; only the AMapLocation overload below
	 * acts on location updates.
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

	/**
	 * Acts only on a non-null fix whose AMap error code is 0. The coordinates are stored as
	 * strings, for example 30.25 becomes "30.25", and each successful fix sends a new weather
	 * request.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null && amapLocation.getAMapException()
				.getErrorCode() == 0) {
			latitude = amapLocation.getLatitude();
			longitude = amapLocation.getLongitude();
			System.out.println("￥￥￥￥￥" + latitude + "$$$$$$$" + longitude);

			PreferencesUtils.putSharePre(this, "latitude", amapLocation
					.getLatitude() + "");
			PreferencesUtils.putSharePre(this, "longitude", amapLocation
					.getLongitude() + "");

			getWeatherByAsyncHttpClientPost(latitude + "", longitude + "");

		}
	}

	/**
	 * Requests locations from the AMap network provider with this activity as the listener and
	 * turns GPS off, so fixes come from the network provider only.
	 */
	private void init() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork,
				-1, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate; an Android receiver still registered when
		// its activity is destroyed is reported as leaked.
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}
	/**
	 * Sends select_project_id and user_id read from preferences, not from the user_id field, and
	 * fills the counts and device_token fields from the "data" object. If "data" is missing,
	 * getJSONObject throws, the exception is only logged, and the drawer is not toggled.
	 */
	public void getCountByAsyncHttpClientPost() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = "https://realty.example/interface/public/registered/common_prompt";
		RequestParams params = new RequestParams();
		params.put("project_id", PreferencesUtils.getSharePreStr(
				HomeActivity.this, "select_project_id"));
		params.put("users_id",PreferencesUtils.getSharePreStr(
				HomeActivity.this, "user_id"));
		System.out.println("**&&&*&" + params);
		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			private JSONObject jb;
			private JSONObject object;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Dismissed before the status check, so the loading dialog closes for every status
				// code.
				lf.dismiss();
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						jb = new JSONObject(result);
						object = jb.getJSONObject("data");
						repairCount = object.optString("repair");
						orderCount = object.optString("reservation");
						device_token=object.optString("device_token");
						
						// The drawer toggles only when both counts are non-empty; otherwise a
						// toast is shown. In both cases the badge logic below still runs.
						if (!TextUtils.isEmpty(repairCount)
								&& !TextUtils.isEmpty(orderCount)) {
							if (mDraw.isDrawerVisible(Gravity.START)) {
								mDraw.closeDrawer(Gravity.START);// 关闭抽屉
							} else {
								mDraw.openDrawer(Gravity.START);// 打开抽屉
							}
						}else{
							ToastUtil.showShortToast(HomeActivity.this, "网络情况差，请稍候再试");
						}
						// The bubble is visible whenever any count is not "0". Example: repair "0"
						// and reservation "3" hide the repair badge, show "3" on the order badge
						// and show the bubble.
						if (repairCount.equals("0") && orderCount.equals("0")) {
							tv_order.setVisibility(View.GONE);
							tv_repair.setVisibility(View.GONE);
							tv_qipao.setVisibility(View.GONE);
						} else if (repairCount.equals("0")) {
							tv_repair.setVisibility(View.GONE);
							tv_order.setVisibility(View.VISIBLE);
							tv_order.setText(orderCount);
							tv_qipao.setVisibility(View.VISIBLE);
						} else if (orderCount.equals("0")) {
							tv_order.setVisibility(View.GONE);
							tv_repair.setVisibility(View.VISIBLE);
							tv_repair.setText(repairCount);
							tv_qipao.setVisibility(View.VISIBLE);
						} else {
							tv_qipao.setVisibility(View.VISIBLE);
							tv_order.setVisibility(View.VISIBLE);
							tv_order.setText(orderCount);
							tv_repair.setVisibility(View.VISIBLE);
							tv_repair.setText(repairCount);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("%%%%&&&***" + new String(responseBody));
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
	 * Confirms a call to the service number stored as service_phone. The dial action is on the
	 * negative button and cancel on the positive one.
	 */
	public void ShowPickDialog() {
		AlertDialog.Builder builder = null;
		builder = new AlertDialog.Builder(this).setTitle("是否拨打电话")
				.setNegativeButton("拨号", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rejects both an empty value and the literal string "null"; in either
						// case a toast is shown and the dialog stays open.
						if (!TextUtils.isEmpty(PreferencesUtils
								.getSharePreStr(HomeActivity.this,
										"service_phone"))
								&& !PreferencesUtils
										.getSharePreStr(HomeActivity.this,
												"service_phone").equals("null")) {
							// ACTION_CALL dials at once instead of opening the dialer, and Android
							// requires the CALL_PHONE permission for it.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:"
											+ PreferencesUtils
													.getSharePreStr(
															HomeActivity.this,
															"service_phone")));
							startActivity(intent);
							dialog.dismiss();
						} else {
							ToastUtil.showShortToast(HomeActivity.this, "号码不存在");
						}
					}
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		// 然后显示出来
		builder.show();
	}
	public boolean onKeyDown() {
        return false;
    }
	/**
	 * On the first back press, exitFlag is false, so the toast is shown, the flag is set and the
	 * 4000 ms reset thread starts. A second press within that time calls finish(), then shows the
	 * toast and starts another reset thread anyway. Other keys do nothing, and the method returns
	 * false for every key.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {  
        	if (exitFlag) {
				finish();
			}
			Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT)
					.show();
			exitFlag = true;
			// a second back press within 4 seconds exits
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					exitFlag = false;
				}
			}).start(); 
        }
		return false; 
    }  
}
