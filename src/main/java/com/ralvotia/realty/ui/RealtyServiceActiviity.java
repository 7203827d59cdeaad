/*
 * Property-service menu screen that opens the order, repair, notice, trends and complaint screens
 * and closes itself from the back row. onCreate inflates the layout and binds the six rows and the
 * logo image in initView. It then registers this activity as the click listener for each row in
 * initListener. When a property logo is stored, the universal image loader displays it in the
 * image.
 */
package com.ralvotia.realty.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvotia.realty.R;
import com.ralvotia.realty.order.OrderActivity;
import com.ralvotia.realty.repair.RepairApplicationActivity;
import com.ralvotia.realty.utils.ImageLouder;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RealtyServiceActiviity extends Activity implements View.OnClickListener{

	private LinearLayout ll_orer,ll_repair,ll_complain,ll_back,ll_notice,ll_trends;
	private ImageView img_realty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtyservice_layout);
		initView();
		initListener();
	}

	private void initListener() {
		// These calls dereference each row field, so initView must have bound them before this
		// runs.
		ll_orer.setOnClickListener(this);
		ll_repair.setOnClickListener(this);
		ll_complain.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		ll_notice.setOnClickListener(this);
		ll_trends.setOnClickListener(this);
	}

	private void initView() {
		img_realty = (ImageView) findViewById(R.id.imageView_realty);
		ll_trends = (LinearLayout) findViewById(R.id.linarlayout_trends);
		ll_notice = (LinearLayout) findViewById(R.id.linarlayout_notice);
		ll_orer = (LinearLayout) findViewById(R.id.linarlayout_Order);
		ll_repair = (LinearLayout) findViewById(R.id.linearlayout_onlinerepair);
		ll_complain = (LinearLayout) findViewById(R.id.linearlayout_complain);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_realtyserviceBack);
		// The logo is requested only when the stored property_logo is non-empty; otherwise the
		// image keeps whatever the layout gives it.
		if(!TextUtils.isEmpty(PreferencesUtils.getSharePreStr(RealtyServiceActiviity.this,"property_logo"))){
		ImageLoader.getInstance().displayImage(PreferencesUtils.getSharePreStr(RealtyServiceActiviity.this,"property_logo"), img_realty, ImageLouder.imageLoaderOptions());
		}
	}
	@Override
	public void onClick(View v) {
		// Each row id maps to one target activity. This screen stays under the opened screen, and
		// only the back row finishes it.
		switch (v.getId()) {
		case R.id.linarlayout_Order:
			Intent order=new Intent(RealtyServiceActiviity.this,OrderActivity.class);
			startActivity(order);
			break;
		case R.id.linearlayout_onlinerepair:
			Intent repair=new Intent(RealtyServiceActiviity.this,RepairApplicationActivity.class);
			startActivity(repair);
			break;
		case R.id.linarlayout_notice:
			Intent notice=new Intent(RealtyServiceActiviity.this,PublicNoticeActivity.class);
			startActivity(notice);
			break;
		case R.id.linarlayout_trends:
			Intent trends=new Intent(RealtyServiceActiviity.this,RealtyTrendsActivity.class);
			startActivity(trends);
			break;
		case R.id.linearlayout_complain:
			Intent complain=new Intent(RealtyServiceActiviity.this,ComplainAvtivity.class);
			startActivity(complain);
			break;
		case R.id.linearlayout_realtyserviceBack:
			finish();
			break;
		}
		
	}
}
