package com.elnoren.document;

/**
 * 版本信息：本地版本与服务器最新版本
 */
public class Global {

	/** 本地版本号 */
	public static int localVersion = 0;
	/** 本地版本名 */
	public static String localVerName = "";
	/** 服务器版本号 */
	public static int serverVersion = 0;

	/** 服务器最新版本名，如 6.2.6 */
	public static String verName = "";
	/** 更新说明 */
	public static String updateInfo = "";
	/** 新版本下载地址 */
	public static String downloadUrl = "";
}
