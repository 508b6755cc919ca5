package com.elnoren.pathserver;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 路径服务器对 book:// 协议的应答：书籍信息、下载地址、在线阅读地址和认证信息，出错时为错误码和错误信息
 */
public class PathResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 页类型 -> 该类型的页数 */
	public HashMap<Integer, Integer> pageInfo = new HashMap<Integer, Integer>();

	/**
	 * Package-private like the other reply fields, so only code in com.elnoren.pathserver fills
	 * them, and the getters are the only way to read them from outside.
	 */
	String ssid;
	String bookName;
	String mediaType;
	String pdzUrl;
	String bookUrl;
	int errorCode;
	String errorMsg;
	int pages;
	int startPage;
	String bookAuth;
	String serverAuth;
	String userAccount;
	String ssRand;
	String ssct;

	public String getSSId() {
		return ssid;
	}

	public String getBookName() {
		return bookName;
	}

	/** book/epubpdg、book/pdfpdg 等 */
	public String getMediaType() {
		return mediaType;
	}

	public String getPdzUrl() {
		return pdzUrl;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	/** 0 成功，300 地址过期，其他为错误 */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public int getPages() {
		return pages;
	}

	public int getStartPage() {
		return startPage;
	}

	public String getBookAuth() {
		return bookAuth;
	}

	public String getServerAuth() {
		return serverAuth;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public String getSSRand() {
		return ssRand;
	}

	public String getSSCT() {
		return ssct;
	}
}
