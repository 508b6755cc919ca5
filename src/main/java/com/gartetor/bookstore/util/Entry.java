/*
 * Mutable record of one parsed OPDS entry. Its text fields are package-private so other classes in
 * this package can fill them directly. They start as empty strings, so the getters return ""
 * rather than null until set.
 */
package com.gartetor.bookstore.util;

import java.util.ArrayList;
import java.util.List;

/**
 * OPDS(Atom)中的一个entry：书或目录
 */
public class Entry {

	String title = "";
	String autorname = "";
	String content = "";
	String issued = "";
	String publisher = "";
	List<Link> realateUrl = new ArrayList<Link>();

	private Link link;
	private Link bookcover;

	/** 书的下载编号，有值时列表显示下载按钮 */
	public String ssid;
	/** 0 未下载，1 正在加入下载 */
	public int state;

	public Link getLink() {
		return link;
	}

	public void setLink(Link link) {
		this.link = link;
	}

	public Link getBookcover() {
		return bookcover;
	}

	public void setBookcover(Link bookcover) {
		this.bookcover = bookcover;
	}

	public String getTitle() {
		return title;
	}

	public String getAutorname() {
		return autorname;
	}

	public String getContent() {
		return content;
	}
}
