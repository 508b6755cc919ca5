/*
 * Thin wrappers over Android's Log. One-argument forms use the shared tag, two-argument forms take
 * the caller's tag, and assertNull throws when a required object is null.
 */
package com.gartetor.util;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
	private static final String TAG = "gartetor";

	public static void i(String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * 断言对象不为空，为空时抛出异常并给出提示
	 */
	public static void assertNull(String msg, Object obj) {
		if (obj == null) {
			Log.e(TAG, msg);
			throw new IllegalStateException(msg);
		}
	}
}
