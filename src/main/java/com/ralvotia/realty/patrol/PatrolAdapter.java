/*
 * Holds its own list of Node rows, which starts empty, and draws each one into a patrol_listview
 * row. PatrolActivity replaces the contents by calling removeAll and then addData. Every method
 * that changes the list calls notifyDataSetChanged so the ListView redraws. getView reuses
 * recycled rows through a ViewHolder stored as the view tag and loads each row's image through the
 * shared ImageLoader.
 */
package com.ralvotia.realty.patrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.utils.ImageLouder;
import com.ralvotia.realty.view.Node;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PatrolAdapter extends BaseAdapter{
	LayoutInflater inflater;
	ArrayList<Node> list;
	Context context;
	public PatrolAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<Node>();
		this.context = context;
	}
	public void addData(ArrayList<Node> mList){
		// An empty incoming list is ignored and triggers no redraw.
		if(list != null&&mList.size() > 0){
			list.addAll(mList);
			notifyDataSetChanged();
		}  
	 }
	 public void removeData(int position){
		// Positions outside 0..size-1 are ignored.
		if(position >= 0 && position < list.size()){
			list.remove(position);
			notifyDataSetChanged(); 
		}
		
	 }
	 public void removeAll(){
		 list.clear();
		 notifyDataSetChanged();
	 }
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed here; PatrolActivity reads clicked rows from its own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A row is inflated only when there is no recycled view. The holder saved as its tag lets
		// later reuse skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.patrol_listview, null);
			holder.img_tost = (ImageView) convertView.findViewById(R.id.imageView_patrol_listviewPhoto);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.textView_patrol_listviewDistance);
			holder.tv_end = (TextView) convertView.findViewById(R.id.textView_patrol_listviewEnd);
			holder.tv_start = (TextView) convertView.findViewById(R.id.textView_patrol_listviewStart);
			holder.tv_se = (TextView) convertView.findViewById(R.id.textView_patrol_listviewSE);
			holder.tv_name = (TextView) convertView.findViewById(R.id.textView_patrol_listviewName);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set again on each call, because a recycled row still shows the values of
		// the row it last displayed.
		ImageLoader.getInstance().displayImage(list.get(position).getImg(), holder.img_tost, ImageLouder.imageLoaderOptions());
		holder.tv_distance.setText("巡逻距离：" + list.get(position).getJl());
		holder.tv_name.setText("巡逻人员：" + list.get(position).getName());
		holder.tv_start.setText("开始时间：" + list.get(position).getCreateTime());
		holder.tv_end.setText("结束时间：" + list.get(position).getNoticeTime());
		holder.tv_se.setText("巡逻耗时：" + list.get(position).getListorderTime());
		return convertView;
	}
	public class ViewHolder {
		TextView tv_start,tv_end,tv_se,tv_distance,tv_name;
		ImageView img_tost;
	}
}
