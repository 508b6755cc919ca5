/*
 * Stores small app settings in one private SharedPreferences file: subscription and favorite
 * version numbers, an app version the user chose to ignore, a style choice, and two one-time flags
 * for cover migrations. Every method opens the same file by name, so a value written by one call
 * is visible to the next from any Context of the app. Each getter returns a fixed default until
 * its save counterpart has run. Each save uses commit(), which writes before returning and so
 * briefly blocks the caller.
 */
package com.gartetor.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartetor.document.MyStyle;

public class RssSharedData {

	/**
	 * Every getter and setter passes this name to getSharedPreferences; renaming it would start a
	 * new empty file, and every getter would fall back to its default.
	 */
	private static final String FILENAME = "rss_shared_data";
	private static final String HELPER_ADD = "helper_add";
	private static final String HELPER_EDIT_ITEM = "helper_edit_item";
	private static final String HELPER_SLIDE_CHANGE_PAGE = "helper_slide_change_page";
	private static final String HELPER_BACK_HOME = "helper_back_home";
	/**
	 * The stored key is this string value, not the constant name; changing it makes values saved
	 * earlier unreachable.
	 */
	private static final String HELPER_LEFT_RIGHT_CHANGE_PAGE = "heler_left_right_change_page";
	private static final String SUBSCRIPTION_VERSION = "subscription_version";
	private static final String FAVORITE_VERSION = "favorite_version";
	private static final String IGNORE_VERSION_CODE = "ignore_version_code";
	private static final String IGNORE_VERSION_NAME = "ignore_version_name";
	private static final String MY_STYLE = "my_style";
	private static final String MY_SITE_COVER_MOVED = "my_site_cover_moved";
	private static final String OPDS_COVER_MOVED = "opds_cover_moved";
	
	
	/**
	 * A later getSubscriptionVersionCode returns this value; before any save it returns 0.
	 */
	public static void saveSubscriptionVersion(Context con, long version){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putLong(SUBSCRIPTION_VERSION, version).commit();
	}
	
	public static long getSubscriptionVersionCode(Context con){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		return sp.getLong(SUBSCRIPTION_VERSION, 0);
	}
	
	public static void saveFavoriteVersion(Context con, long version){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putLong(FAVORITE_VERSION, version).commit();
	}
	
	public static long getFavoriteVersion(Context con){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		return sp.getLong(FAVORITE_VERSION, 0);
	}
	
	public static void saveIgnoreVersionCode(Context con, int version){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putInt(IGNORE_VERSION_CODE, version).commit();
	}
	
	public static int getIgnoreVersionCode(Context con){
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		return sp.getInt(IGNORE_VERSION_CODE, 0);
	}
	
	public static void saveIgnoreVersionName(Context con, String versionName) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putString(IGNORE_VERSION_NAME, versionName).commit();
	}
	
	public static String getIgnoreVersionName(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		return sp.getString(IGNORE_VERSION_NAME, "");
	}
	
	public static void saveMyStyle(Context context, int style) {
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putInt(MY_STYLE, style).commit();
	}
	
	public static int getMyStyle(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// Falls back to MyStyle.DEFAULT_STYLE when no style has ever been saved.
		return sp.getInt(MY_STYLE, MyStyle.DEFAULT_STYLE);
	}
	
	/**
	 * One-way flag: this file only ever writes true, so once set, isSiteCoversMoveToNewFolder
	 * keeps returning true.
	 */
	public static void saveSiteCoversMoveToNewFolder(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(MY_SITE_COVER_MOVED, true).commit();
	}
	
	public static boolean isSiteCoversMoveToNewFolder(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		return sp.getBoolean(MY_SITE_COVER_MOVED, false);
	}
	
	public static void saveOpdsCoverToBookFolder(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(OPDS_COVER_MOVED, true).commit();
	}
	
	/**
	 * Returns false until saveOpdsCoverToBookFolder has run once.
	 */
	public static boolean isOpdsCoverToBookFolder(Context con) {
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		return sp.getBoolean(OPDS_COVER_MOVED, false);
	}
}
