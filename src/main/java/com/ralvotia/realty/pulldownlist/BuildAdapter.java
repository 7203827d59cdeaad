/*
 * Adapter that lists building, unit or room choices, showing each Node's getBulidName text in one
 * reused TextView row.
 */
package com.ralvotia.realty.pulldownlist;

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
 * 楼栋、单元、房号列表
 */
public class BuildAdapter extends BaseAdapter {
	ArrayList<Node> list;
	LayoutInflater inflater;

	public BuildAdapter(Context context, ArrayList<Node> list) {
		// Keeps the caller's list, so changes to it need notifyDataSetChanged before they show.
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.txt_layout, null);
		}
		// Looked up on every bind because no ViewHolder is used; a recycled row just gets new
		// text.
		TextView tv_name = (TextView) convertView.findViewById(R.id.textView2);
		tv_name.setText(list.get(position).getBulidName());
		return convertView;
	}
}
