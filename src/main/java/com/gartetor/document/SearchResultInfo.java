/*
 * Holds one search hit (book, journal article or newspaper) and is Parcelable so it can be passed
 * between components. All 20 string fields are written as one string array in a fixed order,
 * followed by hasFirst as an int and insertTime. CREATOR reads them back by array position, so the
 * index list in createFromParcel must follow the writer's array exactly; adding or moving a field
 * means changing both places. Accessors are plain; url, pages, imgLink, hasFirst and insertTime
 * have setters only, and pagenum can only be read or set through the parcel.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 检索结果：图书、期刊文章、报纸等的一条记录
 */
public class SearchResultInfo implements Parcelable {

	private String title;
	private String author;
	private String isbn;
	/**
	 * dxid and ssnum are ids carried with the search result.
	 */
	private String dxid;
	private String ssnum;
	private String coverUrl;
	private String pdfUrl;
	private String readUrl;
	private String url;
	private String year;
	private String publisher;
	private String pages;
	private String introduce;
	private String detailUrl;
	private String kname;
	private String from;
	private String imgLink;
	private String qiHao;
	private String content;
	private String pagenum;
	/**
	 * Parceled as 1 for true and 0 for false.
	 */
	private boolean hasFirst;
	private int insertTime;

	public SearchResultInfo() {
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

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public String getReadUrl() {
		return readUrl;
	}

	public void setReadUrl(String readUrl) {
		this.readUrl = readUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getKname() {
		return kname;
	}

	public void setKname(String kname) {
		this.kname = kname;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}

	public String getQiHao() {
		return qiHao;
	}

	public void setQiHao(String qiHao) {
		this.qiHao = qiHao;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPagenum() {
		return pagenum;
	}

	public void setHasFirst(boolean hasFirst) {
		this.hasFirst = hasFirst;
	}

	public void setInsertTime(int insertTime) {
		this.insertTime = insertTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A single array keeps all the strings in one ordered block; null entries are allowed and
		// come back as null.
		dest.writeStringArray(new String[] { title, author, isbn, dxid, ssnum, coverUrl, pdfUrl, readUrl, url,
				year, publisher, pages, introduce, detailUrl, kname, from, imgLink, qiHao, content, pagenum });
		// Booleans are written as ints: 1 for true, 0 for false.
		dest.writeInt(hasFirst ? 1 : 0);
		dest.writeInt(insertTime);
	}

	public static final Parcelable.Creator<SearchResultInfo> CREATOR = new Parcelable.Creator<SearchResultInfo>() {
		@Override
		public SearchResultInfo createFromParcel(Parcel source) {
			SearchResultInfo info = new SearchResultInfo();
			// Index i must match position i in writeToParcel's array: for example, s[8] is url
			// because url is ninth there.
			String[] s = source.createStringArray();
			info.title = s[0];
			info.author = s[1];
			info.isbn = s[2];
			info.dxid = s[3];
			info.ssnum = s[4];
			info.coverUrl = s[5];
			info.pdfUrl = s[6];
			info.readUrl = s[7];
			info.url = s[8];
			info.year = s[9];
			info.publisher = s[10];
			info.pages = s[11];
			info.introduce = s[12];
			info.detailUrl = s[13];
			info.kname = s[14];
			info.from = s[15];
			info.imgLink = s[16];
			info.qiHao = s[17];
			info.content = s[18];
			info.pagenum = s[19];
			// Read after the string array, in the order they were written; only the value 1
			// restores true.
			info.hasFirst = source.readInt() == 1;
			info.insertTime = source.readInt();
			return info;
		}

		@Override
		public SearchResultInfo[] newArray(int size) {
			return new SearchResultInfo[size];
		}
	};
}
