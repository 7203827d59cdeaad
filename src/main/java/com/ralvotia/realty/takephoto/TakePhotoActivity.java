/*
 * Hosts two swipeable pages of photo reports: a pending list (TakePhotoFragment) and a finished
 * list (TakePhotoFinishFragment). Tapping a tab header and swiping both select a page and turn
 * that header blue. A half-width underline follows the swipe. A broadcast with action "TO_Repair"
 * updates a small count badge. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.ralvotia.realty.takephoto;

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

public class TakePhotoActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout ll_back;
    private TextView tv_tabLine;// 底部横线
    private ViewPager vp_order;
    private TextView tv_no;
    private TextView tv_managed;
    private TextView tv_repair;
    private TextView tv_managing;
    private List<Fragment> mDatas ;
    private FragmentPagerAdapter mAdapter;
    /**
     * Half the screen width in pixels, set by initTabLine. It is both the underline width and the
     * distance the underline moves per page.
     */
    private int mScreen1_2; // 屏幕宽度的一半
    // 当前的页卡编号
    private int mCurrentPageIndex;
    private TextView tv_title;
    private TextView tv_qipao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinerepair_lauout);
        // initTabLine looks up the underline view itself, so it can run before initview.
        initTabLine();
        initview();
        initListener();
        IntentFilter filter = new IntentFilter();
        // The badge receiver reads its count from the "lenth" extra of this action.
        filter.addAction("TO_Repair");
        registerReceiver(receiver, filter);
    }

    private void initListener() {
        tv_managed.setOnClickListener(this);
        tv_no.setOnClickListener(this);
        ll_back.setOnClickListener(this);

    }

    private void initview() {
                tv_qipao=(TextView)findViewById(R.id.textView_OnLineRepair_qipao);
        vp_order=(ViewPager)findViewById(R.id.viewpager_repair);
        tv_title=(TextView)findViewById(R.id.textView_takePhoto_title);
        tv_title.setText("随手拍");
        tv_managed=(TextView)findViewById(R.id.textView_onlinerepair_managed);
        tv_no=(TextView)findViewById(R.id.textView_onlinerepair_nomanage);
        tv_tabLine=(TextView)findViewById(R.id.textView_RepairtabLine);
        ll_back=(LinearLayout)findViewById(R.id.linearlayout_myRepairBack);
        // Page order must match the tab handlers: index 0 is the pending tab (tv_no) and index 1
        // is the finished tab (tv_managed).
        mDatas=new ArrayList<Fragment>();
        TakePhotoFragment takePhotoFragment=new TakePhotoFragment();
        TakePhotoFinishFragment takePhotoFinishFragment=new TakePhotoFinishFragment();

        mDatas.add(takePhotoFragment);
        mDatas.add(takePhotoFinishFragment);
        // Hands the pager the two fragment instances created above instead of building new ones.
        mAdapter=new FragmentPagerAdapter(getSupportFragmentManager()) {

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

                // Turns both headers gray first, so exactly one header is blue after the switch.
                resetTextView();
                switch (position) {
                    case 0:
//                        初始化tab 栏字体颜色
                        tv_no.setTextColor(getResources().getColor(
                                R.color.text_blue_dark));
                        break;
                    case 1:
                        tv_managed.setTextColor(getResources().getColor(
                                R.color.text_blue_dark));
                        break;

                    default:
                        break;
                }
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_tabLine
                        .getLayoutParams();

                // Works out to (position + positionOffset) * mScreen1_2, because the
                // mCurrentPageIndex terms cancel. For example, on a 1080 px screen the half is
                // 540. Halfway from page 0 to page 1 gives (0 + 0.5) * 540 = 270 px.
                lp.leftMargin = (int) (mCurrentPageIndex * (mScreen1_2)
                        + (position + positionOffset - mCurrentPageIndex)
                        * (mScreen1_2));
                tv_tabLine.setLayoutParams(lp);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sets both tab headers to the unselected gray.
     */
    protected void resetTextView() {
        tv_managed.setTextColor(getResources().getColor(R.color.text_gray));
        tv_no.setTextColor(getResources().getColor(R.color.text_gray));
    }

    /*
            初始化游标，使其宽度为屏幕宽度的一半
         */
    private void initTabLine() {
        tv_tabLine = (TextView) findViewById(R.id.textView_RepairtabLine);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        mScreen1_2 = outMetrics.widthPixels / 2;
        ViewGroup.LayoutParams lp = tv_tabLine.getLayoutParams();
        lp.width = mScreen1_2;
        tv_tabLine.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        resetTextView();
        switch (v.getId()) {
            case R.id.linearlayout_myRepairBack:
                finish();
                break;
            case R.id.textView_onlinerepair_nomanage:
                tv_no.setTextColor(getResources().getColor(R.color.text_blue_dark));
                vp_order.setCurrentItem(0);
                break;
            case R.id.textView_onlinerepair_managed:
                tv_managed.setTextColor(getResources().getColor(R.color.text_blue_dark));
                vp_order.setCurrentItem(1);
                break;

            default:
                break;
        }

    }
    /**
     * A count of "0" hides the badge. Any other value is shown as text.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String repair=intent.getExtras().getString("lenth");
            if(repair.equals("0")){
                tv_qipao.setVisibility(View.GONE);
            }else{
                tv_qipao.setVisibility(View.VISIBLE);
                tv_qipao.setText(repair);
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
