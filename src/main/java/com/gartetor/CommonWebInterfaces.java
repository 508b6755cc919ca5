package com.gartetor;

/**
 * 图书详情接口返回的下载/阅读地址前缀：去掉前缀后即为真正的地址
 */
public class CommonWebInterfaces {
	/** epuburl 的前缀 */
	public static final String PROTOCOL_BOOK_DOWNLOAD_URL = "bookdownload://";
	/** downurl 的前缀 */
	public static final String PROTOCOL_BOOK_READ_URL = "bookread://";
}
