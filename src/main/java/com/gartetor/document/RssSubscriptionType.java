/*
 * Maps integer subscription type codes to short string keys and back again. Codes 0 to 17 are
 * positions in the types array, and any other code is looked up in TYPE_MAPS, which starts with
 * the custom codes 101 and 102. getTypeStr goes from a code to a key, and getType goes from a key
 * to a code by searching the array first and then the map.
 */
package com.gartetor.document;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RssSubscriptionType {
	public static final int TYPE_LOCAL_APP = 0;
	public static final int TYPE_JOUR = 1;
	public static final int TYPE_NP = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_AUDIO = 4;
	public static final int TYPE_RSS = 5;
	public static final int TYPE_FZBOOK = 6;
	public static final int TYPE_DXBOOK = 7;
	public static final int TYPE_SEARCH = 8;
	public static final int TYPE_OPDS = 9;
	public static final int TYPE_WEBAPP = 10;
	public static final int TYPE_MYBOOK = 11;
	public static final int TYPE_MYJOUR = 12;
	public static final int TYPE_MYNP = 13;
	public static final int TYPE_ERYA = 14;
	public static final int TYPE_APP = 15;
	public static final int TYPE_SRSS = 16;
	public static final int TYPE_URSS = 17;
	public static final int TYPE_CUS_ZHONGSHAN_HDGG = 101;
	public static final int TYPE_CUS_ZHONGSHAN_XLJZ = 102;

	/**
	 * The position of each key must equal its TYPE_ constant, so types[12] is "myJour" for
	 * TYPE_MYJOUR; inserting a key in the middle would shift every code after it.
	 */
	private static final String[] types = { "localapp", "jour", "np", "video",
			"audio", "rss", "fzbook", "dxbook", "search", "opds", "webapp",
			"mybook", "myJour", "mynp", "erya", "app", "srss", "urss" };

	/**
	 * Codes outside 0 to 17 go here. The map is public and mutable, so entries put here at runtime
	 * are resolved by both lookup methods.
	 */
	public static final Map<Integer, String> TYPE_MAPS = new HashMap<Integer, String>();
	static {
		TYPE_MAPS.put(TYPE_CUS_ZHONGSHAN_HDGG, "hdgg");
		TYPE_MAPS.put(TYPE_CUS_ZHONGSHAN_XLJZ, "xljz");
	}

	/**
	 * For example, 5 gives "rss" from the array, 101 gives "hdgg" from the map, and an unmapped
	 * code such as 50 or -1 gives null.
	 */
	public static String getTypeStr(int type) {
		String result = null;
		if (type >= 0 && type < types.length) {
			result = types[type];
		} else {
			result = TYPE_MAPS.get(type);
		}
		return result;
	}

	/**
	 * Null or empty input returns TYPE_LOCAL_APP (0), and so does any unmatched string, so a
	 * result of 0 cannot be told apart from "localapp". Matching is case-sensitive, so "myjour"
	 * returns 0 instead of 12.
	 */
	public static int getType(String typeStr) {
		int type = TYPE_LOCAL_APP;
		if (typeStr == null || typeStr.equals("")) {
			return type;
		}
		for (int i = 0; i < types.length; i++) {
			if (typeStr.equals(types[i])) {
				type = i;
				return type;
			}
		}

		// The map is searched only after the array has no match; for example, "xljz" returns 102.
		Set<Map.Entry<Integer, String>> typeSet = TYPE_MAPS.entrySet();
		for (Iterator<Map.Entry<Integer, String>> it = typeSet.iterator(); it
				.hasNext();) {
			Map.Entry<Integer, String> entry = it.next();
			if (typeStr.equals(entry.getValue())) {
				type = entry.getKey();
				return type;
			}
		}
		return type;
	}
}
