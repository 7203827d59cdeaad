/*
 * A plain ListView subclass with only the attribute-set constructor, so layout XML can name it.
 */
package com.ralvotia.realty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 维修进度列表
 */
public class CustomNodeListView extends ListView {

	public CustomNodeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
