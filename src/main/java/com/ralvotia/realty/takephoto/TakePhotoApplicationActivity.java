/*
 * Shows the full detail of one photo report, chosen by the "id" extra. The activity shows a
 * loading dialog, posts the id to the maintain-content endpoint, and fills in the submitter and
 * handler fields and both photos from the first object in the JSON array returned. The dialog is
 * dismissed on a 200 response or on failure.
 */
package com.ralvotia.realty.takephoto;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.utils.ImageLouder;
import com.ralvotia.realty.view.LoadingFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakePhotoApplicationActivity extends BaseActivity{
	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_comminttime,tv_commintdescribe,tv_commintOrginr,tv_comminter;
	private TextView tv_maketime,tv_makedescribe,tv_maker;
	private ImageView img_comminttost,img_maketost;
	/**
	 * Loading dialog shown in onCreate and dismissed by the response handlers below.
	 */
	private LoadingFragment lf=new LoadingFragment();
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_application_layout);
		lf.show(getSupportFragmentManager(), "");
		initView();
		// Must run after initView, which reads the id that this request sends.
		getDataByAsyncHttpClientPost();
	}
	private void initView() {
		// TakePhotoFinishFragment puts the id of the tapped report under this key.
		id=getIntent().getExtras().getString("id");
		ll_back=(LinearLayout)findViewById(R.id.linearlayout_TakeApplicationBack);
		tv_commintdescribe=(TextView)findViewById(R.id.textView_maintain_application_describe);
		tv_comminter=(TextView)findViewById(R.id.textView_maintain_application_comminter);
		tv_commintOrginr=(TextView)findViewById(R.id.textView_maintain_application_orgine);
		tv_comminttime=(TextView)findViewById(R.id.textView_maintain_application_time);
		tv_makedescribe=(TextView)findViewById(R.id.textView_maintain_application_makedescribe);
		tv_maker=(TextView)findViewById(R.id.textView_maintain_application_maker);
		tv_maketime=(TextView)findViewById(R.id.textView_maintain_application_maketime);
		img_comminttost=(ImageView)findViewById(R.id.imageView_maintain_application_tost);
		img_maketost=(ImageView)findViewById(R.id.imageView_maintain_application_maketost);

	}

	public void getDataByAsyncHttpClientPost(){
		AsyncHttpClient client=new AsyncHttpClient();
		String baseUrl="https://api.example/interface/public/Maintain/maintaincontent";
		RequestParams params=new RequestParams();
		params.put("id",id);
		System.out.println("_____"+params);
		client.post(baseUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The response can arrive after the user has left. In that case the views are not
				// touched.
				if (isFinishing()) {
					return;
				}
				// Only a 200 response is parsed and displayed.
				if(statusCode==200){
					lf.dismiss();
					String str=new String(responseBody);
					System.out.println("【表情】"+str);
					try {
						// The body is parsed as a JSON array and only its first element is used.
						// An empty array or a non-array body throws JSONException, which is caught
						// and printed, so the fields stay as laid out. optString does not throw
						// when a key is missing.
						JSONArray ja=new JSONArray(str);
						JSONObject jo=ja.getJSONObject(0);
						String comminter=jo.optString("uname");
						String comminterphone=jo.optString("uphone");
						String maker=jo.optString("cname");
						String makerphone=jo.optString("cphone");
						String comminttime=jo.optString("create_time");
						String maketime=jo.optString("update_time");
						String commintdescribe=jo.optString("problem");
						String makedescribe=jo.optString("content");
						String commintOrgine=jo.optString("oname");
						String comminttostimg=jo.optString("imgUrl");
						String finishtostimg=jo.optString("finishImgUrl");
						tv_comminttime.setText("提交时间:"+comminttime);
						tv_commintdescribe.setText("描述:"+commintdescribe);
						tv_commintOrginr.setText("指派部门:"+commintOrgine);
						tv_maker.setText("处理人:"+maker+" "+makerphone);
						tv_makedescribe.setText("描述:"+makedescribe);
						tv_maketime.setText("处理时间:"+maketime);
						// Both photos load asynchronously: the submitted one and the one taken
						// when the report was finished.
						ImageLoader.getInstance().displayImage(comminttostimg, img_comminttost, ImageLouder.imageLoaderOptions());
						ImageLoader.getInstance().displayImage(finishtostimg, img_maketost, ImageLouder.imageLoaderOptions());
						tv_comminter.setText("提交人:"+comminter+" "+comminterphone);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++==="+new String(responseBody));
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Same guard as onSuccess. After it, the dialog is closed so the screen does not
				// stay blocked.
				if (isFinishing()) {
					return;
				}
				lf.dismiss();
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});
	}
}
