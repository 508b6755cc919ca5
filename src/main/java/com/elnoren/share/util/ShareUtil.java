/*
 * Encodes a bitmap as PNG bytes, optionally recycling it afterwards.
 */
package com.elnoren.share.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ShareUtil {

	/**
	 * 位图转为 PNG 字节（微信缩略图）
	 * @param needRecycle 转换后回收位图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens only after compress has written the bytes; callers passing true must
		// not use bmp afterwards.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
