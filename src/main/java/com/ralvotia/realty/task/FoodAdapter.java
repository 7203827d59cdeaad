/*
 * Backs a sectioned list whose rows are FoodModel items and whose groups are FoodTypeModel
 * entries. Each group's first row index is kept in a parallel position list. getView draws a group
 * header above the first row of each group, and it sets the row's status text, checkbox and panel
 * from the item's state. The SectionIndexer methods map rows to groups by binary search over those
 * start indexes. The PinnedHeaderListView callbacks use that mapping to decide whether the
 * floating header is shown or pushed up, and to report the current group to a registered listener.
 */
package com.ralvotia.realty.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.utils.DateUtils;
import com.ralvotia.realty.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Arrays;

public class FoodAdapter extends BaseAdapter implements SectionIndexer,
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private static final String TAG = "FoodAdapter";
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts at -1 and is only ever set back to -1 in getPinnedHeaderState, so any non-negative
	 * position gets state 1 or 2 there.
	 */
	private int mLocationPosition = -1;
	/**
	 * Becomes true once a listener is registered, and configurePinnedHeader reports group changes
	 * only while it is set.
	 */
	private boolean isChangeable;
	private OnPinneChangeListener changeListener;
	/** 多种Item监听 */
	private OnMyItemClick itemClick;

	private ArrayList<FoodModel> foodList;
	private ArrayList<FoodTypeModel> foodTypeList;
	/**
	 * Start row of each group, in the same order as foodTypeList. getSectionForPosition
	 * binary-searches it, so the entries must be ascending.
	 */
	private ArrayList<Integer> foodTpyePositionList;
	String id, time, state, type;

	public FoodAdapter(Context context) {
		this.context = context;
		foodList = new ArrayList<FoodModel>();
		foodTypeList = new ArrayList<FoodTypeModel>();
		foodTpyePositionList = new ArrayList<Integer>();
		inflater = LayoutInflater.from(context);
	}

	public void addData(ArrayList<FoodModel> mList,
						ArrayList<FoodTypeModel> typeList, ArrayList<Integer> typePositionList) {
		// An empty mList adds nothing, and the type lists passed with it are dropped too. Position
		// entries are read as row indexes into the combined foodList.
		if (foodList != null && mList.size() > 0) {

			foodList.addAll(mList);
			foodTpyePositionList.addAll(typePositionList);
			foodTypeList.addAll(typeList);
			// Logs every stored name after each append, not only the new ones.
			for (int j = 0; j < foodList.size(); j++) {
				Log.e("yichang", foodList.get(j).getName());
			}
			notifyDataSetChanged();
		}
	}

	public void removeData(int position) {
		// Row 0 is never removed. Any other index below the count is removed from foodList alone.
		if (position == 0) {

		} else if (position < foodList.size()) {
			foodList.remove(position);
			notifyDataSetChanged();
		}
	}

	// 清空数据
	public void removeAll() {
		foodList.clear();
		foodTpyePositionList.clear();
		foodTypeList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return foodList.size();
	}

	@Override
	public FoodModel getItem(int position) {
		return foodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Section of this row, which is -1 when the row comes before the first group start.
		final int section = getSectionForPosition(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_textitem, null);
		}

		LinearLayout mHeaderParent = (LinearLayout) convertView
				.findViewById(R.id.friends_item_header_parent);
		TextView mHeaderText = (TextView) convertView
				.findViewById(R.id.friends_item_header_text);
		// A row shows the header only when it is its group's start row. For example, with starts
		// [0, 3, 7], rows 0, 3 and 7 show their group name and every other row hides it.
		if (getPositionForSection(section) == position) {
			mHeaderParent.setVisibility(View.VISIBLE);
			mHeaderText.setText(foodTypeList.get(section).getFoodTypeName());
		} else {
			mHeaderParent.setVisibility(View.GONE);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.friends_item);
		TextView textView1 = (TextView) convertView.findViewById(R.id.textView_myjobtext);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkBox_myjobselect);
		LinearLayout ll_tost = (LinearLayout)convertView.findViewById(R.id.linearlayout_myjobtost);
		textView1.setText(foodList.get(position).getTime());
		// Reset to visible on every bind, because a recycled view may still carry GONE from a
		// state "2" or "3" row.
		cb.setVisibility(View.VISIBLE);
		ll_tost.setVisibility(View.VISIBLE);
		// State "1" shows a done or not-done label chosen by getReplay being "1".
		if(foodList.get(position).getState().equals("1")){
			textView1.setVisibility(View.VISIBLE);
			if(foodList.get(position).getReplay().equals("1")){
				textView1.setText("完成");
			}else {
				textView1.setText("未完成");
			}
		}else if(foodList.get(position).getState().equals("2")){
			// State "2" replaces the raw time with DateUtils' HMS form of its timestamp when a
			// time is present. It always hides the checkbox.
			if(!TextUtils.isEmpty(foodList.get(position).getTime())){
				textView1.setVisibility(View.VISIBLE);
				time = DateUtils.getHMS(DateUtils.getTimeToStamp(foodList.get(position).getTime()));
				textView1.setText(time);
			}
			cb.setVisibility(View.GONE);
		}else if(foodList.get(position).getState().equals("3")){
			// State "3" hides the whole ll_tost panel. Any other state keeps the raw time text set
			// above.
			ll_tost.setVisibility(View.GONE);
		}

		String foodName = foodList.get(position).getName();

		textView.setText(foodName);

		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Lets the pinned header follow the first visible row on every scroll.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}


	// --------------------------PinnedHeaderListView相关Adapter-----------------

	@Override
	public int getPinnedHeaderState(int position) {

		// Example with starts [0, 3, 7]: row 2 is in section 0, the next start is 3, and 2 == 3 -
		// 1, so the header is pushed (2). Row 1 gives 1. Rows in the last section give 1, because
		// the next start is -1.
		if (position >= 0 && (mLocationPosition == -1 || mLocationPosition != position)) {
			mLocationPosition = -1;
			final int section = getSectionForPosition(position);
			final int nextSectionPosition = getPositionForSection(section + 1);
			// 2: 被下一组推上去, 1: 可见, 0: 隐藏
			if (nextSectionPosition != -1
					&& position == nextSectionPosition - 1) {
				return 2;
			}
			return 1;
		}
		return 0;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

		final int section = getSectionForPosition(position);
		if (isChangeable) {
			// Passes the group of the row being configured to the listener on every call, whether
			// or not the group changed.
			onChange(foodTypeList.get(section));
		}
		FoodTypeModel mFoodModel = (FoodTypeModel) getSections()[section];
	}

	@Override
	public Object[] getSections() {
		return foodTypeList.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections give -1, so asking for the section after the last one tells
		// getPinnedHeaderState there is no next group.
		return section < 0 || section >= foodTypeList.size() ? -1
				: foodTpyePositionList.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		// A miss returns -(insertion point) - 1, and -index - 2 turns it into the group before the
		// insertion point. For example, row 5 with starts [0, 3, 7] has insertion point 2, the
		// search returns -3, and the result is section 1.
		int index = Arrays.binarySearch(foodTpyePositionList.toArray(), position);
		// 未命中时取插入点前一组
		if (index < 0) {
			index = -index - 2;
		}
		return index;
	}

	// --------------------------关于PinneChangeListener相关------

	/** 分组改变监听的接口 */
	public interface OnPinneChangeListener {
		void onChange(FoodTypeModel changeModel);
	}

	public void setOnPinneChangeListener(OnPinneChangeListener listener) {
		changeListener = listener;
		isChangeable = true;
	}

	/** 将改变的分组发给监听者 */
	private void onChange(FoodTypeModel changeModel) {
		if (changeListener != null) {
			changeListener.onChange(changeModel);
		}
	}

	// -----------------------关于item中一种或者多种类型点击事件监听-----------

	public interface OnMyItemClick {
		public void onMyItemClick(String url);
	}

	public void setOnMyItemClick(OnMyItemClick itemClick) {
		this.itemClick = itemClick;
	}

}
