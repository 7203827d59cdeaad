/*
 * Shows the details of one repair order and lets the user answer a fee request or rate a finished
 * repair. onCreate shows a loading fragment, reads the "id" extra and posts it to the details
 * endpoint. The reply fills a header of fields above a list of Node progress steps, and its reply,
 * is_pay and pay_status values decide which rows appear and what the tv_check action does. The pay
 * dialog and the rating popup each post the user's choice back, reusing id, and people is taken
 * from the details reply. The popup dims the window through mParams, and its dismiss paths here
 * set the alpha back.
 */
package com.ralvotia.realty.repair;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.view.CustomNodeListView;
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
 * 维修详情
 */
public class ReparDetailActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_back;
	/**
	 * Collects one Node per repair_log entry from the details reply, and it is only appended to.
	 */
	private ArrayList<Node> list = new ArrayList<Node>();
	private CustomNodeListView lv_repairDetails;
	/**
	 * people and phone stay null until the details reply sets them; payStuas and replay hold the
	 * user's last choice.
	 */
	private String people,phone,payStuas,replay;
	private TextView tv_address,tv_coast,tv_people,tv_time,tv_manager,tv_check,tv_coastWay,
							tv_monery,tv_costState,tv_type,tv_managedPhone,tv_true,tv_false;
	private LinearLayout ll_mananger,ll_cost,ll_way,ll_state,ll_call;
	private View headView;
	/**
	 * Shown in onCreate and dismissed by the response callbacks.
	 */
	private LoadingFragment lf = new LoadingFragment();
	private EditText et_content;
	private String id;
	/**
	 * Kept as a field so the popup's dismiss handlers can set alpha back to 1.0 after
	 * showHomePopupWindow dims the window.
	 */
	WindowManager.LayoutParams mParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_details_layout);
		 lf.show(getSupportFragmentManager(),"");
		// initView has to run before the request, because the response handler writes into
		// headView's views, and initListener needs ll_back from initView.
		initView();
		initListener();

		Bundle extras = getIntent().getExtras();
		id = extras.getString("id"); // 传过来的ID


		// The call is asynchronous and returns at once, so the loading fragment stays up until a
		// callback dismisses it.
		this.getDataByAsyncHttpClientPost(id);
	}

	private void initListener() {
		ll_back.setOnClickListener(this);
	}


	private void initView() {
		lv_repairDetails = (CustomNodeListView) findViewById(R.id.listview_repairDetials);

		// The header is inflated without a parent and attached below, before the response handler
		// sets the adapter, so its fields scroll together with the progress list.
		headView = getLayoutInflater().inflate(R.layout.logistics_head_layout, null);
		headView.setFocusable(true);
		headView.setFocusableInTouchMode(true);
		headView.requestFocus();

		lv_repairDetails.addHeaderView(headView);
		tv_address = (TextView) headView.findViewById(R.id.textView_lvRepairlayout_address);
		 tv_coast = (TextView) headView.findViewById(R.id.textView_lvRepairlayout_costCount);
		 tv_people = (TextView) headView.findViewById(R.id.textView_lvRepairlayout_user);
		 tv_time = (TextView) headView.findViewById(R.id.textView_lvRepairlayout_time);
		tv_manager = (TextView) headView.findViewById(R.id.textView_lvRepairlayout_manger);
		 tv_coastWay = (TextView) headView.findViewById(R.id.textView_lvRepairlayout_costway);
		 tv_costState = (TextView) headView.findViewById(R.id.textView_lvrepairlayout_coststate);
		tv_check = (TextView) headView.findViewById(R.id.textView_listviewRepair_check);
		tv_type = (TextView) headView.findViewById(R.id.textView_lvRepairlayout_repairtype);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_repairDetail_Back);
		// 维修管理人
		ll_mananger = (LinearLayout) headView.findViewById(R.id.linearlayout_lvrepairlayout_managedPhone);
		// 费用
		ll_cost = (LinearLayout) headView.findViewById(R.id.linearlayout_lvRepairlayout_coastCount);
		// 付款方式
		ll_way = (LinearLayout) headView.findViewById(R.id.linearlayout_lvrepairlayout_coastway);
		// 缴费状态
		ll_state = (LinearLayout) headView.findViewById(R.id.linearlayout_lvrepairlayout_coastState);
		// 联系管理员
		ll_call = (LinearLayout) headView.findViewById(R.id.linearlayout_lvrepairlayout_callmanager);

		//联系管理员
		ll_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// phone is null before the details reply arrives, and optString gives "" for a
				// missing key or "null" for a JSON null, so all three cases fall back to the fixed
				// number.
				if (TextUtils.isEmpty(phone)||phone.equals("null")) {
					Intent phoneIntent = new Intent(
							"android.intent.action.CALL", Uri.parse("tel:000000"));
					startActivity(phoneIntent);
				}else{
					System.out.println("&&&(("+phone);
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// Android allows only with the CALL_PHONE permission.
					Intent phoneIntent = new Intent(
							"android.intent.action.CALL", Uri.parse("tel:"+ phone));
					startActivity(phoneIntent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_repairDetail_Back:
			this.finish();
			break;

		}

	}
	/**
	 * Sends repair_id, pay_status and username, with the name taken from people, so it needs the
	 * details reply to have arrived first or the name is null. On a 200 reply it only dismisses
	 * the loading fragment and prints the body.
	 */
	public void commintCostByAsyncHttpClientPost(String paystuas,String id){

		AsyncHttpClient client = new AsyncHttpClient();
		String serverUrl = "https://api.example/interface/public/registered/common_setpay_status";

		RequestParams params = new RequestParams();

		params.put("repair_id", id);
		params.put("pay_status", paystuas);
		params.put("username", people);

		System.out.println("_____"+params);
		client.post(serverUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				if (statusCode == 200) {
					lf.dismiss();
					System.out.println("++==="+new String(binaryData));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});
		
	}
	
	// 确认缴费弹出框
	public void ShowPickDialog() {
		// The "是" choice sits in the negative slot and sends "1", labelling the state as awaiting
		// payment, while "否" in the positive slot sends "2" and marks the request refused. Both
		// hide tv_check and change the label before the post is answered.
		new AlertDialog.Builder(this)
				.setTitle("是否同意缴费")
				.setNegativeButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								payStuas ="1";
								tv_costState.setText("待缴费");
								tv_check.setVisibility(View.GONE);
								commintCostByAsyncHttpClientPost(payStuas,id);
							}
						}).setPositiveButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						payStuas ="2";
						tv_costState.setText("已拒绝");
						tv_check.setVisibility(View.GONE);
						commintCostByAsyncHttpClientPost(payStuas,id);
					}
				}).show();
	}
	
	
	/**
	 * Handles only a 200 reply. Parsing stops at the first JSONException, so views that were
	 * already filled keep their values and the ones after that point keep their layout defaults.
	 */
	public void getDataByAsyncHttpClientPost(String id) {

		AsyncHttpClient client = new AsyncHttpClient();
		String serverUrl = "https://api.example/interface/public/registered/common_repairDetails";

		RequestParams params = new RequestParams();

		params.put("repair_id", id);
		System.out.println("_____"+params);

		client.post(serverUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				if (statusCode == 200) {
					lf.dismiss();
					String json = new String(binaryData);
					try {
						JSONObject jsonObject = new JSONObject(json);

						// optJSONArray returns null when repair_log is absent, and the loop guard
						// then leaves list empty.
						JSONArray array = jsonObject.optJSONArray("repair_log");
						for (int i = 0; array != null && i < array.length(); i++) {
							Node step = new Node();
							JSONObject object = array.getJSONObject(i);
							step.setRepairDetial_progress(object
									.optString("operatings"));
							step.setRepairDetial_time(object
									.optString("createDate"));
							list.add(step);
						}
						// The adapter is set even when list is empty, so the header still shows.
						lv_repairDetails.setAdapter(new LogisticsAdapter(
								list, ReparDetailActivity.this)); // 为CustomNodeListView添加适配器
						
						
						// getJSONArray throws if "data" is missing, and getJSONObject(0) throws if
						// the array is empty, so either case skips all of the field and visibility
						// setup below.
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						 JSONObject object = jsonArray.getJSONObject(0);
							people = object.optString("userName");
							// 电话
							 phone = object.optString("repairPhone");
							// 地址
							String address = object.optString("address");
							// 类型
							String type = object.optString("typename");
							// 时间
							String time = object.optString("create_time");
							// 费用
							String cost = object.optString("money");
							// 管理人
							String manager = object.optString("repairName");
							// 维修状态
							String reply = object.optString("reply");
							// 是否收费
							String ispay = object.optString("is_pay");
							String pay_status = object.optString("pay_status");
							String costWay = object.optString("material");
							
							tv_people.setText(people);
							tv_address.setText(address);
							tv_type.setText(type);
							tv_time.setText(time);
							// A money value of "50" shows as "50元".
							tv_coast.setText(cost+"元");
							tv_coastWay.setText(costWay);
							tv_manager.setText(manager);
							
							
						
						// For reply "2" with is_pay "1" and pay_status "1", the manager, call,
						// cost and way rows show, tv_check is hidden and the label reads unpaid.
						// With pay_status "0", tv_check stays as the confirm-payment action.
						if (reply.equals("2")) {
							ll_mananger.setVisibility(View.VISIBLE);
							ll_call.setVisibility(View.VISIBLE);

							if (ispay.equals("1")) {
								ll_cost.setVisibility(View.VISIBLE);
								ll_way.setVisibility(View.VISIBLE);

								// 维修收费
								tv_check.setText("确认缴费");
								// A click opens the pay dialog and reveals the state row straight
								// away, before the user picks an answer.
								tv_check.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										ShowPickDialog();
										ll_state.setVisibility(View.VISIBLE);
									}
								});
						// A pay_status outside 0, 1 and 2 leaves the state label as the layout set
						// it.
						if (pay_status.equals("0")) {
							tv_costState.setText("待同意");
						} else if (pay_status.equals("1")) { // 同意缴费
							tv_check.setVisibility(View.GONE);
							tv_costState.setText("未缴费");
						} else if (pay_status.equals("2")) {
							tv_costState.setText("已拒绝");
							tv_check.setVisibility(View.GONE);
						}

							} else if (ispay.equals("2")){
								// With is_pay "2", rows are revealed only when pay_status is "1".
								// Otherwise the order keeps the manager and call rows set above.
								if (pay_status.equals("1")){   
									ll_mananger.setVisibility(View.VISIBLE);
									ll_cost.setVisibility(View.VISIBLE);
									ll_call.setVisibility(View.VISIBLE);
									ll_way.setVisibility(View.VISIBLE);
									tv_check.setVisibility(View.GONE);

									tv_costState.setText("已缴费");
								}
							}

						} else if (reply.equals("3")) {
							ll_mananger.setVisibility(View.VISIBLE);
							ll_cost.setVisibility(View.VISIBLE);
							ll_call.setVisibility(View.VISIBLE);
							ll_way.setVisibility(View.VISIBLE);

							tv_check.setText("评价");
							tv_check.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showHomePopupWindow(ReparDetailActivity.this,tv_check);
								}
							});
						} else if (reply.equals("4")) {
							// Reply "4" shows the rows with no action. Any other reply value
							// changes no visibility.
							ll_mananger.setVisibility(View.VISIBLE);
							ll_cost.setVisibility(View.VISIBLE);
							ll_call.setVisibility(View.VISIBLE);
							ll_way.setVisibility(View.VISIBLE);
							tv_check.setVisibility(View.GONE);
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after the try block, so the raw body is printed even when parsing
					// failed.
					System.out.println("++==="+new String(binaryData));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				lf.dismiss();
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});
	}
	
	/**
	 * Builds a new full-width popup, 400 px tall, each time it is called, and reassigns
	 * et_content, tv_true and tv_false, so commintTalkByAsyncHttpClientPost reads the most
	 * recently built popup. The window is dimmed to alpha 0.7 until a handler below sets it back.
	 */
	@SuppressLint("NewApi")
	public void showHomePopupWindow(final Context context, final View parent) {
		View vPopupWindow = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.repairdetials_talks_layout, null, false);
		// 设置宽度和高度
		final PopupWindow pw = new PopupWindow(vPopupWindow, ViewGroup.LayoutParams.MATCH_PARENT, 400, false);

		// 获取窗体属性
		mParams = getWindow().getAttributes();
		// 透明度 0.0-1.0
		mParams.alpha = 0.7f;
		getWindow().setAttributes(mParams);

		// 设置PopupWindow的背景
		
		pw.setBackgroundDrawable(new BitmapDrawable());
		// A focusable popup with a background drawable can take keyboard input for the remark
		// field.
		pw.setFocusable(true);
		et_content = (EditText) vPopupWindow.findViewById(R.id.editText_content);
		tv_false = (TextView) vPopupWindow.findViewById(R.id.textView_TalkFalse);
		tv_true = (TextView) vPopupWindow.findViewById(R.id.textView_talkTrue);
		
		
		// 满意
		tv_true.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "1" marks the repair as satisfactory. The post reads the typed remark from
				// et_content before the popup is dismissed.
				replay ="1";
				commintTalkByAsyncHttpClientPost(replay,id);
				tv_check.setVisibility(View.GONE);
				pw.dismiss();
				 	mParams.alpha = 1.0f;
		                 getWindow().setAttributes(mParams);
			}
		});

		// 不满意
		tv_false.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "0" marks the repair as unsatisfactory and follows the same order as the
				// satisfied path: post, hide the action, dismiss, then restore the window alpha.
				replay ="0";
				commintTalkByAsyncHttpClientPost(replay,id);
				tv_check.setVisibility(View.GONE);
				pw.dismiss();
				 		mParams.alpha = 1.0f;
		                 getWindow().setAttributes(mParams);
			}
		});
		
		
		// 控制popupwindow的显示的位置
		vPopupWindow.setAlpha(1f);
		pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
		
		
		// A touch that reaches the popup's content view closes it and restores the alpha.
		// Returning false leaves the event unconsumed.
		vPopupWindow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
					mParams.alpha = 1.0f;
	                 getWindow().setAttributes(mParams);
				}
				return false;
			}
		});
	}
	
	
	/**
	 * Posts repair_id, reply and the trimmed remark text. et_content is set only by
	 * showHomePopupWindow, so this must be called after a popup has been built. A 200 reply only
	 * dismisses the loading fragment and prints the body.
	 */
	public void commintTalkByAsyncHttpClientPost(String reply,String id){

		AsyncHttpClient client = new AsyncHttpClient();
		String serverUrl = "https://api.example/interface/public/registered/common_completion";

		RequestParams params = new RequestParams();

		params.put("repair_id", id);
		params.put("reply", reply);
		params.put("Remarks", et_content.getText().toString().trim());
		System.out.println("_____"+params);
		client.post(serverUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				if (statusCode == 200) {
					lf.dismiss();
					System.out.println("++==="+new String(binaryData));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});
		
	}
	

}
