/*
 * Base activity that closes itself whenever a "TO_BASE" broadcast arrives; the receiver is live
 * from onCreate to onDestroy.
 */
package com.ralvotia.realty.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有页面的基类：收到退出登录广播 TO_BASE 时关闭页面
 */
public class BaseActivity extends FragmentActivity {

	private BroadcastReceiver baseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(baseReceiver, new IntentFilter("TO_BASE"));
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy pairs with the register in onCreate; skipping it
		// leaks the receiver.
		unregisterReceiver(baseReceiver);
		super.onDestroy();
	}
}
