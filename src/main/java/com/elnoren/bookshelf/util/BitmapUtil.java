/*
 * Decodes image bytes into a Bitmap and writes a Bitmap to disk as a JPEG. Failures are reported
 * by returning null or false instead of being thrown.
 */
package com.elnoren.bookshelf.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 书架用的图片工具：字节数组解码、存 jpg
 */
public class BitmapUtil {

	public static Bitmap decodeBitmapByArray(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把图片存为 dir/fileName 的 jpg 文件
	 */
	public static boolean saveBitmap2jpg(File dir, String fileName, Bitmap bitmap) {
		if (dir == null || fileName == null || bitmap == null) {
			return false;
		}
		if (!dir.exists()) {
			// The result of mkdirs is not checked; if the folder cannot be made, opening the
			// stream fails and the method returns false.
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			// Quality 90 on the 0–100 scale; the return value is whatever compress reports.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
