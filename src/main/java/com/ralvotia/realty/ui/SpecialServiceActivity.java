/*
 * Shows the selected project's special-service page in a WebView. The URL is built from the
 * project id stored under "select_project_id", which both village pickers write. A loading dialog
 * covers the page until load progress passes 40.
 */
package com.ralvotia.realty.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.view.LoadingFragment;

/**
 * 特约服务
 * 
 */
public class SpecialServiceActivity extends BaseActivity {

	private LinearLayout ll_back;
	private TextView tv_title;
	private WebView wb_notice;
	LoadingFragment lf = new LoadingFragment();
	private String project_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_brief_layout);
		// Read before initView so it is ready when the URL is built below.
		project_id = PreferencesUtils.getSharePreStr(this, "select_project_id");
		lf.show(getSupportFragmentManager(), "");
		initView();
		
		wb_notice.requestFocus();
		wb_notice.requestFocusFromTouch();
		// LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
		// network only when none exists.
		wb_notice.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wb_notice.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings webSettings = wb_notice.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wb_notice.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 系统默认会通过意图来调用
				view.loadUrl(url);
				// Loading the URL in this view and returning true keeps link navigation inside the
				// WebView.
				return true;
			}

		});
		// project_id is appended to the query string unencoded.
		wb_notice.loadUrl("https://realty.example//interface/public/registered/"
				+ "common_project_details?type=service&project_id="
				+ project_id); // 特约服务
		wb_notice.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebView progress runs 0 to 100 while Activity.setProgress takes 0 to 10000,
				// hence the ×100; for example, 45 becomes 4500.
				SpecialServiceActivity.this.setProgress(newProgress * 100);
				// Dismisses once past 40 percent; later progress updates call dismiss again.
				if (newProgress > 40) {
					lf.dismiss();
				}
			}
		});
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.textView_Toptitle);
		tv_title.setText("特约服务");
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_projectBiref_Back);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wb_notice = (WebView) findViewById(R.id.webView_projectBiref);
	}
}
