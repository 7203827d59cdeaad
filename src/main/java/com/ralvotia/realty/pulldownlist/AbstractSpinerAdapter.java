/*
 * Base adapter for the drop-down lists shown by SpinerPopWindow: each row shows a Node's order
 * type, and refreshData swaps in a new list. IOnItemSelectListener carries the tapped row's
 * position back to the caller.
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
import java.util.List;

/**
 * 下拉列表的适配器，每行显示一个种类名
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	private LayoutInflater inflater;
	private List<Node> list;

	public AbstractSpinerAdapter(Context context, ArrayList<Node> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Replaces the list reference and redraws; later edits to objects show after the next notify.
	 */
	public void refreshData(List<Node> objects, int selIndex) {
		list = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent with attachToRoot false, so the row's layout params apply.
			convertView = inflater.inflate(R.layout.spiner_item_layout, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.textView);
		tv.setText(list.get(pos).getOrderType());
		return convertView;
	}
}
