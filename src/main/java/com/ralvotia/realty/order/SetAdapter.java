/*
 * Binds a list of Node records to rows of the order list layout, showing name, phone, time, type
 * and a state label. getView inflates a row only when no recycled view is given. It caches the
 * row's five TextViews in a ViewHolder stored as the view's tag, so later calls reuse those
 * lookups instead of searching the row again.
 */
package com.ralvotia.realty.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.view.Node;

import java.util.ArrayList;

public class SetAdapter extends BaseAdapter {
	ArrayList<Node> list;
	LayoutInflater inflater;
	public SetAdapter(Context context, ArrayList<Node> list) {
		// The list is kept by reference, so later changes the caller makes to it show after
		// notifyDataSetChanged.
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One row per Node in the list.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholider;
		if(convertView == null){
			viewholider = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_order_layout, null);
			viewholider.tv_name = (TextView) convertView.findViewById(R.id.textView_listviewOrder_name);
			viewholider.tv_type = (TextView) convertView.findViewById(R.id.textView_listvieworder_type);
			viewholider.tv_time = (TextView) convertView.findViewById(R.id.textView_listview_order_time);
			viewholider.tv_phone = (TextView) convertView.findViewById(R.id.textView_listvieworder_phone);
			viewholider.tv_state = (TextView) convertView.findViewById(R.id.textView_listviewOrder_state);
			convertView.setTag(viewholider);
		}else{
			viewholider = (ViewHolder) convertView.getTag();
		}
		// The reply code maps "0", "1" and "2" to the pending, passed and not-passed labels.
		if(list.get(position).getListorderReplay().equals("0")){
			viewholider.tv_state.setText("待处理");
		}else if(list.get(position).getListorderReplay().equals("1")){
			viewholider.tv_state.setText("已通过");
		}else if(list.get(position).getListorderReplay().equals("2")){
			viewholider.tv_state.setText("未通过");
		}
		viewholider.tv_name.setText(list.get(position).getListorderName());
		viewholider.tv_phone.setText(list.get(position).getListorderPhone());
		viewholider.tv_time.setText(list.get(position).getListorderTime());
		viewholider.tv_type.setText(list.get(position).getListorderType());
		return convertView;
	}
	/**
	 * Holds the five row TextViews, found once per inflated row.
	 */
	public class ViewHolder{
		TextView tv_name;
		TextView tv_type;
		TextView tv_time;
		TextView tv_state;
		TextView tv_phone;
	}
}
