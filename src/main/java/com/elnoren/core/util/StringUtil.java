/*
 * String helpers that accept null: parseInt then gives 0, format gives null and split gives an
 * empty array.
 */
package com.elnoren.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 按 String.format 的格式填入参数
	 */
	public static String format(String format, Object... args) {
		if (format == null) {
			return null;
		}
		return String.format(format, args);
	}

	/**
	 * 转为整数，不是数字时返回 0
	 */
	public static int parseInt(String str) {
		if (str == null) {
			return 0;
		}
		try {
			// Surrounding spaces are trimmed, so " 42 " gives 42; "4.2" or a value beyond int
			// range throws and gives 0.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 按分隔串(非正则)拆分
	 */
	public static String[] split(String str, String separator) {
		if (str == null) {
			return new String[0];
		}
		if (isEmpty(separator)) {
			return new String[] { str };
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		// Matches the separator literally and keeps empty pieces: "a,,b," with "," gives a, empty,
		// b, empty, while String.split would drop the trailing empty piece.
		while ((index = str.indexOf(separator, start)) >= 0) {
			parts.add(str.substring(start, index));
			start = index + separator.length();
		}
		parts.add(str.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}
