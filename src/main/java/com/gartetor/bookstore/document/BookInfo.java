/*
 * Extends the shared book fields with author, path, issue, summary, category and download state.
 * getObjectByJson builds an instance from a share-link JSON string; otherwise the fields are set
 * one by one through setters.
 */
package com.gartetor.bookstore.document;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书城图书
 */
public class BookInfo extends BaseBookInfo {

	private static final long serialVersionUID = 1L;

	private String author;
	private String bookPath;
	private String issued;
	private String dxid;
	private String summary;
	private String category;
	private String ssnum;
	/** 0 未下载，1 正在取下载地址 */
	private int state;
	private int bookType;

	/**
	 * 由分享链接中的json得到图书，json不对时返回null
	 */
	public static BookInfo getObjectByJson(String json) {
		// Null input and malformed JSON both yield null, so callers need only one null check.
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(json);
			BookInfo bookInfo = new BookInfo();
			// The type is always 1 here, marking the result as a single book rather than a series.
			bookInfo.setType(1);
			// optString gives an empty string for a missing key, so absent fields become "" rather
			// than null; ssnum, state and bookType are not read and keep their defaults (null, 0,
			// 0).
			bookInfo.setAuthor(jo.optString("author"));
			bookInfo.setBookCover(jo.optString("bookCover"));
			bookInfo.setBookPath(jo.optString("bookPath"));
			bookInfo.setCategory(jo.optString("category"));
			bookInfo.setDxid(jo.optString("dxid"));
			bookInfo.setIssued(jo.optString("issued"));
			bookInfo.setSummary(jo.optString("summary"));
			bookInfo.setTitle(jo.optString("title"));
			return bookInfo;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public String getIssued() {
		return issued;
	}

	public void setIssued(String issued) {
		this.issued = issued;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}
}
