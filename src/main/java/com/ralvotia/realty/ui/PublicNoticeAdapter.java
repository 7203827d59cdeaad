/*
 * Shows notices from a list of Node objects that the caller supplies, one row each with a title, a
 * time and an unread bubble. The adapter keeps a reference to the caller's list, so later changes
 * to that list appear once the caller notifies the adapter. Rows are recycled through a ViewHolder
 * stored as the view's tag.
 */
package com.ralvotia.realty.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.view.Node;

import java.util.ArrayList;

public class PublicNoticeAdapter extends BaseAdapter {

	ArrayList<Node> list;
	LayoutInflater inflater;

	public PublicNoticeAdapter(Context context, ArrayList<Node> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every position, so list code that reads
		// items or ids through the adapter gets nothing from the notices.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.notice_listview_layout, null);
			holder.tv_qipao = (TextView) convertView.findViewById(R.id.textView_notice_qipao);
			holder.tv_title = (TextView) convertView.findViewById(R.id.textView_noticeTitle);
			holder.tv_time = (TextView) convertView.findViewById(R.id.textView_noticeTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 阅读次数为"0"即未读，显示气泡
		if ("0".equals(list.get(position).getNoticeState())) {
			// Both branches set the visibility because a recycled row may still show the bubble
			// from an earlier notice. Only the exact string "0" shows the bubble.
			holder.tv_qipao.setVisibility(View.VISIBLE);
		} else {
			holder.tv_qipao.setVisibility(View.GONE);
		}
		holder.tv_title.setText(list.get(position).getNoticeTitle());
		holder.tv_time.setText(list.get(position).getNoticeTime());
		return convertView;
	}

	public class ViewHolder {
		TextView tv_qipao;
		TextView tv_title;
		TextView tv_time;
	}

}
