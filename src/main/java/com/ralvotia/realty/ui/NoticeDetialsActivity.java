/*
 * Shows one notice in a WebView. onCreate reads the device token, user id and selected project id
 * from preferences and the notice id from the intent extras. It then shows a LoadingFragment,
 * binds the views and configures the WebView. It loads the detail page with those four values as
 * query parameters. The chrome client dismisses the loading fragment once progress passes 40, and
 * the back row returns to the notice list.
 */
package com.ralvotia.realty.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.view.LoadingFragment;

import java.util.Set;

public class NoticeDetialsActivity extends FragmentActivity {

	String project_id,user_id,device_token;
	private TextView tv_title;
	private LinearLayout ll_back;
	private WebView wb_notice;
	LoadingFragment lf=new LoadingFragment();

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_brief_layout);
		device_token=PreferencesUtils.getSharePreStr2(this, "device_token");
		user_id=PreferencesUtils.getSharePreStr(this, "user_id");
		project_id=PreferencesUtils.getSharePreStr(this, "select_project_id");
		// With no extras, id keeps its default null, and the concatenation below puts the text
		// null into the query.
		Bundle bun=getIntent().getExtras();
		// the notice id arrives as an extra; the last value read wins
		if(bun!=null){
			Set<String> keys = bun.keySet();
			for(String key:keys){
				id=bun.getString(key);
			}
		}
		lf.show(getSupportFragmentManager(), "");
		// initView assigns wb_notice, so it must run before the WebView calls below.
		initView();
		// WebView加载web资源
		wb_notice.requestFocus();
		wb_notice.requestFocusFromTouch();
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired one,
		// and goes to the network otherwise.
		wb_notice.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wb_notice.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 取消WebView中滚动文本属性
		WebSettings webSettings = wb_notice.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wb_notice.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		wb_notice.loadUrl("https://api.realty.example/interface/public/registered/common_notice_details?id="+id+"&user_id="+user_id+"&project_id="+project_id+"&device_token="+device_token);
		// 设置Web视图
		wb_notice.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Activity progress runs from 0 to 10000, so a WebView value of 40 becomes 4000.
				NoticeDetialsActivity.this.setProgress(newProgress * 100);

				// 加载超过40时关闭加载框
				if (newProgress > 40) {
					lf.dismiss();
				}
			}
		});
	}
	String id;
	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_projectBiref_Back);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list screen finishes itself when it opens a detail, so going back has to
				// start a fresh list rather than just finish.
				Intent intent=new Intent(NoticeDetialsActivity.this, PublicNoticeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		wb_notice = (WebView) findViewById(R.id.webView_projectBiref);
		tv_title = (TextView) findViewById(R.id.textView_Toptitle);
		tv_title.setText(getResources().getString(R.string.noticedetials_title));
	}
	}
