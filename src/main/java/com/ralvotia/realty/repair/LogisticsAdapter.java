/*
 * Adapter for repair-progress rows: each Node supplies a progress text and a time, bound into two
 * TextViews cached in a ViewHolder kept in the view's tag.
 */
package com.ralvotia.realty.repair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.view.Node;

import java.util.ArrayList;

/**
 * 维修进度
 */
public class LogisticsAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<Node> list;

	/**
	 * The argument order is list first, then context, which differs from the other adapters.
	 */
	public LogisticsAdapter(ArrayList<Node> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated with a null parent and tagged; reused rows read the tag back, so
		// every row view must come from this method.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.person_logistics_info_item_line, null);
			holder.tv_info = (TextView) convertView.findViewById(R.id.info_txt);
			holder.tv_time = (TextView) convertView.findViewById(R.id.dateTime_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_info.setText(list.get(position).getRepairDetial_progress());
		holder.tv_time.setText(list.get(position).getRepairDetial_time());
		return convertView;
	}

	public class ViewHolder {
		TextView tv_info;
		TextView tv_time;
	}
}
