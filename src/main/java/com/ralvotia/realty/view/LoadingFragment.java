/*
 * A dialog fragment whose content is the loading layout, inflated without attaching it to the
 * container so that the dialog places it itself.
 */
package com.ralvotia.realty.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvotia.realty.R;

/**
 * 加载中对话框
 */
public class LoadingFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_loading, container, false);
	}
}
