/*
 * MD5 helpers. They produce a 32-character lowercase hex digest, its middle 16 characters, and a
 * non-negative int ssid taken from the first four digest bytes of a URL.
 */
package com.elnoren.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具
 */
public class Md5Util {

	/**
	 * Encoding as UTF-8 gives the same digest on any device charset. MD5 and UTF-8 are required on
	 * every Java platform, so both catches only rethrow as unchecked exceptions.
	 */
	private static byte[] md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return md.digest(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 32 位小写 md5
	 */
	public static String strToMd5_32(String str) {
		if (str == null) {
			return null;
		}
		byte[] digest = md5(str);
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// OR-ing in 0x100 always yields three hex digits, and the first is dropped. For
			// example, byte 0x0a becomes 0x10a, then "10a", then "0a", which keeps the leading
			// zero.
			sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
		}
		return sb.toString();
	}

	/**
	 * 16 位 md5 (32 位的第 9 到 24 位)
	 */
	public static String strToMd5(String str) {
		String md5 = strToMd5_32(str);
		// Characters 8 to 23 of the 32-character form; a null input stays null.
		return md5 == null ? null : md5.substring(8, 24);
	}

	/**
	 * 由 url 生成一个正整数的 ssid
	 */
	public static int buildSsidByUrl(String url) {
		// A null url is hashed exactly as an empty string would be.
		byte[] digest = md5(url == null ? "" : url);
		// The first four digest bytes are read big-endian. Masking clears the sign bit, so bytes
		// 80 00 00 01 give -2147483647 before the mask and 1 after it.
		int id = ((digest[0] & 0xff) << 24) | ((digest[1] & 0xff) << 16) | ((digest[2] & 0xff) << 8) | (digest[3] & 0xff);
		return id & 0x7fffffff;
	}

	/**
	 * 由封面 url 和下载 url 一起生成 ssid
	 */
	public static int buildSsidByUrl(String coverUrl, String url) {
		// The two strings are joined with no separator, so ("a","bc") and ("ab","c") give the same
		// ssid.
		return buildSsidByUrl((coverUrl == null ? "" : coverUrl) + (url == null ? "" : url));
	}
}
