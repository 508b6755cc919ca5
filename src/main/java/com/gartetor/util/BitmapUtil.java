/*
 * Loads local image files into Bitmaps, either whole or subsampled and fitted inside a box, and
 * scales bitmaps to an exact size or proportionally to a width or height. A missing path, a failed
 * decode or a non-positive target size yields null.
 */
package com.gartetor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片读取、缩放
 */
public class BitmapUtil {

	/**
	 * 读本地图片文件，失败返回 null
	 */
	public static Bitmap getLocalBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按目标尺寸采样读入本地图片，并缩放到不超过 reqWidth x reqHeight
	 */
	public static Bitmap getScaledLocalBitmap(String path, int reqWidth, int reqHeight) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample doubles while the halved image still covers the requested box. For example,
		// 4000x3000 fitted to 500x500 stops at 4, because 4000/8=500 but 3000/8=375 falls short.
		// Decoding then gives about 1000x750.
		while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null) {
			return null;
		}
		if (bmp.getWidth() > reqWidth || bmp.getHeight() > reqHeight) {
			// Taking the smaller ratio keeps the aspect ratio. For 1000x750 into 500x500 the scale
			// is 0.5, which gives 500x375.
			float scale = Math.min((float) reqWidth / bmp.getWidth(), (float) reqHeight / bmp.getHeight());
			Bitmap scaled = scaleBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)), Math.max(1, (int) (bmp.getHeight() * scale)));
			// The source is recycled only when a separate bitmap came back, so the bitmap that is
			// returned stays usable.
			if (scaled != bmp) {
				bmp.recycle();
			}
			bmp = scaled;
		}
		return bmp;
	}

	/**
	 * 缩放到指定宽高，总是返回新的图片
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return null;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap can return the same instance when the size already matches. Copying
		// keeps the result a distinct bitmap, so callers can recycle the source without losing it.
		if (scaled == bitmap) {
			scaled = bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), true);
		}
		return scaled;
	}

	/**
	 * 按宽度等比缩放
	 */
	public static Bitmap scaleBitmapW(Bitmap bitmap, int width) {
		if (bitmap == null || bitmap.getWidth() <= 0) {
			return null;
		}
		// Example: 200x300 scaled to width 100 gives a height of round(300*100/200)=150. The
		// height is never below 1.
		int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
		return scaleBitmap(bitmap, width, height);
	}

	/**
	 * 按高度等比缩放
	 */
	public static Bitmap scaleBitmapH(Bitmap bitmap, int height) {
		if (bitmap == null || bitmap.getHeight() <= 0) {
			return null;
		}
		int width = Math.max(1, Math.round((float) bitmap.getWidth() * height / bitmap.getHeight()));
		return scaleBitmap(bitmap, width, height);
	}
}
