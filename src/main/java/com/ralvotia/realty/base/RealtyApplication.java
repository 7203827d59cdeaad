/*
 * Initialises the ImageLoader singleton with default settings at process start, before any
 * displayImage call in the app runs.
 */
package com.ralvotia.realty.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 初始化图片加载器
 */
public class RealtyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
