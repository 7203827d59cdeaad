/*
 * Adapter for the complaint list. It binds each Node's creation time and content into a reused row
 * whose two TextViews are cached in a ViewHolder kept in the view's tag.
 */
package com.ralvotia.realty.personalcenter;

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
 * 我的投诉列表：时间和内容
 */
public class MyComplainAdapter extends BaseAdapter {

	ArrayList<Node> list;
	LayoutInflater inflater;

	public MyComplainAdapter(Context context, ArrayList<Node> list) {
		// Holds the caller's list itself, so the caller must call notifyDataSetChanged after
		// changing it.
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
		// A null convertView means a new row: it is inflated with a null parent, both views are
		// found once and the holder is tagged. Reused rows read the holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.complainlistview_layout,
					null);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.textView_complain_createTime);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.textView_complainlist_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_time.setText(list.get(position).getCreateTime());
		holder.tv_content.setText(list.get(position).getContent());
		return convertView;
	}

	public class ViewHolder {
		TextView tv_time;
		TextView tv_content;
	}

}
