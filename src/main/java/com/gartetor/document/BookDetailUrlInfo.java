/*
 * Serializable holder for the links on a book detail page: holdings, online reading, download,
 * EPUB, preview, other holdings, digest, reviews, purchase recommendation and error page.
 */
package com.gartetor.document;

import java.io.Serializable;

/**
 * 图书详细信息页的各种链接：馆藏、阅读、下载、试读、文摘、书评、荐购、错误页
 */
public class BookDetailUrlInfo implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String gcurl;
	private String readurl;
	private String downurl;
	private String epuburl;
	/**
	 * This field and the four after it have setters only; nothing in this class reads them back.
	 */
	private String firsturl;
	private String othergcurl;
	private String wenzhaiurl;
	private String commenturl;
	private String recommendBuyUrl;
	/**
	 * Link to the error page, which can be read and set.
	 */
	private String errorurl;

	public String getGcurl() {
		return gcurl;
	}

	public void setGcurl(String gcurl) {
		this.gcurl = gcurl;
	}

	public String getReadurl() {
		return readurl;
	}

	public void setReadurl(String readurl) {
		this.readurl = readurl;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public String getEpuburl() {
		return epuburl;
	}

	public void setEpuburl(String epuburl) {
		this.epuburl = epuburl;
	}

	public void setFirsturl(String firsturl) {
		this.firsturl = firsturl;
	}

	public void setOthergcurl(String othergcurl) {
		this.othergcurl = othergcurl;
	}

	public void setWenzhaiurl(String wenzhaiurl) {
		this.wenzhaiurl = wenzhaiurl;
	}

	public void setCommenturl(String commenturl) {
		this.commenturl = commenturl;
	}

	public void setRecommendBuyUrl(String recommendBuyUrl) {
		this.recommendBuyUrl = recommendBuyUrl;
	}

	public String getErrorurl() {
		return errorurl;
	}

	public void setErrorurl(String errorurl) {
		this.errorurl = errorurl;
	}
}
