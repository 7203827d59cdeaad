/*
 * Shows one tab and one ViewPager page for each department of the current property, fetched from a
 * remote endpoint. Each page is a TaskFragment built with the department id and the date shown in
 * tv_date. onCreate finds the views, sets the click handlers and starts the POST. The tab
 * TextViews, the fragment list and the pager adapter are created only when a 200 response parses,
 * so tabs and pages exist only after that. Tab i selects page i, and selecting a page colours its
 * tab blue and the others black while the tab strip scrolls along. Picking a date sends a TO_TASK
 * broadcast carrying that day.
 */
package com.ralvotia.realty.task;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.dateselect.SlideDateTimeListener;
import com.ralvotia.realty.dateselect.SlideDateTimePicker;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.TimeUtil;
import com.ralvotia.realty.view.HorizontalListView;
import com.ralvotia.realty.view.Node;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back, layout;
    private TextView tv_select, tv_date;
    private HorizontalScrollView hl;
    private ArrayList<TextView> viewContainer;
    private int mCurrentPageIndex;
    private int mScreen1_2;
    /**
     * Width given to each tab, recomputed on every scroll callback as screen width divided by the
     * tab count.
     */
    int screenWidth1_4;
    private  TextView tv_table;
    ArrayList<Node> list;
    private FragmentPagerAdapter mAdapter;
    /**
     * Used only to format the toast text when a date is picked.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
    String time;
    /**
     * Shared by every tab: wrap-content size, a 20-pixel left margin, equal weight and centred
     * gravity.
     */
    LinearLayout.LayoutParams layout1;
    ViewPager vp;
    HorizontalListView hListView; // 水平listView
    private List<Fragment> mDatas;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_layout);
        initView();
        initListener();
        // Must follow initView, because the response handler uses layout, vp, tv_date and layout1.
        getDataByAsyncHttpClientPost();
    }

    private void initListener() {
        ll_back.setOnClickListener(this);
        tv_select.setOnClickListener(this);
    }

    private void initView() {
        layout1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout1.setMargins(20, 0, 0, 0);
        layout1.weight = 1.0f;
        layout1.gravity = Gravity.CENTER;

        vp = (ViewPager) findViewById(R.id.viewpager_task);

        hl = (HorizontalScrollView) findViewById(R.id.hsv);
        tv_select = (TextView) findViewById(R.id.textView_task_select);
        tv_date = (TextView) findViewById(R.id.textView_task_date);
        // Today's date in yyyy-MM-dd, which is the date each TaskFragment receives when the tabs
        // are built.
        tv_date.setText(TimeUtil.getCurrentTime("yyyy-MM-dd"));
        ll_back = (LinearLayout) findViewById(R.id.linearlayout_task_Back);
        layout = (LinearLayout)findViewById(R.id.test01);
    }

    public void getDataByAsyncHttpClientPost() {
        AsyncHttpClient client = new AsyncHttpClient();
        final String url = "https://api.realty.example/interface/public/registered/common_department";
        RequestParams params = new RequestParams();
        // Departments are requested for the property id stored in preferences.
        params.put("property_id", PreferencesUtils.getSharePreStr(this, "property_id"));
        System.out.println("_____" + params);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Replaced on every success callback, including non-200 ones, which leaves it
                // empty when no tabs are built.
                viewContainer = new ArrayList<TextView>();
                if (statusCode == 200) {
                    list = new ArrayList<Node>();
                    String result = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The body must be an object with a "data" array. Any other shape throws
                        // JSONException and no tabs or pages are created.
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Node node = new Node();
                            node.setId(object.optString("id"));
                            // getString, unlike optString, throws when "name" is missing. The
                            // exception skips building all tabs and pages, not just this entry.
                            node.setName(object.getString("name"));
                            list.add(node);
                        }
                        for (int i = 0; i < list.size(); i++) {
                            // Copied into a final local so that each click listener keeps its own
                            // index.
                            final int pageIndex = i;
                            TextView tv_table = (TextView) LayoutInflater.from(
                                    TaskActivity.this).inflate(
                                    R.layout.testxml, null);
                            tv_table.setLayoutParams(layout1);
                            tv_table.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    vp.setCurrentItem(pageIndex);
                                }
                            });
                            viewContainer.add(tv_table);
                            tv_table.setText(list.get(i).getName());
                            // The tag "test" + i links the tab to page i. onPageSelected finds the
                            // tab to highlight by matching this tag.
                            tv_table.setTag("test" + i);
                            layout.addView(tv_table);
                        }
                        mDatas = new ArrayList<Fragment>();
                        for (int i = 0; i < viewContainer.size(); i++) {
                            // One fragment per tab, given the department id and the tv_date text
                            // read once at this point.
                            TaskFragment fragment = new TaskFragment(
                                    list.get(i).getId(),tv_date.getText().toString());
                            mDatas.add(fragment);
                        }
                        // Serves the prebuilt fragments by index, and getCount equals the number
                        // of tabs.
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
                        vp.setAdapter(mAdapter);
                        vp
                                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageSelected(int position) {
                                        // Every tab is recoloured: the one tagged with the
                                        // selected index turns blue and all others turn black.
                                        boolean isExsit = false;
                                        for (int i = 0; i < viewContainer
                                                .size(); i++) {
                                            if (viewContainer
                                                    .get(i)
                                                    .getTag()
                                                    .equals("test" + position)) {
                                                isExsit = true;
                                                viewContainer
                                                        .get(i)
                                                        .setTextColor(
                                                                Color.BLUE);
                                            } else {
                                                viewContainer.get(i)
                                                        .setTextColor(
                                                                Color.BLACK);
                                            }
                                        }
                                        // The current index is recorded only when some tab carries
                                        // the matching tag.
                                        if (isExsit)
                                            mCurrentPageIndex = position;
                                    }

                                    @SuppressLint("NewApi")
                                    @Override
                                    public void onPageScrolled(int position,
                                                               float positionOffset, int positionOffsetPixels) {
                                        Display display = getWindow()
                                                .getWindowManager()
                                                .getDefaultDisplay();
                                        DisplayMetrics outMetrics = new DisplayMetrics();
                                        display.getMetrics(outMetrics);
                                        // For example, a 1080-pixel screen with 4 tabs gives 270.
                                        // At position 1 with offset 0.5, the strip scrolls to (1.5
                                        // × 270 × 0.8) = 324 pixels.
                                        screenWidth1_4 = outMetrics.widthPixels
                                                / list.size();
                                        hl
                                                .setScrollX((int) ((position + positionOffset)
                                                        * screenWidth1_4 * 0.8));
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("++===" + new String(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // On failure no tabs or pages are built, and the error is only logged.
                error.printStackTrace();
                Log.d("异常", "错误", error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearlayout_task_Back:
                finish();
                break;
            case R.id.textView_task_select:
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                try
                {
                    // Formatting and reparsing today's date drops the time of day. The result is
                    // midnight today, used below as the latest date the picker allows.
                    Date mTime = df.parse(df.format(new Date()));//当前日期
                    Date date = (Date) mTime.clone();
                    date.setMonth(mTime.getMonth() + 1);
                    new SlideDateTimePicker.Builder(getSupportFragmentManager())
                            .setListener(listener)
                            .setInitialDate(new Date())
                            .setMaxDate(mTime)
                            .setIs24HourTime(true)
                            .build()
                            .show();
                }catch (Exception e){

                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the user confirms a date. It updates the date label and broadcasts the chosen day.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            Toast.makeText(TaskActivity.this,
                    mFormatter.format(date), Toast.LENGTH_SHORT).show();
            // Stored in the activity and shown in tv_date in the same yyyy-MM-dd form that the
            // broadcast carries.
            time = TimeUtil.getStringFromTime(date, "yyyy-MM-dd");
            TimeUtil.getStringFromTime(date, "yyyy-MM-dd HH:mm");
            tv_date.setText(TimeUtil.getStringFromTime(date, "yyyy-MM-dd"));
            Intent intent = new Intent();
            // Receivers registered for the TO_TASK action get the chosen day under the "time"
            // extra.
            intent.setAction("TO_TASK");
            Bundle bundle = new Bundle();
            bundle.putString("time", time);
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }
    };
}
