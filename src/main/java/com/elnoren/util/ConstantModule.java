/*
 * Process-wide settings held in mutable static fields for all modules. Fields are null or false
 * until the application's static initialiser assigns them, so any code that reads one must run
 * after that. Nothing here validates or synchronises the values.
 */
package com.elnoren.util;

import android.net.Uri;

import java.io.File;

/**
 * 全局配置参数，由各应用的Application静态块赋值
 */
public class ConstantModule {

	/** 应用包名 */
	public static String packageName;

	/** 数据提供者authority */
	public static String provider_package_name;

	/** 应用主目录(相对于SD卡) */
	public static String subFolderRelativePath;
	/** 应用主目录 */
	public static File homeFolder;
	/** 用户目录 */
	public static String USER_ROOT_DIR;

	/**
	 * Set by the application; read elsewhere wherever a user agent string is needed.
	 */
	public static String USER_AGENT;
	public static String SS_VER;

	/** 登录用户名、密码(书馆藏下载用) */
	public static String LoginName;
	public static String LoginPw;

	// 各模块入口Action
	public static String ReaderExAction;
	/**
	 * Intent actions for starting each module; for example, the upload service is reached through
	 * BookUploadManagerAction.
	 */
	public static String PathRequestActivityAction;
	public static String BookShelfAction;
	public static String HttpServerAction;
	public static String BookDownloadManagerAction;
	public static String BookUploadManagerAction;
	public static String HostActivityAction;
	public static String RSSDownloadServiceAction;

	// 书籍、书架数据Uri
	public static Uri BooksProviderModel_ALL_BOOKS_URI;
	/**
	 * Content Uris for the book and shelf data; they stay null until the application assigns them.
	 */
	public static Uri BooksProviderModel_BOOK_BY_ID_URI;
	public static Uri BooksProviderModel_BOOK_BY_PATH_URI;
	public static Uri BooksProviderModel_BOOK_BY_MD5_URI;
	public static Uri ShlefProviderModel_ALL_BOOKS_URI_S;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI_S;
	public static Uri ShlefProviderModel_ALL_BOOKS_URI;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI;

	/** 下载失败是否自动重试 */
	public static boolean isAutoRetryDownload;
	/** 是否显示书馆藏注册 */
	public static boolean isReisterShuCangShow;
	/** 所有用户共用一个数据库 */
	public static boolean oneUserDb;
	/** 是否使用百度统计模块 */
	public static boolean isUseBaiduModule;
}
