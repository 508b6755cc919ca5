/*
 * Serializable holder for one audio album's id, name, category id, author and episode count, with
 * a getter and setter per field and no logic. Being Serializable lets it travel in an Intent extra
 * or Bundle, and the fixed serialVersionUID keeps serialized copies readable while the fields stay
 * compatible.
 */
package com.elnoren.video.document;

import java.io.Serializable;

/**
 * 音频专辑(有声读物)
 */
public class AudioChannelInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String dxid;// 专辑id
	private String name;// 专辑名称
	private String cataid;// 分类id
	private String author;// 作者/播音
	private int itemCount;// 集数

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCataid() {
		return cataid;
	}

	public void setCataid(String cataid) {
		this.cataid = cataid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
}
