/*
 * Lets a user book an appointment: it fetches the appointment types for the selected project, lets
 * the user pick one from a popup list, lets them pick a date and time within the next month, and
 * posts the booking. onCreate shows a loading dialog and starts the type request. The success
 * handler builds the Node list, the adapter and the popup; until then, tapping the type label only
 * shows a toast. Choosing a type stores its id through onItemClick, and the picker listener stores
 * the time string. commintDataByAsyncHttpClientPost sends both with the name, phone and
 * description, and closes the screen when the server answers code "1".
 */
package com.ralvotia.realty.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.dateselect.SlideDateTimeListener;
import com.ralvotia.realty.dateselect.SlideDateTimePicker;
import com.ralvotia.realty.pulldownlist.AbstractSpinerAdapter;
import com.ralvotia.realty.pulldownlist.CustemSpinerAdapter;
import com.ralvotia.realty.pulldownlist.SpinerPopWindow;
import com.ralvotia.realty.utils.NetUtils;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.TimeUtil;
import com.ralvotia.realty.utils.ToastUtil;
import com.ralvotia.realty.view.LoadingFragment;
import com.ralvotia.realty.view.Node;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener {

    private TextView tv_selectTime;
    private TextView tv_enter;
    private LinearLayout ll_back;
    private TextView tv_history;
    private TextView tv_selectType;
    private AbstractSpinerAdapter mAdapter;
    private SpinerPopWindow mSpinerPopWindow;
    private ArrayList<Node> list;
    private EditText et_ms;
    /**
     * The loading dialog shown in onCreate. It is dismissed on a 200 type response, on a failed
     * request, or at once when there is no network.
     */
    private LoadingFragment lf = new LoadingFragment();
    private TextView et_name;
    private TextView et_phone;
    String orderCount;
    String repairCount;
    /**
     * Set by the date picker listener in "yyyy-MM-dd HH:mm" form and sent as create_time on
     * submit.
     */
    String time;
    /**
     * Id of the chosen appointment type, set in onItemClick and sent as appointmentID.
     */
    String id;
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Called by the picker with the chosen date. It toasts the date, keeps it as a string in time
     * for the request, and writes the same text into the time label; the submit check compares
     * that label against the placeholder.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            Toast.makeText(OrderActivity.this,
                    mFormatter.format(date), Toast.LENGTH_SHORT).show();
            time = TimeUtil.getStringFromTime(date, "yyyy-MM-dd HH:mm");
            TimeUtil.getStringFromTime(date, "yyyy-MM-dd HH:mm");
            tv_selectTime.setText(TimeUtil.getStringFromTime(date, "yyyy-MM-dd HH:mm"));
        }
    };
    View viwe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in viwe because initView looks up its children from it and
        // showSpinWindow anchors the popup to it.
        viwe = LayoutInflater.from(this).inflate(R.layout.onlineorder_order, null);
        setContentView(viwe);
        lf.show(getSupportFragmentManager(), "");
        initView();
        initListener();
        // Without a connection the type request is never made, so list stays null and the type
        // label keeps answering with the network toast.
        if (NetUtils.isConnected(this)) {
            getDataByAsyncHttpClientPost();
        } else {
            lf.dismiss();
            ToastUtil.showShortToast(this, "网络状态不好，请稍后");
        }
    }

    private void initListener() {
        tv_selectTime.setOnClickListener(this);
        tv_enter.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        tv_selectType.setOnClickListener(this);
    }

    private void initView() {
        tv_selectTime = (TextView) viwe.findViewById(R.id.textView_onlineorder_selectTime);
        tv_enter = (TextView) viwe.findViewById(R.id.textView_order_register);
        ll_back = (LinearLayout) viwe.findViewById(R.id.linearlayout_onlineOrder_Back);
        tv_selectType = (TextView) viwe.findViewById(R.id.textView_orderType);
        et_ms = (EditText) viwe.findViewById(R.id.editText_onlineOrder_ms);
        et_name = (TextView) viwe.findViewById(R.id.editText_onlineorder_name);
        et_phone = (TextView) viwe.findViewById(R.id.editText_onlineorder_phone);
        // Name and phone are prefilled from saved preferences rather than typed by the user.
        et_name.setText(PreferencesUtils.getSharePreStr(this, "name"));
        et_phone.setText(PreferencesUtils.getSharePreStr2(this, "phone"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearlayout_onlineOrder_Back:
                finish();
                break;
            case R.id.textView_orderType:
                // list is only assigned once a 200 response to the type request arrives.
                if (list != null) {
                    showSpinWindow();
                } else {
                    ToastUtil.showShortToast(this, "网络状态不好，请稍后");
                }
                break;
            case R.id.textView_onlineorder_selectTime:
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    // Formatting and then parsing with a minute pattern drops seconds and
                    // milliseconds, so the earliest selectable time is the start of the current
                    // minute.
                    Date mTime = df.parse(df.format(new Date()));    //parse():根据指定格式将字符串转换为时间
                    Date date = (Date) mTime.clone();
                    // Date normalizes month overflow, so month 11 (December) plus one becomes
                    // January of the next year.
                    date.setMonth(mTime.getMonth() + 1);
                    // Any exception from the lines above is caught and ignored, and the picker
                    // then does not open.
                    new SlideDateTimePicker.Builder(getSupportFragmentManager())
                            .setListener(listener)
                            .setInitialDate(new Date())
                            .setMinDate(mTime)
                            .setMaxDate(date)
                            .setIs24HourTime(true) //true---24小时
                            .build()
                            .show();
                } catch (Exception e) {

                }
                break;
            case R.id.textView_order_register:
                if (NetUtils.isConnected(this)) {
                    // A type or time label still showing the placeholder means nothing was picked.
                    // The description must also be non-empty.
                    if (tv_selectType.getText().equals("请选择...") || TextUtils.isEmpty(et_ms.getText()) || tv_selectTime.getText().equals("请选择...")) {
                        ToastUtil.showShortToast(this, "请完善信息");
                    } else {
                        ToastUtil.showShortToast(this, "请稍等。。。");
                        commintDataByAsyncHttpClientPost();
                    }
                } else {
                    ToastUtil.showShortToast(this, "网络状态不好，请稍后");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取预约报事种类
     */
    public void getDataByAsyncHttpClientPost() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://service.example/interface/public/registered/common_appointmentType";
        RequestParams params = new RequestParams();
        // The type list depends on the project id saved under "select_project_id".
        params.put("project_id", PreferencesUtils.getSharePreStr(this, "select_project_id"));
        System.out.println("_____" + params);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Skips all UI work if the screen is already closing when the response arrives.
                if (isFinishing()) {
                    return;
                }
                if (statusCode == 200) {
                    String result = new String(responseBody);
                    lf.dismiss();
                    list = new ArrayList<Node>();
                    try {
                        JSONObject object = new JSONObject(result);
                        // Only code "1" counts as success; any other code closes the screen after
                        // a toast.
                        if (object.optString("code").equals("1")) {
                            JSONArray namelist = object.getJSONArray("data");
                            // Each entry supplies an id and a typename. optString gives an empty
                            // string for a missing key.
                            for (int pos = 0; pos < namelist.length(); pos++) {
                                JSONObject item = namelist.getJSONObject(pos);
                                Node node = new Node();
                                node.setOrderId(item.optString("id"));
                                node.setOrderType(item.optString("typename"));
                                list.add(node);
                            }
                            /*spinnerPop*/
                            mAdapter = new CustemSpinerAdapter(OrderActivity.this, list);
                            mAdapter.refreshData(list, 0);
                            // The popup gets the adapter and this activity as its item listener,
                            // so a tap on a row reaches onItemClick with the row position.
                            mSpinerPopWindow = new SpinerPopWindow(OrderActivity.this);
                            mSpinerPopWindow.setAdatper(mAdapter);
                            mSpinerPopWindow.setItemListener(OrderActivity.this);
                        } else {
                            ToastUtil.showShortToast(OrderActivity.this, "数据获取失败");
                            OrderActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("++===" + new String(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (isFinishing()) {
                    return;
                }
                lf.dismiss();
                error.printStackTrace();
                Log.d("异常", "错误", error);
            }
        });
    }

    @Override
    public void onItemClick(int pos) {
        // setHero shows the type name in the label, and the id is kept for the submit request.
        setHero(pos);
        id = list.get(pos).getOrderId();
    }

    private void setHero(int pos) {
        if (pos >= 0 && pos <= list.size()) {
            tv_selectType.setText(list.get(pos).getOrderType());
        }
    }

    private void showSpinWindow() {
        Log.e("", "showSpinWindow");
        // Shows the type popup at the bottom of the screen, anchored to the root view.
        mSpinerPopWindow.showAtLocation(viwe,
                Gravity.BOTTOM, 0, 0);
    }
    public void commintDataByAsyncHttpClientPost() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://service.example/interface/public/registered/common_createReservation";
        RequestParams params = new RequestParams();
        params.put("property_id", PreferencesUtils.getSharePreStr(this, "property_id"));
        // The property, project and user ids come from saved preferences, not from this form.
        params.put("project_id", PreferencesUtils.getSharePreStr(this, "select_project_id"));
        params.put("user_id", PreferencesUtils.getSharePreStr(this, "user_id"));
        params.put("username", et_name.getText().toString());
        params.put("phone", et_phone.getText().toString());
        params.put("problem", et_ms.getText().toString());
        // appointmentID and create_time come from the earlier picks. The submit check only lets
        // this run after both labels have changed from the placeholder.
        params.put("appointmentID", id);
        params.put("create_time", time);
        System.out.println("_____" + params);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String result = new String(responseBody);
                    try {
                        JSONObject object = new JSONObject(result);
                        // On code "1" the screen closes; any other code keeps the form open with a
                        // failure toast.
                        if (object.optString("code").equals("1")) {
                            OrderActivity.this.finish();
                        } else {
                            ToastUtil.showShortToast(OrderActivity.this, "提交失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("++===" + new String(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Log.d("异常", "错误", error);
            }
        });
    }
}
