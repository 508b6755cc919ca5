/*
 * Checks whether a string starts with http, contains "://", and has a host part longer than three
 * characters that contains a dot.
 */
package com.gartetor.util;

public class StringHelper {

	private static int BUFFER_SIZE = 4 * 1024;

	/**
	 * 判断字符串是否是预期的 URL 格式
	 */
	public static boolean isValidateUrl(String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith("http") || url.startsWith("https")) {
			if (url.indexOf("://") != -1) {
				String str = null;
				if (url.startsWith("https")) {
					str = url.substring(url.indexOf("://") + 3);
				} else {
					str = url.substring(url.indexOf("://") + 3);
				}
				int i = str.indexOf("/");
				if (i > 0) {
					str = str.substring(0, i);
				}
				if (str.length() > 3 && str.indexOf(".") >= 0) {
					return true;
				}
			}
		}
		return false;
	}

}
