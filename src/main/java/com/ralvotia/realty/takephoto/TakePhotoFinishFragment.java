/*
 * Second page of the photo-report pager: it lists the reports with status "1" (handled) for the
 * user saved in preferences. The view is created, a fresh MyMaintainAdapter is bound to the
 * ListView, and a POST is sent. Each JSON object in the response becomes a Node, which is handed
 * to the adapter. Tapping a row opens TakePhotoApplicationActivity with that report's id.
 */
package com.ralvotia.realty.takephoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.view.Node;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakePhotoFinishFragment extends Fragment  {

    View view;
    private TextView tv_title,tv_title1;
    private ListView lv_no;
    MyMaintainAdapter adapter;
    ArrayList<Node> list;
    private LinearLayout ll_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs each time the fragment's view is created. initView builds a new adapter before the
        // request, so a refetch does not add rows to an old list.
        view = inflater.inflate(R.layout.waittask_layout, container, false);
        initView();
        getDataByAsyncHttpClientPost();
        return view;
    }

    private void initView() {
        adapter=new MyMaintainAdapter(getActivity());
        ll_view=(LinearLayout)view.findViewById(R.id.linearlayout_listview);
        lv_no=(ListView)view.findViewById(R.id.listView_order);
        lv_no.setAdapter(adapter);

    }

    public void getDataByAsyncHttpClientPost(){
        AsyncHttpClient client=new AsyncHttpClient();
        String baseUrl="https://api.example/interface/public/Maintain/maintain";
        RequestParams params=new RequestParams();
        // The user id comes from shared preferences. A status of "1" asks only for handled
        // reports, which matches the adapter's "1" layout.
        params.put("userid", PreferencesUtils.getSharePreStr(getActivity(), "user_id"));
        params.put("status", "1") ;
        System.out.println("_____"+params);
        client.post(baseUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode==200){
                    // Built fresh for each response. The click handler below reads ids from this
                    // list by row position.
                    list=new ArrayList<Node>();
                    String str=new String(responseBody);
                    System.out.println("【表情】"+str);
                    try {
                        JSONArray ja=new JSONArray(str);
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo=ja.getJSONObject(i);
                            Node node=new Node();
                            node.setId(jo.optString("id"));
                            node.setName(jo.optString("uname"));
                            node.setListorderPhone(jo.optString("uphone"));
                            node.setListorderTime(jo.optString("create_time"));
                            node.setAddress(jo.optString("pname"));
                            node.setContent(jo.optString("problem"));
                            node.setImg(jo.optString("imgUrl"));
                            // This status string decides which layout the adapter uses for the
                            // row.
                            node.setRepair_payState(jo.optString("status"));
                            node.setBulidName(jo.optString("oname"));
                            node.setUnintName(jo.optString("cname"));
                            // The handler's phone and update time go into the unintId and
                            // noticeTime fields, which the adapter shows as the handler line and
                            // the finish time.
                            node.setUnintId(jo.optString("cphone"));
                            node.setNoticeTime(jo.optString("update_time"));
                            list.add(node);
                        }
                        if(list!=null){
                            // Hides the placeholder layout once data has been parsed.
                            ll_view.setVisibility(View.GONE);
                            adapter.addData(list);
                        }
                        // Set only after a successful parse, so rows can't be tapped before their
                        // ids exist in list.
                        lv_no.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // 跳转到维修申请的详细信息界面。
                                Intent intent = new Intent(getActivity(), TakePhotoApplicationActivity.class);
                                intent.putExtra("id",list.get(position).getId());
                                startActivity(intent);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("++==="+new String(responseBody));
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures are only logged. The list stays empty and no retry is made.
                error.printStackTrace();
                Log.d("异常", "错误", error);
            }
        });
    }

}
