/*
 * Binds the signed-in user to a property owner through a chain of pickers and a phone verification
 * code. Tapping the select field posts for the project's buildings. Choosing a building posts for
 * its units or floors, choosing one of those posts for its rooms, and choosing a room fills the
 * address and home_id. The code request sends home_id with the typed phone and, on success, keeps
 * owner_id and type. The submit request then sends those two with the user id, phone and typed
 * code. All three list requests replace one shared list field, and each popup dims the window
 * through the shared mParams.
 */
package com.ralvotia.realty.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.pulldownlist.BuildAdapter;
import com.ralvotia.realty.utils.NetUtils;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.ToastUtil;
import com.ralvotia.realty.view.Node;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipUserActivity extends BaseActivity implements View.OnClickListener{
	View view;
	private LinearLayout ll_back;
	private TextView tv_address,tv_select,tv_code,tv_commint,tv_phone;
	private EditText et_code,et_phone;
	/**
	 * Picker state: building_id, building_type and buid_name come from the building list, unint_id
	 * and unint_name from the unit list, home_id and home_name from the room list, and address
	 * joins the three names.
	 */
	String id,home_id,building_id,unint_id,building_type, address,buid_name,unint_name,home_name,img,orderCount,repairCount;
	/**
	 * Set only by a code 1 reply to the verification-code request; the submit request sends them
	 * as owner_id and tablename, so they stay null if no code request has succeeded yet.
	 */
	private String owner_id,type;

	/**
	 * Window attributes shared by all three popups: each popup sets alpha to 0.7 when it opens,
	 * and the dismiss paths write 1 back to undim the screen.
	 */
	WindowManager.LayoutParams mParams;
	private ListView lv_popwindow;
	/**
	 * Rows for the popup being shown; each list request replaces it before parsing, so an item
	 * click reads the row at its position from the latest reply.
	 */
	private ArrayList<Node> list;
	
	/**
	 * While true, re-enabling the code trigger leaves its text alone; only when false does
	 * enabling also switch it to the resend label.
	 */
	boolean firstSend = true;
	 CountDownTimer timer ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated into the view field rather than set by layout id, because initview looks up
		// children through it and the list replies pass it as the popup anchor.
		view = LayoutInflater.from(TipUserActivity.this).inflate(R.layout.tipuser_layout, null);
		setContentView(view);
		initview();
		initListener();
	}
	
	private void initListener() {
		tv_select.setOnClickListener(this);
		tv_code.setOnClickListener(this);
		tv_commint.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}

	private void initview() {
		tv_address = (TextView) view.findViewById(R.id.textView_tipUser_tost);
		tv_select = (TextView) view.findViewById(R.id.textView_tipUser_select);
		tv_code = (TextView) view.findViewById(R.id.textView_tipUser_code);
		tv_commint = (TextView) view.findViewById(R.id.textView_tipUserCommint);
		et_code = (EditText) view.findViewById(R.id.editText_tipUser_code);
		et_phone = (EditText) view.findViewById(R.id.editText_tipUser_phone);
		ll_back = (LinearLayout)view.findViewById(R.id.linearlayout_tipeuser_Back);
	}

	@Override
	public void onClick(View v) {
		// Selection and submit check connectivity first, while the code request is sent without
		// that check.
		switch (v.getId()) {
		case R.id.linearlayout_tipeuser_Back:
			TipUserActivity.this.finish();
			break;
		case R.id.textView_tipUser_select:
			if(NetUtils.isConnected(TipUserActivity.this))
			{
				getNameByAsyncHttpClientPost();
				
			}
			else
			{
				ToastUtil.showShortToast(TipUserActivity.this, "网络状态不好，请稍后");
			}
			break;
		case R.id.textView_tipUser_code:
			getCodeByAsyncHttpClientPost();
			break;
		case R.id.textView_tipUserCommint:
			if(NetUtils.isConnected(TipUserActivity.this))
			{
				// Submit needs a non-blank trimmed code; the phone field is not checked here.
				if(!TextUtils.isEmpty(et_code.getText().toString().trim()))
				{
					commintByAsyncHttpClientPost();
					
				}
				
				else
				{
					ToastUtil.showShortToast(TipUserActivity.this, "请输入正确的验证码");
				}
				
			}
			else
			{
				ToastUtil.showShortToast(TipUserActivity.this, "网络状态不好，请稍后");
			}
			break;

		default:
			break;
	}
}


	/**
	 * Enabling after a first send also relabels the trigger for a resend; disabling leaves its
	 * text unchanged.
	 */
	private void updateSendCodeTriggerState(boolean enableTrigger) {
        tv_code.setEnabled(enableTrigger);
        if (enableTrigger && !firstSend) {
            tv_code.setText("重新获取");
        }
        
    }

    private void startTimer() {
           // Counts down 70 seconds with one tick per second; each tick rewrites the label, and
           // onFinish re-enables the trigger.
           timer = new CountDownTimer(70000, 1000) {
               public void onTick(long millisUntilFinished) {
                   updateTimerUI(millisUntilFinished);
               }
               public void onFinish() {
                   makeCanResendCode();
               }
           };
           timer.start();
       }

    private void makeCanResendCode() {
        updateSendCodeTriggerState(true); 
    }

    private void updateTimerUI(long millisUntilFinished) {
        // Integer division truncates to whole seconds, so 69500 ms left shows 69.
        tv_code.setText(String.format("%s 秒后重新获取", millisUntilFinished / 1000));
    } 
	
	/**
	 * home_id comes from the room picker, so a room should be chosen before asking for a code.
	 */
	public void getCodeByAsyncHttpClientPost() {
		
		// 实例化并发请求对象
		AsyncHttpClient client = new AsyncHttpClient();
		// 服务器提交地址
		String url="https://api.property.example/interface/public/Registered/common_setcode";
		//post参数封装
		RequestParams params = new RequestParams();
		params.put("number_id", home_id);
		params.put("phone", et_phone.getText().toString().trim());
		System.out.println("_____"+params);
		
		client.post(url, params, new AsyncHttpResponseHandler() {
		// 设置请求成功后的回调函数
		@Override
		public void onSuccess( int statusCode, Header[] headers, byte[] body) {
			if (statusCode == 200) {
				// 成功
				String content = new String(body);
				try {
					JSONObject obj;
					obj = new JSONObject(content);
					System.out.println("!@#$%"+obj.optString("code"));
					// The reply's code string picks the toast: 0 means the room has no owner, 2 an
					// unknown owner or wrong phone, 1 success and 3 a failed send; any other value
					// shows nothing.
					if(obj.optString("code").equals("0"))
					{
						Toast.makeText(TipUserActivity.this, "此物业无业主", Toast.LENGTH_SHORT).show();
					}
					else if(obj.optString("code").equals("2"))
					{
						Toast.makeText(TipUserActivity.this, "此业主不存在或手机号填写错误", Toast.LENGTH_SHORT).show();
					}
					else if (obj.optString("code").equals("1"))
					{
						Toast.makeText(TipUserActivity.this, getResources().getString(R.string.register_toast_tip), Toast.LENGTH_SHORT).show();
						// The data object carries the owner record kind and id that submit needs;
						// if data is missing, getJSONObject throws into the catch after the toast
						// and leaves both fields unchanged.
						JSONObject obj1=obj.getJSONObject("data");
						type=obj1.optString("type");
						owner_id=obj1.optString("owner_id");
					}
					else if (obj.optString("code").equals("3"))
					{
						Toast.makeText(TipUserActivity.this, "验证码获取失败", Toast.LENGTH_SHORT).show();
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		
		// 设置请求失败后的回调函数
		public void onFailure(
			int statusCode,
			Header[] headers,
			byte[] body,
			Throwable e) {
			// body may be null on failure, so it is checked before decoding.
			String result = body != null ? new String(body) : "";
			System.out.println("&&&("+result);
			// 输出错误信息
			e.printStackTrace();
			}
		});
		
		}
	
	/**
	 * Shows the building list as a bottom popup 400 pixels tall; View.setAlpha needs API 11, hence
	 * the lint suppression.
	 */
	@SuppressLint("NewApi")
	public  void showPopupWindow(Context context, View parent) {  
		  
	     //加载popupWindow的布局文件  
	     final View vPopupWindow = ((LayoutInflater) context.getSystemService(  
	             Context.LAYOUT_INFLATER_SERVICE)).inflate(  
	             R.layout.popwindow_listview_layout, null, false);
	     // The third argument makes the popup focusable, so it takes focus while open.
	     final PopupWindow pw = new PopupWindow(vPopupWindow, LayoutParams.MATCH_PARENT, 400, true);
	     vPopupWindow.setAlpha(1f); 
	     // Dims the activity window behind the popup to 70% opacity.
	     mParams = getWindow().getAttributes();
			mParams.alpha = 0.7f;
			getWindow().setAttributes(mParams);  
	     // 设置可以获得焦点能够点击  
	     pw.setFocusable(true);    
	     // 设置popupwindow背景  
	     pw.setBackgroundDrawable(new BitmapDrawable());    
	    // 初始化listview
		  lv_popwindow = (ListView) vPopupWindow.findViewById(R.id.listView_popwindow);
		  lv_popwindow.setAdapter(new BuildAdapter(this, list));
		  lv_popwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Keeps id, type and name of the tapped building; the unit request sends id
					// and type, and the name later starts the address.
					building_id=list.get(position).getBulidId();
					building_type=list.get(position).getBulidType();
					buid_name=list.get(position).getBulidName();
				    pw.dismiss();
				    // Runs after dismissing; the unit request then replaces list with unit rows.
				    getUnintByAsyncHttpClientPost();
				}
			});
		  
		    // 设置弹F出的位置  
		  pw.showAtLocation(parent,Gravity.BOTTOM, 0, 0);
		  // A touch handled by the popup's content view dismisses it and restores full opacity;
		  // returning false leaves the event unconsumed.
		  vPopupWindow.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (pw != null && pw.isShowing()) {
						pw.dismiss();
						mParams.alpha = 1f;
						getWindow().setAttributes(mParams);
					}
					return false;
				}
			});
}
	/**
	 * Same popup for the room list; picking a room ends the chain by composing the address instead
	 * of starting another request.
	 */
	@SuppressLint("NewApi")
	public  void showHomePopupWindow(Context context, View parent) {  
		  
	     //加载popupWindow的布局文件  
	     final View vPopupWindow = ((LayoutInflater) context.getSystemService(  
	             Context.LAYOUT_INFLATER_SERVICE)).inflate(  
	             R.layout.popwindow_listview_layout, null, false);
	     final PopupWindow pw = new PopupWindow(vPopupWindow, LayoutParams.MATCH_PARENT, 400, true);
	     vPopupWindow.setAlpha(1f); 
	     mParams = getWindow().getAttributes();
			mParams.alpha = 0.7f;
			getWindow().setAttributes(mParams);  
	    
	     // 设置popupwindow背景  
	     pw.setBackgroundDrawable(new BitmapDrawable());    
	    // 初始化listview
		  lv_popwindow = (ListView) vPopupWindow.findViewById(R.id.listView_popwindow);
		  lv_popwindow.setAdapter(new BuildAdapter(this, list));
		  lv_popwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					home_name=list.get(position).getBulidName();
					home_id=list.get(position).getHomeNumeber();
					// Names are joined with no separator: "Block A", "Unit 2" and "Room 101" give
					// "Block AUnit 2Room 101".
					address=buid_name+unint_name+home_name;
					tv_address.setText(address);
					pw.dismiss();
					// Undims the window now that the room popup has closed.
					mParams.alpha = 1f;
					getWindow().setAttributes(mParams); 

				}
			});
		  
		    // 设置弹F出的位置  
		  pw.showAtLocation(parent,Gravity.BOTTOM, 0, 0);
		  vPopupWindow.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (pw != null && pw.isShowing()) {
						pw.dismiss();
						mParams.alpha = 1f;
						getWindow().setAttributes(mParams);
					}
					return false;
				}
			});
}
	/**
	 * Same popup for the units or floors of the chosen building; picking one undims the window and
	 * chains to the room request.
	 */
	@SuppressLint("NewApi")
	public  void showUnintPopupWindow(Context context, View parent) {  
		  
	     //加载popupWindow的布局文件  
	     final View vPopupWindow = ((LayoutInflater) context.getSystemService(  
	             Context.LAYOUT_INFLATER_SERVICE)).inflate(  
	             R.layout.popwindow_listview_layout, null, false);
	     final PopupWindow pw = new PopupWindow(vPopupWindow,LayoutParams.MATCH_PARENT, 400, true);
	     vPopupWindow.setAlpha(1f); 
	     mParams = getWindow().getAttributes();
			mParams.alpha = 0.7f;
			getWindow().setAttributes(mParams);  
	     // 设置可以获得焦点能够点击  
	     pw.setFocusable(true);    
	     // 设置popupwindow背景  
	     pw.setBackgroundDrawable(new BitmapDrawable());    
	    // 初始化listview
		  lv_popwindow = (ListView) vPopupWindow.findViewById(R.id.listView_popwindow);
		  lv_popwindow.setAdapter(new BuildAdapter(this, list));
		  lv_popwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					unint_id=list.get(position).getUnintId();
					// Unit rows store their name through the same Node name setter, so
					// getBulidName returns the unit name here.
					unint_name=list.get(position).getBulidName();
					pw.dismiss();
					mParams.alpha = 1f;
					getWindow().setAttributes(mParams);
					getHometByAsyncHttpClientPost();

				}
			});
		  
		    // 设置弹F出的位置  
		  pw.showAtLocation(parent,Gravity.BOTTOM, 0, 0);
		  vPopupWindow.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (pw != null && pw.isShowing()) {
						pw.dismiss();
						mParams.alpha = 1f;
						getWindow().setAttributes(mParams);
					}
					return false;
				}
			});
}
	
	/**
	 * 异步请求房号列表
	 */
	public void getHometByAsyncHttpClientPost() {
		
		// 实例化并发请求对象
		AsyncHttpClient client = new AsyncHttpClient();
		// 服务器提交地址
		String url="https://api.property.example/interface/public/registered/common_number";
		//post参数封装
		RequestParams params = new RequestParams();
		// Project id comes from preferences; building id, type and unit id come from the two
		// earlier pickers.
		params.put("project_id", PreferencesUtils.getSharePreStr(TipUserActivity.this, "select_project_id"));
		params.put("building_id", building_id);
		params.put("building_type", building_type);
		params.put("unit_floor_id", unint_id);
		System.out.println("_____"+params);
		
		client.post(url, params, new AsyncHttpResponseHandler() {
		// 设置请求成功后的回调函数
		@Override
		public void onSuccess( int statusCode, Header[] headers, byte[] body) {
			if (statusCode == 200) {
				// 成功
				String content = new String(body);
				try {
					// A fresh list is made before parsing, so a bad or empty reply leaves an empty
					// list rather than the unit rows.
					TipUserActivity.this.list = new ArrayList<Node>();
					JSONObject obj;
					obj = new JSONObject(content);
					// Only code 1 is accepted; any other code shows a toast and closes the
					// activity, dropping every selection made so far.
					if(obj.optString("code").equals("1"))
					{
					JSONArray ajon =obj.getJSONArray("data");
					for(int i=0; i<ajon.length(); i++)
					{
						
					JSONObject obj1=ajon.getJSONObject(i);
					Node project=new Node();
					project.setBulidName(obj1.optString("name"));
					project.setHomeNumeber(obj1.optString("number_id"));
					list.add(project);
					
					}
					// isFinishing keeps a popup from opening on a closing activity; an empty data
					// array still opens an empty popup.
					if(list!=null && !TipUserActivity.this.isFinishing())
					{
						showHomePopupWindow(TipUserActivity.this,view);
						
					}
				
				
					}else {
						ToastUtil.showShortToast(TipUserActivity.this, "数据获取失败");
						TipUserActivity.this.finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("++==="+new String(body));
			}
		}

		
		// 设置请求失败后的回调函数
		@Override
		public void onFailure(
			int statusCode,
			Header[] headers,
			byte[] body,
			Throwable e) {
			// 输出错误信息
			e.printStackTrace();
			Log.d("异常", "错误",e);
			
			}
		});
		
		}
	
	/**
	 * 异步请求单元/楼层列表
	 */
	public void getUnintByAsyncHttpClientPost() {
		
		// 实例化并发请求对象
		AsyncHttpClient client = new AsyncHttpClient();
		// 服务器提交地址
		String url="https://api.property.example/interface/public/registered/common_unit_floor";
		//post参数封装
		RequestParams params = new RequestParams();
		// The unit request needs the project plus the building id and type picked in the first
		// popup.
		params.put("project_id", PreferencesUtils.getSharePreStr(TipUserActivity.this, "select_project_id"));
		params.put("building_id", building_id);
		params.put("building_type", building_type);
		System.out.println("_____"+params);
		
		client.post(url, params, new AsyncHttpResponseHandler() {
		// 设置请求成功后的回调函数
		@Override
		public void onSuccess( int statusCode, Header[] headers, byte[] body) {
			if (statusCode == 200) {
				// 成功
				String content = new String(body);
				try {
					TipUserActivity.this.list = new ArrayList<Node>();
					JSONObject obj;
					obj = new JSONObject(content);
					// A non-1 code closes the activity, as in the room request.
					if(obj.optString("code").equals("1"))
					{
					JSONArray ajon =obj.getJSONArray("data");
					for(int i=0; i<ajon.length(); i++)
					{
						
					JSONObject obj1=ajon.getJSONObject(i);
					Node project=new Node();
					project.setBulidName(obj1.optString("name"));
					project.setUnintId(obj1.optString("unit_floor_id"));
					list.add(project);
					
					}
					if(list!=null && !TipUserActivity.this.isFinishing())
					{
						// Opens the unit popup, whose item click chains to the room request.
						showUnintPopupWindow(TipUserActivity.this,view);
						
					}
				
				
					}else {
						ToastUtil.showShortToast(TipUserActivity.this, "数据获取失败");
						TipUserActivity.this.finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("++==="+new String(body));
			}
		}

		
		// 设置请求失败后的回调函数
		@Override
		public void onFailure(
			int statusCode,
			Header[] headers,
			byte[] body,
			Throwable e) {
			// 输出错误信息
			e.printStackTrace();
			Log.d("异常", "错误",e);
			
			}
		});
		
		}
	
	/**
	 * 异步请求楼栋列表
	 */
	public void getNameByAsyncHttpClientPost() {
		
		// 实例化并发请求对象
		AsyncHttpClient client = new AsyncHttpClient();
		// 服务器提交地址
		String url="https://api.property.example/interface/public/registered/common_building";
		//post参数封装
		RequestParams params = new RequestParams();
		// The first step of the chain needs only the selected project id.
		params.put("project_id", PreferencesUtils.getSharePreStr(TipUserActivity.this, "select_project_id"));
		System.out.println("_____"+params);
		
		client.post(url, params, new AsyncHttpResponseHandler() {
		// 设置请求成功后的回调函数
		@Override
		public void onSuccess( int statusCode, Header[] headers, byte[] body) {
			if (statusCode == 200) {
				// 成功
				String content = new String(body);
				try {
					TipUserActivity.this.list = new ArrayList<Node>();
					JSONObject obj;
					obj = new JSONObject(content);
					if(obj.optString("code").equals("1"))
					{
					JSONArray ajon =obj.getJSONArray("data");
					for(int i=0; i<ajon.length(); i++)
					{
						
					JSONObject obj1=ajon.getJSONObject(i);
					Node project=new Node();
					project.setBulidName(obj1.optString("name"));
					// Building rows also keep id and type, which the next two requests send.
					project.setBulidId(obj1.optString("building_id"));
					project.setBulidType(obj1.optString("building_type"));
					list.add(project);
					
					}
					if(list!=null && !TipUserActivity.this.isFinishing())
					{
						showPopupWindow(TipUserActivity.this,view);
						
					}
				
				
					}else {
						ToastUtil.showShortToast(TipUserActivity.this, "数据获取失败");
						// Closing here ends the flow before any selection is made.
						TipUserActivity.this.finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("++==="+new String(body));
			}
		}

		
		// 设置请求失败后的回调函数
		@Override
		public void onFailure(
			int statusCode,
			Header[] headers,
			byte[] body,
			Throwable e) {
			// 输出错误信息
			e.printStackTrace();
			Log.d("异常", "错误",e);
			
			}
		});
		
		}
	
	/**
	 * Sends the user id from preferences, owner id and table name from the code reply, and the
	 * typed phone and code.
	 */
	public void commintByAsyncHttpClientPost() {
		
		// 实例化并发请求对象
		AsyncHttpClient client = new AsyncHttpClient();
		// 服务器提交地址
		String url="https://api.property.example/interface/public/Registered/common_submit";
		//post参数封装
		RequestParams params = new RequestParams();
		params.put("userid", PreferencesUtils.getSharePreStr(TipUserActivity.this, "user_id"));
		params.put("owner_id", owner_id);
		params.put("tablename", type);
		params.put("phone", et_phone.getText().toString().trim());
		params.put("code", et_code.getText().toString().trim());
		
		System.out.println("_____"+params);
		
		client.post(url, params, new AsyncHttpResponseHandler() {
		// 设置请求成功后的回调函数
		@Override
		public void onSuccess( int statusCode, Header[] headers, byte[] body) {
			if (statusCode == 200) {
				// 成功
				String content = new String(body);
				try {
					JSONObject obj;
					obj = new JSONObject(content);
					// 1 closes the screen after binding, 0 means a wrong code and keeps the form
					// for a retry, and any other value reports a failed binding.
					if(obj.optString("code").equals("1"))
					{
						ToastUtil.showShortToast(TipUserActivity.this, "绑定成功");
						TipUserActivity.this.finish();
					}
					else if(obj.optString("code").equals("0"))
					{
						ToastUtil.showShortToast(TipUserActivity.this, "请输入正确的验证码");
					}
					else
					{
						ToastUtil.showShortToast(TipUserActivity.this, "绑定失败");
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("++==="+new String(body));
			}
		}

		
		// 设置请求失败后的回调函数
		@Override
		public void onFailure(
			int statusCode,
			Header[] headers,
			byte[] body,
			Throwable e) {
			// 输出错误信息
			e.printStackTrace();
			// Network failures are only logged; the user sees no message.
			Log.d("异常", "错误",e);
			
			}
		});
		
		}

}
