/*
 * Builds the display options for the image loader: a default drawable while loading or for an
 * empty URI, a failure drawable on error, and caching in memory and on disk.
 */
package com.ralvotia.realty.utils;

import com.ralvotia.realty.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLouder {

	public static DisplayImageOptions imageLoaderOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageview_moren)
				.showImageForEmptyUri(R.drawable.imageview_moren)
				.showImageOnFail(R.drawable.imageview_faiule)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
