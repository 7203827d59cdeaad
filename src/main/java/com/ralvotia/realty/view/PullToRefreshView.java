/*
 * A LinearLayout that wraps an AdapterView child and turns vertical drags into refresh callbacks.
 * onInterceptTouchEvent records where the press started. It takes over a move that passes the
 * touch slop while the list sits at the end the drag pulls from. onTouchEvent then calls the
 * header or footer listener on release. mRefreshing blocks new pulls until the caller reports
 * completion through onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.ralvotia.realty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * 包着一个列表的布局：列表在顶部时下拉调用头部监听，到底部时上拉调用底部监听。
 */
public class PullToRefreshView extends LinearLayout {
	private int mTouchSlop;
	private float mLastY;
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Moves no longer than the system touch slop count as taps, not pulls.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 下拉且在顶部，或上拉且在底部时，由本布局接管
			return pulledEnd(e) != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down event keeps the later move and up events coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The decision is made again from the release point, so dragging back inside the slop
			// before lifting fires no refresh.
			int end = pulledEnd(e);
			if (end == 1) {
				// The flag is set before the listener runs, so a further release cannot fire again
				// until a Complete method clears it.
				mRefreshing = true;
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (end == -1) {
				mRefreshing = true;
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
			return true;
		}
		return true;
	}

	// 1：在顶部下拉，有头部监听；-1：在底部上拉，有底部监听；0：都不是，或正在刷新
	private int pulledEnd(MotionEvent e) {
		float dy = e.getRawY() - mLastY;
		if (mRefreshing || Math.abs(dy) <= mTouchSlop) {
			return 0;
		}
		if (dy > 0 && isTop() && mOnHeaderRefreshListener != null) {
			return 1;
		}
		if (dy < 0 && isBottom() && mOnFooterRefreshListener != null) {
			return -1;
		}
		return 0;
	}

	/**
	 * The first AdapterView child is the list that isTop and isBottom inspect.
	 */
	private AdapterView<?> list() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				return (AdapterView<?>) getChildAt(i);
			}
		}
		return null;
	}

	// 列表第一行完全露出
	private boolean isTop() {
		AdapterView<?> lv = list();
		if (lv == null || lv.getChildCount() == 0) {
			// With no list, or a list with no rows, both ends count as reached, so either pull can
			// trigger.
			return true;
		}
		return lv.getFirstVisiblePosition() == 0
				&& lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	// 列表最后一行完全露出
	private boolean isBottom() {
		AdapterView<?> lv = list();
		if (lv == null || lv.getChildCount() == 0) {
			return true;
		}
		return lv.getLastVisiblePosition() == lv.getCount() - 1
				&& lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
