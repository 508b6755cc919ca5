/*
 * Serializable pair of a video category id and its display name.
 */
package com.elnoren.video.database;

import java.io.Serializable;

/**
 * 视频分类(video_category 表的一行)
 */
public class SSVideoCategoryBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The id is held as a String.
	 */
	private String strCateId;
	private String strCateName;

	public String getStrCateId() {
		return strCateId;
	}

	public void setStrCateId(String strCateId) {
		this.strCateId = strCateId;
	}

	public String getStrCateName() {
		return strCateName;
	}

	public void setStrCateName(String strCateName) {
		this.strCateName = strCateName;
	}
}
