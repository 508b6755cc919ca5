/*
 * Global mutable product settings held in static fields; homeAction, homeBroadcastAction and
 * resourceAction stay null until something assigns them.
 */
package com.gartetor.util;

public class ProductConfig {
	public static int productId = 1;
	public static String clientType = "";
	public static String version = "";
	public static int unitId = -1;
	public static String searchAction = "com.gartetor.search";
	public static String homeAction;
	public static String homeBroadcastAction;
	public static String resourceAction;
	
}
