/*
 * Bean for one row of the downloading table: task id, URL, bytes already downloaded and total
 * length.
 */
package com.elnoren.download.entity;

/**
 * 下载中文件的记录：已下载长度和总长度(chaoxingdownload.sqlite3 的 downloading 表)
 */
public class DownloadFileInfo {

	private String id;
	private String url;
	private long existLen;
	private long totalLen;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getExistLen() {
		return existLen;
	}

	public void setExistLen(long existLen) {
		this.existLen = existLen;
	}

	public long getTotalLen() {
		return totalLen;
	}

	public void setTotalLen(long totalLen) {
		this.totalLen = totalLen;
	}
}
