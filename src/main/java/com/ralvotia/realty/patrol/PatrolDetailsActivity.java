/*
 * Shows one patrol record from the extras that PatrolActivity puts in the intent: start, end, se,
 * distance, url, name and time. It binds each value to a labelled text view, loads the map image
 * from url, and finishes when the back layout is tapped.
 */
package com.ralvotia.realty.patrol;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.utils.ImageLouder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PatrolDetailsActivity extends BaseActivity{
		private TextView tv_title,tv_e,tv_s,tv_se,tv_name,tv_distance;
		private LinearLayout ll_back;
		private ImageView img_tost;
		String start,end,se,distance,url,name,time;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.patrol_datail_layout);
			
			 initView();
			 
			
		}
		public void initView(){
			Bundle bundle = new Bundle();
			// getExtras replaces the empty Bundle created on the line above. The extras are needed
			// because every getString below reads from them, and PatrolActivity's item click
			// always sets all seven keys.
			bundle = getIntent().getExtras();
			start = bundle.getString("start");
			end = bundle.getString("end");
			se = bundle.getString("se");
			distance = bundle.getString("distance");
			url = bundle.getString("url");
			name = bundle.getString("name");
			time = bundle.getString("time");
			ll_back = (LinearLayout) findViewById(R.id.linearlayout_patrolDetial_Back);
			tv_name = (TextView) findViewById(R.id.textView_patrol_datailName);
			tv_s = (TextView) findViewById(R.id.textView_patrol_datailStart);
			tv_e = (TextView) findViewById(R.id.textView_patrol_datailEnd);
			tv_se = (TextView) findViewById(R.id.textView_patrol_datailSE);
			tv_distance = (TextView) findViewById(R.id.textView_patrol_datailDistance);
			img_tost = (ImageView) findViewById(R.id.imageView_patrol_datailTost);
			// url carries the record's patrol_maps value, and it can be an empty string when the
			// server left that field out.
			ImageLoader.getInstance().displayImage(url, img_tost, ImageLouder.imageLoaderOptions());
			tv_distance.setText("巡逻距离：" + distance);
			tv_s.setText("开始时间：" + start);
			tv_e.setText("结束时间：" + end);
			tv_se.setText("巡逻耗时：" + se);
			// The date the list screen showed is added in parentheses after the officer's name, so
			// the record can be tied back to the date that was queried.
			tv_name.setText("巡逻人员：" + name + "(" + time + ")");
			ll_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PatrolDetailsActivity.this.finish();
				}
			});
		}
}
