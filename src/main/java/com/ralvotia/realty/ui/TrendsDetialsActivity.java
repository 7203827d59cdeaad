/*
 * Shows a server-rendered details page for one item id in a WebView. onCreate reads the device
 * token, user id and selected project id from preferences and the item id from the launching
 * Intent. It then shows a loading dialog, configures the WebView and loads the details URL built
 * from those four values. The dialog is hidden once page progress passes 40. The back control
 * opens RealtyTrendsActivity and finishes this screen.
 */
package com.ralvotia.realty.ui;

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

public class TrendsDetialsActivity extends FragmentActivity{
	private LinearLayout ll_back;
	private WebView wb_notice;
	private TextView tv_title;
	/**
	 * Shown before the page starts loading and dismissed from the progress callback.
	 */
	LoadingFragment lf=new LoadingFragment();
	String id,project_id,user_id,device_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_brief_layout);
		device_token=PreferencesUtils.getSharePreStr2(TrendsDetialsActivity.this, "device_token");
		user_id=PreferencesUtils.getSharePreStr(TrendsDetialsActivity.this, "user_id");
		project_id=PreferencesUtils.getSharePreStr(TrendsDetialsActivity.this, "select_project_id");
		Bundle bu=new Bundle();
		bu=this.getIntent().getExtras();
		// The launching Intent must carry an extras bundle with an "id" string.
		id=bu.getString("id");
		
		 lf.show(getSupportFragmentManager(),"");
		 initView();
		 wb_notice.requestFocus();
         wb_notice.requestFocusFromTouch();
         // Uses a cached copy when one exists, even if stale, and goes to the network otherwise.
         wb_notice.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
         wb_notice.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
         WebSettings webSettings=wb_notice.getSettings();
         webSettings.setJavaScriptEnabled(true);
         webSettings.setUseWideViewPort(true);
 		 webSettings.setBuiltInZoomControls(true);
 		 webSettings.setSupportZoom(true);
 		 webSettings.setLoadsImagesAutomatically(true);
 		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
         wb_notice.setWebViewClient(new WebViewClient()
         {
           // Links open inside this WebView; returning true marks the navigation as handled here.
           public boolean shouldOverrideUrlLoading(WebView view, String url)
           {
             view.loadUrl(url);
             return true;
           }
         }
       );
       // The four values are appended to the query string as they are.
       wb_notice.loadUrl("https://api.property.example/interface/public/registered/common_dynamic_details?id="+id+"&user_id="+user_id+"&project_id="+project_id+"&device_token="+device_token);
       wb_notice.setWebChromeClient(new WebChromeClient()
       {
         public void onProgressChanged(WebView view, int progress) {
           // WebView reports 0 to 100 while Activity.setProgress takes 0 to 10000, so 60 becomes
           // 6000.
           TrendsDetialsActivity.this.setProgress(progress * 100);
           // The dialog goes away before the page finishes, at the first report above 40, such as
           // 45.
           if(progress>40)
           {
        	   lf.dismiss();
        	   
           }
         }
       }
     );
		
	}

	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_projectBiref_Back);
        ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back opens the trends list as a new activity rather than returning through the
				// back stack.
				Intent intent =new Intent();
				intent.setClass(TrendsDetialsActivity.this, RealtyTrendsActivity.class);
				startActivity(intent);
				finish();
			}
		});
		wb_notice =(WebView) findViewById(R.id.webView_projectBiref);
		tv_title=(TextView) findViewById(R.id.textView_Toptitle);
		tv_title.setText(getResources().getString(R.string.trendsdetials_title));
	}
	
}
