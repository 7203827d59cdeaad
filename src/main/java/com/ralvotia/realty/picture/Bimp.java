/*
 * Bitmap helpers: one decodes an image file from a path, the other draws an image scaled into an
 * x-by-y rounded-rectangle mask.
 */
package com.ralvotia.realty.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class Bimp {

	// 读取本地图片
	public static Bitmap getLoacalBitmap(String path) {
		try {
			// Returns null when the file can't be opened and also when decodeStream can't decode
			// it.
			FileInputStream fis = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(fis);
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 缩放成 x*y 的圆角图片
	public static Bitmap createFramedPhoto(int x, int y, Bitmap image, int outerRadiusRat) {
		Bitmap output = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF outerRect = new RectF(0, 0, x, y);
		canvas.drawRoundRect(outerRect, outerRadiusRat, outerRadiusRat, paint);
		paint.setXfermode(new android.graphics.PorterDuffXfermode(
				android.graphics.PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()),
				outerRect, paint);
		return output;
	}
}
