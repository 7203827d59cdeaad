/*
 * Visitor-application form: the user enters a visitor count, picks a visit time and a deadline
 * through SlideDateTimePicker, then submits. Submitting checks the network and that all three
 * fields are filled. It then posts them together with the user, project, property, name and phone
 * values read from preferences. A reply with code "1" closes the screen; another code or a network
 * failure leaves the screen open with a toast.
 */
package com.ralvotia.realty.personalcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.dateselect.SlideDateTimeListener;
import com.ralvotia.realty.dateselect.SlideDateTimePicker;
import com.ralvotia.realty.utils.NetUtils;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.TimeUtil;
import com.ralvotia.realty.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客申请：访客人数、来访时间、截止时间
 */
public class CallerApplicationActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_back;
	private EditText et_number;
	private TextView tv_time;
	private TextView tv_deadline;
	private TextView tv_commint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callerapplication);
		initView();
		initListener();
	}

	private void initListener() {
		ll_back.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		tv_deadline.setOnClickListener(this);
		tv_commint.setOnClickListener(this);
	}

	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_CallerApplicationBack);
		et_number = (EditText) findViewById(R.id.editText_callerApplication_number);
		tv_time = (TextView) findViewById(R.id.textView_callerTime);
		tv_deadline = (TextView) findViewById(R.id.textView_callerDeadline);
		tv_commint = (TextView) findViewById(R.id.textView_callerApplication_commint);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_CallerApplicationBack:
			finish();
			break;
		case R.id.textView_callerTime:
			showPicker(tv_time);
			break;
		case R.id.textView_callerDeadline:
			showPicker(tv_deadline);
			break;
		case R.id.textView_callerApplication_commint:
			if (NetUtils.isConnected(this)) {
				// TextUtils.isEmpty treats null and zero length as empty. A count of only spaces
				// passes this check but is trimmed to an empty string before sending.
				if (TextUtils.isEmpty(et_number.getText())
						|| TextUtils.isEmpty(tv_time.getText())
						|| TextUtils.isEmpty(tv_deadline.getText())) {
					ToastUtil.showShortToast(this, "请完善信息");
				} else {
					ToastUtil.showShortToast(this, "请稍等。。。");
					commintByAsyncHttpClientPost();
				}
			} else {
				ToastUtil.showShortToast(this, "网络状态不好，请稍后");
			}
			break;
		}
	}

	// 选中的时间写进 target
	private void showPicker(final TextView target) {
		// min is taken once per tap, so the lower limit is the moment the picker opened.
		Date min = new Date();
		Date max = (Date) min.clone();
		// setMonth rolls over. From December it moves to January of the next year, and from 31
		// January it lands on 3 March, or on 2 March in a leap year.
		max.setMonth(min.getMonth() + 1);
		new SlideDateTimePicker.Builder(getSupportFragmentManager())
				.setListener(new SlideDateTimeListener() {

					@Override
					public void onDateTimeSet(Date date) {
						// Formatted to minute precision; this text is what gets posted as
						// visit_time or valid_time.
						target.setText(TimeUtil.getStringFromTime(date, "yyyy-MM-dd HH:mm"));
					}
				})
				.setInitialDate(min)
				.setMinDate(min)
				.setMaxDate(max)
				.setIs24HourTime(true)
				.build()
				.show();
	}

	/*
	 * 
	 * 提交访客申请
	 */
	public void commintByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_addVisitor";
		RequestParams params = new RequestParams();
		// All identity values come from shared preferences. phone is read with getSharePreStr2,
		// the others with getSharePreStr.
		params.put("users_id", PreferencesUtils.getSharePreStr(this, "user_id"));
		params.put("project_id",
				PreferencesUtils.getSharePreStr(this, "select_project_id"));
		params.put("property_id",
				PreferencesUtils.getSharePreStr(this, "property_id"));
		params.put("name", PreferencesUtils.getSharePreStr(this, "name"));
		params.put("phone", PreferencesUtils.getSharePreStr2(this, "phone"));
		params.put("visitor_num", et_number.getText().toString().trim());
		params.put("visit_time", tv_time.getText().toString());
		params.put("valid_time", tv_deadline.getText().toString());
		System.out.println("_____" + params);

		// The handler's callbacks run on the thread that created it, here the UI thread, so the
		// toasts and finish can touch views directly.
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 is handled; any other success status does nothing.
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						JSONObject object = new JSONObject(result);
						// optString gives an empty string when code is missing, so such a reply
						// counts as a failure.
						if (object.optString("code").equals("1")) {
							ToastUtil.showShortToast(CallerApplicationActivity.this, "提交成功");
							finish();
						} else {
							ToastUtil.showShortToast(CallerApplicationActivity.this, "提交失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + result);
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				ToastUtil.showShortToast(CallerApplicationActivity.this, "网络状态不好，请稍后");
				Log.d("异常", "错误", error);
			}

		});
	}

}
