/*
 * Adapter that shows one image per row: each string in the list is passed as an image URI to the
 * shared ImageLoader, using the display options from ImageLouder.
 */
package com.ralvotia.realty.check;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.utils.ImageLouder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 支出凭证图片，一行一张
 */
public class ImageAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<String> list;

	public ImageAdapter(Context context, ArrayList<String> list) {
		this.inflater = LayoutInflater.from(context);
		// Keeps the caller's list reference, so later changes to it appear after
		// notifyDataSetChanged.
		this.list = list;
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
			convertView = inflater.inflate(R.layout.imagelistview_layout, null);
		}
		// Looked up on every bind because no holder is cached; the loader is asked for the image
		// again each time, including on recycled rows.
		ImageView img = (ImageView) convertView.findViewById(R.id.imgSource);
		ImageLoader.getInstance().displayImage(list.get(position), img, ImageLouder.imageLoaderOptions());
		return convertView;
	}
}
