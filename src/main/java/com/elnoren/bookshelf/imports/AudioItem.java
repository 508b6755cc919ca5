/*
 * Serializable holder for one audio file's details; id, album, size and name can only be set,
 * while title, arrtist and url also have getters.
 */
package com.elnoren.bookshelf.imports;

import java.io.Serializable;

/**
 * 本地音频文件的信息(来自媒体库)
 */
public class AudioItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String arrtist;
	private String album;
	private String url;
	private long size;
	private String name;

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArrtist() {
		return arrtist;
	}

	public void setArrtist(String arrtist) {
		this.arrtist = arrtist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setName(String name) {
		this.name = name;
	}
}
