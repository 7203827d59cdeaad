/*
 * Holds two directory paths under external storage, plus helpers that check for a file, create a
 * folder and delete a folder recursively.
 */
package com.ralvotia.realty.picture;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 图片文件夹
 */
public class FileUtils {

	// 裁剪后的图片 (file:///sdcard/formats/)
	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/formats/";
	// 拍照的图片
	public static String SDPATH1 = Environment.getExternalStorageDirectory()
			+ "/tempImage/";

	public static boolean isFileExist(String fileName) {
		// fileName here and dirName in createSDDir are relative to SDPATH; deleteDir takes a full
		// path.
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName);
		// Succeeds when the folder already exists; throws only when the folder is missing and
		// mkdirs fails.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建 " + dir);
		}
		return dir;
	}

	// 删除文件夹和里面的文件
	public static void deleteDir(String path) {
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory())
			return;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile())
					file.delete();
				else if (file.isDirectory())
					deleteDir(file.getPath());
			}
		}
		dir.delete();
	}
}
