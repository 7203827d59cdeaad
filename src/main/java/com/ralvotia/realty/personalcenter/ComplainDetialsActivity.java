/*
 * Shows one complaint and the reply to it. The id from the starting intent's "id" extra is posted
 * to the server, and the first element of the response's "data" array fills the user, time,
 * complaint and reply fields. A loading dialog is shown before the request and dismissed in either
 * callback. The reply section is made visible only when a replier name is present.
 */
package com.ralvotia.realty.personalcenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.utils.ToastUtil;
import com.ralvotia.realty.view.LoadingFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainDetialsActivity extends FragmentActivity {
	private TextView tv_user;
	private TextView tv_complainTime;
	private TextView tv_complain;
	private TextView tv_requitTime;
	private TextView tv_requit;
	private TextView tv_requitUser;
	String id;
	private LinearLayout ll_requit;
	private LinearLayout ll_back;
	private LoadingFragment lf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popuwindow_layout);
		// The loading fragment is shown before the views are bound and is dismissed only by the
		// request callbacks, so it covers the screen until the server answers.
		lf=new LoadingFragment();
		lf.show(getSupportFragmentManager(), "");
		initView();
		// getExtras() is used directly, so the screen must be started with an extras bundle that
		// holds "id".
		id=getIntent().getExtras().getString("id");
		requitByAsyncHttpClientPost(id);
	}

	private void initView() {
		tv_user = (TextView) findViewById(R.id.textView_complainApplication_mange);
		tv_complainTime = (TextView) findViewById(R.id.textView_complainApplication_time);
		tv_complain = (TextView) findViewById(R.id.textView_complainApplication_content);
		tv_requitTime = (TextView) findViewById(R.id.textView_complainApplication_requittime);
		tv_requitUser = (TextView) findViewById(R.id.textView_complainApplication_requitmange);
		tv_requit = (TextView) findViewById(R.id.textView_complain_requitcontent);
		ll_requit = (LinearLayout) findViewById(R.id.linearlayout_complainRequit);
		ll_back = (LinearLayout) findViewById(R.id.linarlayout_complaindetila_back);
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});

	}

	/*
	 * 
	 * 查询投诉回复
	 */
	public void requitByAsyncHttpClientPost(String id) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_selectOpinionreply";
		RequestParams params = new RequestParams();
		params.put("id", id);
		System.out.println("_____" + params);
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					// The dialog is dismissed before parsing, so a malformed body still clears it
					// but leaves the fields with their layout text.
					lf.dismiss();
					String result = new String(responseBody);
					JSONObject object;
					try {
						object = new JSONObject(result);
						JSONArray array = object.getJSONArray("data");
						// Only the first record is read. An empty "data" array throws
						// JSONException at this call, which is caught and only printed.
						JSONObject item = array.getJSONObject(0);
						
						String user=item.optString("users_name");
						String manager=item.optString("name");
						String problem=item.optString("complaint_content");
						String time = item.optString("create_time");
						String requittime = item.optString("createdate");
						String requitContent = item.optString("remark");
						
						tv_user.setText(user);
						tv_complainTime.setText(time);
						tv_complain.setText(problem);
						// With name "A" and users_name "B", this line shows "A回复B".
						tv_requitUser.setText(manager+"回复"+user);

						tv_requitTime.setText(requittime);
						tv_requit.setText(requitContent);
						// optString turns a JSON null into the text "null", so this check detects
						// a missing replier. When there is none, the reply section keeps its
						// layout visibility.
						if(!manager.equals("null")){
							ll_requit.setVisibility(View.VISIBLE);
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + result);
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				lf.dismiss();
				error.printStackTrace();
				ToastUtil.showShortToast(ComplainDetialsActivity.this, "网络状态不好，请稍后");
				Log.d("异常", "错误", error);
			}

		});
	}

}
