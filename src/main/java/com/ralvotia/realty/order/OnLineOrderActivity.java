/*
 * Shows three order lists (waiting, finished, not passed) as fragments in a ViewPager, with a row
 * of three tab labels above it and an underline view that slides under them. onCreate sizes the
 * underline to a third of the screen width, then wires the views, the adapter and the click
 * listeners. It also registers a broadcast receiver for the "TO_ORDER" action, which updates a
 * count badge. Tab clicks and page swipes both go through resetTextView and then color one label,
 * so the highlighted label follows the page either way.
 */
package com.ralvotia.realty.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OnLineOrderActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private LinearLayout ll_back;
	private TextView tv_finish;
	private TextView tv_no;
	private TextView tv_wait;
	private TextView tv_qipao;
	private String order;

	private ViewPager vp_order;
	private List<Fragment> mDatas;
	private FragmentPagerAdapter mAdapter;
	/** 游标 */
	private TextView tv_tabLine;
	/** 游标宽度 */
	private int mScreen1_3;
	/** 当前页面 */
	private int mCurrentPageIndex;
	
	/**
	 * Reads the "lenth" string extra from each "TO_ORDER" broadcast. The value "0" hides the
	 * badge; any other value is shown as the badge text, so "3" makes the badge visible and
	 * reading 3.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String order=intent.getExtras().getString("lenth");
			if(order.equals("0")){
				tv_qipao.setVisibility(View.GONE);
			}else{
				tv_qipao.setVisibility(View.VISIBLE);
				tv_qipao.setText(order);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlineorder_layout);
		// initTabLine runs before initview, so it looks up the underline view itself. Both rely on
		// the layout set by the line above.
		initTabLine();
		initview();
		initListener();
		IntentFilter intentfileter=new IntentFilter();
		intentfileter.addAction("TO_ORDER");
		// Registered here and unregistered in onDestroy, so the badge only reacts while this
		// activity exists.
		registerReceiver(receiver, intentfileter);
	}

	private void initListener() {
		tv_finish.setOnClickListener(this);
		tv_no.setOnClickListener(this);
		tv_wait.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}

	private void initview() {
		tv_qipao = (TextView) findViewById(R.id.textView_OnLineOrder_qipao);
		vp_order = (ViewPager) findViewById(R.id.viewpager_order);
		tv_finish = (TextView) findViewById(R.id.textView_finish);
		tv_no = (TextView) findViewById(R.id.textView_NoPass);
		tv_wait = (TextView) findViewById(R.id.textView_WaitTask);
		tv_tabLine = (TextView) findViewById(R.id.textView_tabLine);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_myOrderBack);
		mDatas = new ArrayList<>();
		Fragment_WaitTask fragment_wait = new Fragment_WaitTask();//待完成
		Fragment_Finish fragment_finish = new Fragment_Finish();//历史
		Fragment_NoPass fragment_nopass = new Fragment_NoPass();//未通过

		// The order of these adds fixes page indexes 0, 1 and 2, which onPageSelected and onClick
		// map to the wait, finish and no-pass labels.
		mDatas.add(fragment_wait);
		mDatas.add(fragment_finish);
		mDatas.add(fragment_nopass);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mDatas.size();
			}

			@Override
			public Fragment getItem(int pos) {
				return mDatas.get(pos);
			}
		};

		vp_order.setAdapter(mAdapter);

		/** 设置PagerChangeListener **/
		vp_order.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				resetTextView();

				switch (pos) {
				case 0:
					tv_wait.setTextColor(getResources().getColor(
							R.color.text_blue_dark));
					break;
				case 1:
					tv_finish.setTextColor(getResources().getColor(
							R.color.text_blue_dark));
					break;
				case 2:
					tv_no.setTextColor(getResources().getColor(
							R.color.text_blue_dark));
					break;
				}
				// Kept so that onPageScrolled below can place the underline.
				mCurrentPageIndex = pos;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_tabLine
						.getLayoutParams();
				// The mCurrentPageIndex terms cancel, leaving (position + positionOffset) *
				// mScreen1_3. On a 1080 px wide screen (a third is 360), halfway from page 0 to
				// page 1 gives 0.5 * 360 = 180 px.
				lp.leftMargin = (int) ((position + positionOffset - mCurrentPageIndex)
						* mScreen1_3 + mCurrentPageIndex * mScreen1_3);
				tv_tabLine.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/** 恢复Text的颜色 **/
	protected void resetTextView() {
		tv_finish.setTextColor(getResources().getColor(R.color.text_gray));
		tv_no.setTextColor(getResources().getColor(R.color.text_gray));
		tv_wait.setTextColor(getResources().getColor(R.color.text_gray));
	}

	/** 得到关于屏幕的信息 **/
	@SuppressWarnings("deprecation")
	private void initTabLine() {
		tv_tabLine = (TextView) findViewById(R.id.textView_tabLine);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Integer division drops the remainder, e.g. 1080 / 3 = 360 and 1081 / 3 = 360 as well.
		mScreen1_3 = outMetrics.widthPixels / 3;
		ViewGroup.LayoutParams lp = tv_tabLine.getLayoutParams();
		lp.width = mScreen1_3;
		tv_tabLine.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		// Colors are reset before the switch, so the back button also grays every label before
		// finishing.
		resetTextView();
		switch (v.getId()) {
		case R.id.linearlayout_myOrderBack:
			this.finish();
			break;
		case R.id.textView_WaitTask:
			tv_wait.setTextColor(getResources().getColor(R.color.text_blue_dark));
			// When this changes the page, onPageSelected fires as well and colors the same label
			// again.
			vp_order.setCurrentItem(0);
			break;
		case R.id.textView_finish:
			tv_finish.setTextColor(getResources().getColor(
					R.color.text_blue_dark));
			vp_order.setCurrentItem(1);
			break;
		case R.id.textView_NoPass:
			tv_no.setTextColor(getResources().getColor(R.color.text_blue_dark));
			vp_order.setCurrentItem(2);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
