/*
 * A ListView that, whenever configureHeaderView is called, asks its adapter for the header state
 * at a position and passes an alpha value back to it. It acts only if the adapter given to
 * setAdapter implements PinnedHeaderAdapter; otherwise each call returns at once.
 */
package com.ralvotia.realty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 滚动时向适配器询问分组头的状态：0 隐藏，1 可见，2 被下一组推上去。
 * 组头画在各行里（listview_textitem），这里不另画悬浮头，传 null。
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private PinnedHeaderAdapter mAdapter;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	public void configureHeaderView(int position) {
		if (mAdapter == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case 1:
			mAdapter.configurePinnedHeader(null, position, 255);
			break;
		case 2:
			// 按第一行露出的高度淡出
			View first = getChildAt(0);
			int alpha = 255;
			if (first != null && first.getHeight() > 0) {
				// Alpha scales with how much of the first visible row is still on screen. A row
				// 100 high whose bottom sits at 40 gives 255*40/100 = 102; a bottom above the top
				// is clamped to 0.
				alpha = 255 * Math.max(first.getBottom(), 0) / first.getHeight();
			}
			mAdapter.configurePinnedHeader(null, position, alpha);
			break;
		// State 0, and any value other than 1 or 2, leaves the adapter untouched.
		default:
			break;
		}
	}
}
