/*
 * A HorizontalScrollView subclass with only the XML constructor, so layouts can name it. It adds
 * no behaviour of its own.
 */
package com.ralvotia.realty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 水平列表
 */
public class HorizontalListView extends HorizontalScrollView {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
