/*
 * Shows one work entry's plan, record and summary as a sectioned list under a header with the
 * person's photo, name, organization and date. onCreate calls initView, which reads those values
 * and the entry id from the launching intent's extras and creates the adapter, then posts the id.
 * The success callback turns three JSON arrays into FoodModel rows, FoodTypeModel section headers
 * and the row index where each section starts. It hands all three to the FoodAdapter, which also
 * becomes the list's scroll listener.
 */
package com.ralvotia.realty.task;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.utils.ImageLouder;
import com.ralvotia.realty.view.PinnedHeaderListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetialsActivity extends BaseActivity {

	private PinnedHeaderListView lv_Content;
	private FoodAdapter foodAdapter;
	public List<FoodModel> foodList;
	public ArrayList<FoodTypeModel> foodTypeList;
	/**
	 * Row index in foodList where each section starts, one entry per title, in the same order as
	 * foodTypeList.
	 */
	private ArrayList<Integer> foodTpyePositionList;
	List<String> title = new ArrayList<String>();
	private View headerView;
	String id;
	private TextView tv_date, tv_user;
	String date, name, img, orgine;
	private ImageView img_tost;
	private LinearLayout ll_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detials_layout);
		initView();
		// id is filled in by initView, so this post has to come after it.
		getDataByAsyncHttpClientPost(id);
	}

	private void initView() {
		Bundle bundle = new Bundle();
		// TaskFragment's item click puts these same keys; a launch without extras makes bundle
		// null and the next line throws.
		bundle = this.getIntent().getExtras();
		id = bundle.getString("id");
		name = bundle.getString("name");
		date = bundle.getString("date");
		img = bundle.getString("img");
		orgine = bundle.getString("orgineName");
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_task_detials_Back);
		lv_Content = (PinnedHeaderListView) findViewById(R.id.lv_business_shop_food_orderfoods_foods);
		headerView = getLayoutInflater().inflate(
				R.layout.task_header_layout, null);
		headerView.setFocusable(true);
		headerView.setFocusableInTouchMode(true);
		headerView.requestFocus();
		lv_Content.addHeaderView(headerView);
		tv_date = (TextView) headerView
				.findViewById(R.id.textView_task_header_date);
		tv_user = (TextView) headerView
				.findViewById(R.id.textView_task_header_user);
		img_tost = (ImageView) headerView
				.findViewById(R.id.imageView_task_header_photo);
		ImageLoader.getInstance().displayImage(img, img_tost,
				ImageLouder.imageLoaderOptions());
		tv_date.setText(date);
		// Name and organization are joined with no separator.
		tv_user.setText(name + orgine);
		foodAdapter = new FoodAdapter(this);
		lv_Content.setAdapter(foodAdapter);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskDetialsActivity.this.finish();
			}
		});
	}

	public void getDataByAsyncHttpClientPost(String id) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/interface/public/registered/common_checklog";
		RequestParams params = new RequestParams();
		params.put("mywork_id", id);
		System.out.println("_____" + params);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only HTTP 200 is parsed; any other success code leaves the list untouched.
				if (statusCode == 200) {
					title.add("工作计划");
					title.add("工作记录");
					title.add("工作总结");
				foodList = new ArrayList<FoodModel>();
				foodTypeList = new ArrayList<FoodTypeModel>();
				foodTpyePositionList = new ArrayList<Integer>();
				// Counts the rows added so far, so each section starts at the number of rows
				// before it; e.g. two plans and no records give starts 0, 2 (one placeholder
				// record) and 3.
				int itemPosition = 0;
				for (int i = 0; i < title.size(); i++) {
					String foodTypeName = title.get(i);
					foodTypeList.add(new FoodTypeModel(foodTypeName, false,
							itemPosition, i));
					foodTpyePositionList.add(itemPosition);
					// The whole body is parsed again on each section pass, and each pass reads
					// only its own array.
					String result = new String(responseBody);
					try {
						JSONObject object = new JSONObject(result);
						JSONArray array = object.getJSONArray("data_0");
						if (foodTypeName.equals("工作计划")) {
							// The plan title is first, so i is 0 here; a null or missing first
							// element means no plans and yields one placeholder row.
							if (array.isNull(i)) {

								itemPosition = itemPosition + 1;
								FoodModel food = new FoodModel();
								food.setName("暂无工作计划");
								// Placeholder plans get replay "3", while real plans copy the
								// server's "state" value into replay.
								food.setReplay("3");
								food.setState("1");
								foodList.add(food);

							} else {
								for (int j = 0; j < array.length(); j++) {
									itemPosition = itemPosition + 1;
									JSONObject item = array.getJSONObject(j);
									FoodModel food = new FoodModel();
									food.setName(item.optString("content"));
									food.setId(item.optString("id"));
									food.setReplay(item.optString("state"));
									// State "1", "2" and "3" tag a row as plan, record or summary,
									// matching the section it was added under.
									food.setState("1");
									foodList.add(food);
								}
							}
						} else if (foodTypeName.equals("工作记录")) {
							JSONArray list = object.getJSONArray("data_1");
							if (list.isNull(0)) {

								itemPosition = itemPosition + 1;
								FoodModel food = new FoodModel();
								food.setName("暂无工作记录");
								food.setState("2");
								foodList.add(food);
							} else {
								for (int k = 0; k < list.length(); k++) {
									itemPosition = itemPosition + 1;
									FoodModel food = new FoodModel();
									JSONObject item = list.getJSONObject(k);
									food.setName(item.optString("content"));
									food.setTime(item.optString("addTime"));
									food.setState("2");
									foodList.add(food);
								}
							}
						} else if (foodTypeName.equals("工作总结")) {
							JSONArray obj = object.getJSONArray("data_2");
							if (obj.isNull(0)) {

								itemPosition = itemPosition + 1;
								FoodModel food = new FoodModel();
								food.setState("3");
								food.setName("暂无工作总结");
								foodList.add(food);

							} else {
								for (int o = 0; o < obj.length(); o++) {
									itemPosition = itemPosition + 1;
									FoodModel food = new FoodModel();
									JSONObject object0 = obj.getJSONObject(o);
									food.setState("3");
									// optString gives the text "null" for a JSON null value, which
									// is shown as the empty-summary placeholder.
									if(object0.optString("mcontent").equals("null")){
										food.setName("暂无工作总结");
									}else{
										food.setName(object0.optString("mcontent"));
									}
									

									foodList.add(food);
								}
							}
						}
						// Runs at the end of every section pass, clearing and refilling the
						// adapter with everything parsed so far, so after the third pass it holds
						// all three sections.
						foodAdapter.removeAll();
						foodAdapter.addData((ArrayList<FoodModel>) foodList, foodTypeList, foodTpyePositionList);
						lv_Content.setOnScrollListener(foodAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
					System.out.println("++===" + new String(responseBody));
				}
			}

			// Failures are only logged; the header still shows but the list stays empty.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();// 打印错误
				Log.d("异常", "错误", error);
			}
		});
	}

}
