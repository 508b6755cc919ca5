/*
 * Plain getter and setter bean for one entry in a resource channel. Every field is a String and
 * stays null until its setter is called; no getter substitutes a default. Which fields are filled
 * depends on the kind of item the entry describes, since books, journals and newspapers share the
 * one class.
 */
package com.gartetor.scholarship.document;

/**
 * 资源频道中的一项：热门图书（期刊、报纸同用）
 */
public class BookInfo {

	private String title;
	private String author;
	private String isbn;
	/**
	 * Kept as a String rather than a number, so it is passed on exactly as the server wrote it.
	 */
	private String dxid;
	private String imgLink;
	private String ssnum;
	private String href;
	private String issn;
	private String period;
	private String magid;
	private String npid;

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

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getMagid() {
		return magid;
	}

	public void setMagid(String magid) {
		this.magid = magid;
	}

	public String getNpid() {
		return npid;
	}

	public void setNpid(String npid) {
		this.npid = npid;
	}
}
