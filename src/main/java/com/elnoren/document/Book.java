/*
 * Carries one book's metadata between the book, shelf and recent tables and the rest of the app,
 * with public fields and some accessors. getBookType maps a file extension to its index in exts.
 * toNameValuePairs turns four fields into name-value pairs. Equality and hash code depend only on
 * ssid.
 */
package com.elnoren.document;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍信息：t_books、t_shelf、t_recent 中的一本书
 */
public class Book implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 书籍文件扩展名，下标即 bookType：0 pdz，1 epub，2 pdf，3 pdg，4 txt，5 pdzx */
	public static final String[] exts = { ".pdz", ".epub", ".pdf", ".pdg", ".txt", ".pdzx" };

	public String ssid;
	public int bookType;
	public String bookPath;
	public String title;
	public String author;
	public String subject;
	public String publisher;
	public String publishdate;
	public int pageNum;
	public int startPage;
	public int pageNo;
	public int pageType;
	public String cover;
	public byte[] coverData;
	/** 1 下载完成，0 下载中，2 暂停或出错 */
	public int completed;
	public String bookProtocol;
	public String pdzUrl;
	public int fromType;
	public String extInfo;
	public String md5;
	public int book_source;
	public String classify;
	public int orderBy;
	public long insertTime;
	public long updateTime;

	/**
	 * 根据扩展名(如 ".epub"，也可不带点)得到书籍类型，不支持时返回 -1
	 */
	public static int getBookType(String ext) {
		if (ext == null) {
			return -1;
		}
		// Normalizes before matching: " EPUB " becomes ".epub" and gives 1, "txt" becomes ".txt"
		// and gives 4, and "doc" gives -1.
		String e = ext.trim().toLowerCase();
		if (!e.startsWith(".")) {
			e = "." + e;
		}
		for (int i = 0; i < exts.length; i++) {
			if (exts[i].equals(e)) {
				return i;
			}
		}
		return -1;
	}

	/** 统计用的书籍参数 */
	public List<NameValuePair> toNameValuePairs() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Null fields are sent as empty strings, and bookType as its decimal text.
		params.add(new BasicNameValuePair("ssid", ssid == null ? "" : ssid));
		params.add(new BasicNameValuePair("title", title == null ? "" : title));
		params.add(new BasicNameValuePair("author", author == null ? "" : author));
		params.add(new BasicNameValuePair("bookType", String.valueOf(bookType)));
		return params;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/** 书籍简介(取主题) */
	public String getDescription() {
		// Returns subject; there is no separate description field.
		return subject;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public String getBookProtocol() {
		return bookProtocol;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal ssids give equal hashes, and every book with a null ssid
		// hashes to 0.
		return ssid == null ? 0 : ssid.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Book)) {
			return false;
		}
		Book other = (Book) o;
		// Two books are equal when their ssids match, whatever their other fields, and two null
		// ssids count as equal.
		return ssid == null ? other.ssid == null : ssid.equals(other.ssid);
	}
}
