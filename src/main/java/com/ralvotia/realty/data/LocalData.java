/*
 * Holds shared constants: the image folders under the external storage root, each ending in '/' so
 * a file name can be appended directly, and small numeric limits.
 */
package com.ralvotia.realty.data;

import android.os.Environment;

public class LocalData {
	public static String IMAGE_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/CubeImage/";
	public static String CAPTURE_DIR = IMAGE_DIR + "capture/";

	public static String CACHE_IMAGE = IMAGE_DIR + "cache/";

	public static String DOWNLOADED_IMAGE = IMAGE_DIR + "downloaded/";
	
	public final static int MAX_PAGE_LIST_COUNT = 10;
	public final static int MIN_LENTH_PWD = 6;
	public final static int TIME_AUTO_CLOSE_ACTIVITY = 3000; // 自动关闭页面时间
}
