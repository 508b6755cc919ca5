/*
 * A plain holder for the data of one video (视频数据): author, cover, an id, insert time, keyword,
 * series id and video name. Every field is a String and is stored as given, with no checks. The
 * class is not Parcelable, so unlike the other holders it cannot be written to a Parcel directly.
 */
package com.gartetor.document;

/***
 * 视频数据
 *
 */
public class VideoChannelInfo {
	
	private String author;
	private String cover;
	private String dxid;
	/**
	 * Insert time is a String here, while the other holders use an int, so this class imposes no
	 * format and does no parsing.
	 */
	private String inserttime;
	private String keyword;
	private String seriesId;
	private String videoName;
	
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getDxid() {
		return dxid;
	}
	public void setDxid(String dxid) {
		this.dxid = dxid;
	}
	public String getInserttime() {
		return inserttime;
	}
	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getSeriesId() {
		return seriesId;
	}
	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	
}
