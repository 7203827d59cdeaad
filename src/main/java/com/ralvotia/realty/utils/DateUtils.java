/*
 * Converts between "yyyy-MM-dd HH:mm:ss" text and epoch milliseconds, and formats milliseconds as
 * a clock time, both in the default time zone.
 */
package com.ralvotia.realty.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** "yyyy-MM-dd HH:mm:ss" 转时间戳（毫秒） */
	public static long getTimeToStamp(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparseable text gives 0, the same value as the epoch instant itself.
			return 0;
		}
	}

	/** 时间戳转 "HH:mm:ss" */
	public static String getHMS(long stamp) {
		return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date(stamp));
	}
}
