/*
 * Formats a date, or the current moment, with a SimpleDateFormat pattern given by the caller; for
 * example, "yyyy-MM-dd" yields only the date part.
 */
package com.ralvotia.realty.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	public static String getStringFromTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String getCurrentTime(String pattern) {
		return getStringFromTime(new Date(), pattern);
	}
}
