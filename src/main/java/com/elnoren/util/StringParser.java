/*
 * Splits a key=value string on runs of '&', ';', CR or LF into a map with lowercased keys. Lookups
 * are case-insensitive, and each parse replaces the previous result.
 */
package com.elnoren.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析参数串，如证书参数 "ver=1&un=张三&type=3&unit=1"(也接受 ';' 或换行分隔)
 */
public class StringParser {

	private Map<String, String> mParams = new HashMap<String, String>();

	public void parser(String str) {
		// Clearing first stops keys from an earlier parse from surviving; a null input leaves the
		// map empty.
		mParams.clear();
		if (str == null) {
			return;
		}
		// Runs of separators collapse, so "a=1&&b=2;\n" yields two pairs.
		String[] pairs = str.split("[&;\\r\\n]+");
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			// Pieces with no '=' or an empty key, such as "=x", are skipped. The split is at the
			// first '=', so "k=a=b" gives the value "a=b", and a repeated key keeps its last
			// value.
			if (eq > 0) {
				mParams.put(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1).trim());
			}
		}
	}

	/** 参数值，没有时为 null */
	public String getParameter(String key) {
		return key == null ? null : mParams.get(key.toLowerCase());
	}
}
