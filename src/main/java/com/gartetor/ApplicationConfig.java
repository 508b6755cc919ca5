/*
 * Holds app-wide settings as public static fields with no methods, so any class can read or
 * overwrite them at run time.
 */
package com.gartetor;

public class ApplicationConfig {
	/**
	 * These action strings have no initializer and stay null until some code assigns them.
	 */
	public static String LoginAction;
	public static String notifyDataAction;
	public static String SelectSchoolAction;
	public static String loginInfoActivityAction;
	public static String loadNextPageAction;
	@Deprecated
	public static String SelectSchoolOrLogin;
	public static boolean isUpdateVersion;//提示升级
	/**
	 * Starts true, unlike the flag above, which defaults to false.
	 */
	public static boolean isUpdateVersionInGartetor = true;//提示升级

	public static boolean isAreaLibrary;

	/**
	 * These switches keep the defaults given here unless reassigned.
	 */
	public static boolean isVisibleBookStore = true;
	public static boolean isVisibleHomeButton = false;
	public static boolean isVisibleAbout = true;
	public static boolean isVisibleContactUsWeibo = true;
	public static boolean isVisibleContactUsEmail = true;
	public static boolean isVisibleContactUsAddress = false;

	public static boolean isShowLibrarySearch = true;
	public static boolean isVisibleSelectStyle = true;
	public static boolean isShowOpenCourse = true;
	/**
	 * Starts at 1; nothing here limits its range.
	 */
	public static int webAppStartOrder = 1;
	public static boolean isShowTittleVideo = false;

	public static boolean isShowNewsNavigationActivity = false;

	public static boolean isShowSchoolsNearBy = true;

	public static boolean isShowVideoSearch=false;

}
