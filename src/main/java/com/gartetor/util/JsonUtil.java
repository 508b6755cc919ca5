/*
 * Null-or-empty checks for org.json values: a JSONObject is empty only when null, a JSONArray when
 * null or of length zero, and isAllEmpty is true when every array passed, or none at all, is
 * empty.
 */
package com.gartetor.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
	public static boolean isEmpty(JSONObject jo) {
		boolean result = false;
		if (jo == null) {
			result = true;
		}
		return result;
	}

	public static boolean isEmpty(JSONArray ja) {
		boolean result = false;
		if (ja == null) {
			result = true;
		}
		if (ja != null && ja.length() == 0) {
			result = true;
		}
		return result;
	}
	public static boolean isAllEmpty(JSONArray...jas) {
		boolean result = true;
		for(JSONArray ja: jas){
			if(!isEmpty(ja)){
				result = false;
				break;
			}
		}
		return result;
	}
}
