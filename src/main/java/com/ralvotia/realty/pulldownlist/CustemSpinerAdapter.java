/*
 * Fixes AbstractSpinerAdapter's item type to CustemObject and passes the context and a Node list
 * straight to its constructor.
 */
package com.ralvotia.realty.pulldownlist;

import android.content.Context;

import com.ralvotia.realty.view.Node;

import java.util.ArrayList;

public class CustemSpinerAdapter extends
		AbstractSpinerAdapter<CustemObject> {
	public CustemSpinerAdapter(Context context, ArrayList<Node> arrayList) {
		super(context, arrayList);
	}
}
