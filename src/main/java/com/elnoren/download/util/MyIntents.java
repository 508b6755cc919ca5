package com.elnoren.download.util;

/**
 * 下载模块的广播
 */
public class MyIntents {

	/** 封面下载完成，extra "id" 为书籍ssid */
	public static final String ACTION_COVER_FINISHED = "com.elnoren.download.ACTION_COVER_FINISHED";
}
