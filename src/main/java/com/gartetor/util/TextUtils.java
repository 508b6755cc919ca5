/*
 * Null-tolerant empty and blank checks, plus a URL encoder that percent-encodes only characters
 * outside printable ASCII.
 */
package com.gartetor.util;

import java.io.UnsupportedEncodingException;

public class TextUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 为空或只有空白字符
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 把 url 中的非 ASCII 字符和空格按 UTF-8 编码成 %XX，其余字符不变
	 */
	public static String encodeUrl(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < url.length(); i++) {
				char c = url.charAt(i);
				// Printable ASCII from 0x21 to 0x7e passes through unchanged; space, control
				// characters and anything non-ASCII are encoded, so "中" becomes "%E4%B8%AD".
				if (c > 0x20 && c < 0x7f) {
					sb.append(c);
				} else {
					int end = i + 1;
					// A surrogate pair is encoded as one code point so that its four UTF-8 bytes
					// stay valid; i then skips the low half.
					if (Character.isHighSurrogate(c) && end < url.length()) {
						end++;
					}
					byte[] bytes = url.substring(i, end).getBytes("UTF-8");
					for (byte b : bytes) {
						// Masking with 0xff keeps negative bytes from printing as sign-extended
						// hex.
						sb.append('%').append(String.format("%02X", b & 0xff));
					}
					i = end - 1;
				}
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return sb.toString();
	}
}
