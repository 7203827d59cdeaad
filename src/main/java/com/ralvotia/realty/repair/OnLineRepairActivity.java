/*
 * Hosts a two-page ViewPager of repair lists, with two tab labels and an underline bar that
 * follows the pages as they scroll. Tab clicks and page swipes both recolour the labels through
 * resetTextView. Page selection records mCurrentPageIndex, which the underline calculation uses as
 * its base page. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * updates a count badge while the activity is alive.
 */
package com.ralvotia.realty.repair;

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

public class OnLineRepairActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager vp_order;
	private List<Fragment> mDatas;
	private FragmentPagerAdapter mAdapter;
	private TextView tv_no, tv_managed, tv_managing, tv_repair;
	private TextView tv_qipao;
	private LinearLayout ll_back;

	private int mCurrentPageIndex;
	private int mScreen1_2;
	private TextView tv_tabLine;

	/**
	 * Reads the string extra "lenth": "0" hides the badge, and any other value is shown as its
	 * text. The intent must carry extras containing that key.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			String repair = extras.getString("lenth");
			if (repair.equals("0")) {
				tv_qipao.setVisibility(View.GONE);
			}else {
				tv_qipao.setVisibility(View.VISIBLE);
				tv_qipao.setText(repair);
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinerepair_lauout);
		// initTabLine computes mScreen1_2, which the scroll listener set up in initview later uses
		// to place the underline.
		initTabLine();
		initview();
		initListener();
		
		 // Listens for the "TO_Repair" action; onDestroy unregisters the receiver, so it is tied
		 // to this activity's lifetime.
		 IntentFilter filter = new IntentFilter();
		 filter.addAction("TO_Repair");
		 registerReceiver(receiver, filter);
	}
	private void initListener() {
		tv_managed.setOnClickListener(this);
		tv_no.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}
	private void initview() {
		tv_qipao = (TextView) findViewById(R.id.textView_OnLineRepair_qipao);
		vp_order = (ViewPager) findViewById(R.id.viewpager_repair);
		tv_managed = (TextView) findViewById(R.id.textView_onlinerepair_managed);
		tv_no = (TextView) findViewById(R.id.textView_onlinerepair_nomanage);
		tv_tabLine = (TextView) findViewById(R.id.textView_RepairtabLine);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_myRepairBack);
		
		// Both fragments are created once and kept in mDatas, and the adapter hands back these
		// same instances. List order fixes the tab mapping: index 0 goes with tv_no and index 1
		// with tv_managed.
		mDatas = new ArrayList<Fragment>();
		Fragment_NoManage fragment_NoManage = new Fragment_NoManage();
		Fragment_Managed fragment_managed = new Fragment_Managed();
		mDatas.add(fragment_NoManage);
		mDatas.add(fragment_managed);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mDatas.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mDatas.get(position);
			}
		};

		vp_order.setAdapter(mAdapter);
		vp_order.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Greys both labels, highlights the one for the new page, then stores the index
				// that onPageScrolled measures the underline offset from.
				resetTextView();
				switch (position) {
				case 0:
					tv_no.setTextColor(getResources().getColor(R.color.text_blue_dark));
					break;
				case 1:
					tv_managed.setTextColor(getResources().getColor(R.color.text_blue_dark));
					break;
				}
				mCurrentPageIndex = position;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// viewpager滚动的时候改变tabLine的偏移
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_tabLine
						.getLayoutParams();
				// Example: a width of 1080 gives mScreen1_2 = 540. Halfway from page 0 to page 1
				// (position 0, positionOffset 0.5), leftMargin = 0 + 0.5*540*0.5 = 135.
				lp.leftMargin = (int) (mCurrentPageIndex * mScreen1_2 + (position + positionOffset - mCurrentPageIndex)* mScreen1_2 * 0.5);
				// The changed margin takes effect only once the parameters are set back on the
				// view.
				tv_tabLine.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Greys both tab labels; every caller then highlights at most one label.
	 */
	protected void resetTextView() {
		tv_managed.setTextColor(getResources().getColor(R.color.text_gray));
		tv_no.setTextColor(getResources().getColor(R.color.text_gray));
	}

	private void initTabLine() {
		tv_tabLine = (TextView) findViewById(R.id.textView_RepairtabLine);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Each tab spans half the screen, so a 720-pixel-wide display gives mScreen1_2 = 360, and
		// the underline is set to that width.
		mScreen1_2 = outMetrics.widthPixels / 2;

		ViewGroup.LayoutParams lp = tv_tabLine.getLayoutParams();
		lp.width = mScreen1_2;
		tv_tabLine.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		// Colours are reset before the switch, so the back button also greys both labels before
		// finish.
		resetTextView();
		switch (v.getId()) {

		case R.id.linearlayout_myRepairBack:
			finish();
			break;

		case R.id.textView_onlinerepair_nomanage:
			tv_no.setTextColor(getResources().getColor(R.color.text_blue_dark));
			// Changing the current item fires onPageSelected, which repeats the highlight and
			// updates mCurrentPageIndex.
			vp_order.setCurrentItem(0);
			break;
		case R.id.textView_onlinerepair_managed:
			tv_managed.setTextColor(getResources().getColor(R.color.text_blue_dark));
			vp_order.setCurrentItem(1);
			break;
		}

	}
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the registered receiver would
		// outlive the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
