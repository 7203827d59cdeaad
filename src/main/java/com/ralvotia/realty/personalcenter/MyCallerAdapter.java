/*
 * Binds a list of Node records to rows of mycaller_listview_layout, one row per element, each with
 * a state image and five text fields. getView inflates a row only when no recycled view is passed
 * in, and keeps that row's child views in a ViewHolder stored as its tag. It then fills every
 * field from the Node at that position. The adapter keeps the caller's list itself rather than a
 * copy, so getCount follows the list's current size.
 */
package com.ralvotia.realty.personalcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.view.Node;

import java.util.ArrayList;

public class MyCallerAdapter extends BaseAdapter {

	/**
	 * Read by position in getView and by size in getCount, so its order is the row order.
	 */
	ArrayList<Node> list;
	LayoutInflater inflater;

	public MyCallerAdapter(Context context, ArrayList<Node> list) {

		this.list = list;
		// Built once from the constructor's context and reused for every new row.
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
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

		ViewHolder holder;
		// Only a null convertView costs an inflate and six findViewById lookups; a recycled row
		// brings its holder back through the tag set below.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mycaller_listview_layout,
					null);
			holder.img_state = (ImageView) convertView
					.findViewById(R.id.imageView_callerImage);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.textView_myCaller_address);
			holder.tv_user = (TextView) convertView
					.findViewById(R.id.textView_myCaller_user);
			holder.tv_creatTime = (TextView) convertView
					.findViewById(R.id.textView_myCallerTime);
			holder.tv_deadTime = (TextView) convertView
					.findViewById(R.id.textView_myCallerDeadline);
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.textView_myCallerNumber);
			
			// The else branch reads this tag back; without it a recycled row would give a null
			// holder and the writes below would throw.
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		// "2" marks an expired caller pass
		if(list.get(position).getCaller_state().equals("2")){
			holder.img_state.setImageResource(R.drawable.yishixiao);
		}else{
			holder.img_state.setImageResource(R.drawable.caller);
		}
		
		// Every field is written on every call because a recycled row still shows the values of
		// the position it held before.
		holder.tv_address.setText(list.get(position).getCaller_pname());
		holder.tv_creatTime.setText(list.get(position).getVisit_time());
		holder.tv_deadTime.setText(list.get(position).getValid_time());
		holder.tv_number.setText(list.get(position).getVisitor_num());  
		holder.tv_user.setText(list.get(position).getCaller_user());
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so that rebinding a recycled row needs no view
	 * lookups.
	 */
	public class ViewHolder {

		ImageView img_state;
		TextView tv_address;
		TextView tv_creatTime;
		TextView tv_deadTime;
		TextView tv_number;
		TextView tv_user;

	}

}
