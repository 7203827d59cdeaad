/*
 * Stores string settings in two private preference files. clearSharePre wipes only the first file,
 * so values put through the "2" methods, such as the phone number and the device token, outlast
 * it. Reads return an empty string for a missing key. Writes use commit, so each write finishes
 * before the method returns.
 */
package com.ralvotia.realty.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户信息：第一组随退出登录清除，第二组（手机号、设备号）保留
 */
public class PreferencesUtils {

	private static final String NAME = "realty";
	private static final String NAME2 = "realty_keep";

	public static String getSharePreStr(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putSharePre(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getSharePreStr2(Context context, String key) {
		return context.getSharedPreferences(NAME2, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putSharePre2(Context context, String key, String value) {
		context.getSharedPreferences(NAME2, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void clearSharePre(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
}
