/*
 * List adapter for spending records. It owns its own list of Node items, which grows through
 * addData and empties through removeAll. Each row's title, time and amount come from the Node
 * getters, and rows reuse inflated views through a ViewHolder kept in the view's tag.
 */
package com.ralvotia.realty.check;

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
 * 支出记录：标题、时间、金额
 */
public class CheckAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<Node> list;

	public CheckAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<Node>();
	}

	/**
	 * Appends rather than replaces: two calls with 10 items each give 20 rows, so call removeAll
	 * first to reload from scratch.
	 */
	public void addData(ArrayList<Node> mList) {
		list.addAll(mList);
		notifyDataSetChanged();
	}

	public void removeAll() {
		list.clear();
		notifyDataSetChanged();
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
		// The first use inflates the row and caches its three TextViews in the tag; recycled rows
		// skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.check_listview_layout, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.textView_check_listview_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.textView_check_listview_time);
			holder.tv_money = (TextView) convertView.findViewById(R.id.textView_check_listview_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(list.get(position).getContent());
		holder.tv_time.setText(list.get(position).getCreateTime());
		// The amount column shows the string from getRepair_ispay as it is.
		holder.tv_money.setText(list.get(position).getRepair_ispay());
		return convertView;
	}

	public class ViewHolder {
		TextView tv_title, tv_time, tv_money;
	}
}
