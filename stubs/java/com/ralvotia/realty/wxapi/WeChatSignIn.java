/*
 * Stands in for WeChat's sign-in service (the WeChat SDK and its app can't be had): signing in
 * yields the unionid WeChat would give this device's WeChat account, a stable id kept for this
 * install. A test may set unionid to play another WeChat account.
 */
package com.ralvotia.realty.wxapi;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class WeChatSignIn {

	/** When set, the unionid every sign-in yields. */
	public static String unionid;

	public static String signIn(Context context) {
		if (unionid != null) {
			return unionid;
		}
		SharedPreferences sp = context.getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
		String id = sp.getString("unionid", "");
		if (id.equals("")) {
			id = "wx-" + UUID.randomUUID();
			sp.edit().putString("unionid", id).commit();
		}
		return id;
	}
}
