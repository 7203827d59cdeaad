/*
 * Lists housing estates from a list of Node objects owned by the caller, each row with a name, an
 * address, a distance in kilometres and a small photo. getView inflates a row only when no
 * recycled view is passed in, caches its four widgets in a ViewHolder tag, then fills them from
 * the node at that position.
 */
package com.ralvotia.realty.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvotia.realty.R;
import com.ralvotia.realty.utils.ImageLouder;
import com.ralvotia.realty.view.Node;

import java.util.ArrayList;

/**
 * 小区列表：名称、地址、距离、图片
 */
public class SelectVillageAdapter extends BaseAdapter {

	ArrayList<Node> list;
	LayoutInflater inflater;

	public SelectVillageAdapter(Context context, ArrayList<Node> list) {

		// The caller's list is kept by reference. After changing it, the caller must call
		// notifyDataSetChanged for the rows to update.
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
		// convertView is null only when the list has no row to recycle; then the layout is
		// inflated and its widgets are looked up once.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.select_listview_layout,
					null);
			holder.img_photo = (ImageView) convertView
					.findViewById(R.id.imageView_selectPhoto);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.textView_selectName);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.textView_distance);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.textView_address);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(list.get(position).getName());
		holder.tv_address.setText(list.get(position).getAddress());
		// 距离（公里）
		holder.tv_distance.setText(list.get(position).getJl() + "km");
		// The photo loads asynchronously, showing the default image while loading or when the URI
		// is empty, and the failure image on error.
		ImageLoader.getInstance().displayImage(
				list.get(position).getSmall_img(), holder.img_photo,
				ImageLouder.imageLoaderOptions());
		return convertView;
	}

	public class ViewHolder {

		ImageView img_photo;
		TextView tv_name;
		TextView tv_distance;
		TextView tv_address;

	}

}
