/*
 * Holds the page link, title and text that the share panel sends; the panel reads url, subject and
 * content as the first, second and fourth sendWebPage arguments.
 */
package com.elnoren.share.document;

/**
 * 要分享的内容
 */
public class ShareBean {

	/** 5 网页 */
	private int type;
	private String url;
	private String subject;
	private String content;

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
