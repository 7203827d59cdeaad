/*
 * Feeds a list view with one row per Node, showing an avatar and a name plus three text lines
 * taken from the node's content, order problem and repair reply. Callers append nodes with addData
 * or empty the list with removeAll, and both call notifyDataSetChanged so the list redraws.
 * getView inflates a row only when there is no recycled view to reuse, and keeps the row's widgets
 * in a ViewHolder stored as its tag, so scrolling avoids repeated lookups.
 */
package com.ralvotia.realty.task;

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

/**
 * 员工工作日志：头像、姓名、计划、记录、总结
 */
public class TitleAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<Node> list;

	public TitleAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		// The adapter owns this list, so addData adds the caller's nodes into it rather than
		// keeping the caller's list.
		this.list = new ArrayList<Node>();
	}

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
		// The position doubles as the id, so a row's id shifts when rows before it are removed or
		// added.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.title_listview_layout, null);
			holder.img = (ImageView) convertView.findViewById(R.id.imageView_task_listview);
			holder.tv_name = (TextView) convertView.findViewById(R.id.textView_task_listview_name);
			holder.tv_plain = (TextView) convertView.findViewById(R.id.textView_task_listview_plain);
			holder.tv_txt = (TextView) convertView.findViewById(R.id.textView_task_listview_txt);
			holder.tv_end = (TextView) convertView.findViewById(R.id.textView_task_listview_end);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Node node = list.get(position);
		// The avatar loads asynchronously with the shared options: a placeholder while loading or
		// for an empty URI, a failure image on error, and caching in memory and on disk.
		ImageLoader.getInstance().displayImage(node.getImg(), holder.img, ImageLouder.imageLoaderOptions());
		holder.tv_name.setText(node.getName());
		holder.tv_plain.setText(node.getContent());
		holder.tv_txt.setText(node.getListorderProblem());
		holder.tv_end.setText(node.getListrepairReplay());
		return convertView;
	}

	public class ViewHolder {
		ImageView img;
		TextView tv_name, tv_plain, tv_txt, tv_end;
	}
}
