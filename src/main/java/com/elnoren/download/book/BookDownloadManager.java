/*
 * Holds a static, process-wide map from URL to path request helper. put replaces any entry for the
 * same URL, and get and remove return null when none is stored.
 */
package com.elnoren.download.book;

import com.elnoren.pathserver.AsynPathRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class BookDownloadManager {
	
	private static Map<String, AsynPathRequestHelper> asynPathRequests = new HashMap<String, AsynPathRequestHelper>();
	
	public static void put(String url, AsynPathRequestHelper pathRequtest) {
		asynPathRequests.put(url, pathRequtest);
	}
	
	public static AsynPathRequestHelper get(String url) {
		return asynPathRequests.get(url);
	}
	
	public static boolean contains(String url) {
		return asynPathRequests.containsKey(url);
	}
	
	public static AsynPathRequestHelper remove(String url) {
		return asynPathRequests.remove(url);
	}
}
