/*
 * Holds the cover, title and kind shared by BookInfo and SeriesBookInfo; it is Serializable so
 * these objects can be written whole by Java serialization, and its setters store values without
 * checks.
 */
package com.gartetor.bookstore.document;

import java.io.Serializable;

/**
 * 书城中一本书或一个系列的共同信息：封面、标题、类型(1 图书，2 系列)
 */
public class BaseBookInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bookCover;
	private String title;
	private int type;

	public String getBookCover() {
		return bookCover;
	}

	public void setBookCover(String bookCover) {
		this.bookCover = bookCover;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
