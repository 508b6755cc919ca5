/*
 * Describes one library as a Parcelable so it can travel between Android components. writeToParcel
 * and the private Parcel constructor move uuid, title, summary, mainUrl, searchUrl and order in
 * that same sequence. CREATOR is the entry point Android uses to rebuild an instance.
 */
package com.gartetor.bookstore.document;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 书库(书城的书库或外部OPDS书源)：名称、简介、主页地址、搜索地址、排序
 */
public class OpdsLibraryInfo implements Parcelable {

	private String uuid;
	private String title;
	private String summary;
	private String mainUrl;
	private String searchUrl;
	private int order;

	public OpdsLibraryInfo() {
	}

	/**
	 * The parameter order (title, summary, mainUrl, uuid, searchUrl, order) differs from the field
	 * and parcel order, so check argument positions when calling.
	 */
	public OpdsLibraryInfo(String title, String summary, String mainUrl, String uuid, String searchUrl, int order) {
		this.title = title;
		this.summary = summary;
		this.mainUrl = mainUrl;
		this.uuid = uuid;
		this.searchUrl = searchUrl;
		this.order = order;
	}

	/**
	 * Reads must follow writeToParcel exactly; adding a field means adding it at the same position
	 * in both.
	 */
	private OpdsLibraryInfo(Parcel in) {
		uuid = in.readString();
		title = in.readString();
		summary = in.readString();
		mainUrl = in.readString();
		searchUrl = in.readString();
		order = in.readInt();
	}

	@Override
	public int describeContents() {
		// Zero because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeString(title);
		dest.writeString(summary);
		dest.writeString(mainUrl);
		dest.writeString(searchUrl);
		dest.writeInt(order);
	}

	public static final Parcelable.Creator<OpdsLibraryInfo> CREATOR = new Parcelable.Creator<OpdsLibraryInfo>() {

		public OpdsLibraryInfo createFromParcel(Parcel source) {
			return new OpdsLibraryInfo(source);
		}

		public OpdsLibraryInfo[] newArray(int size) {
			return new OpdsLibraryInfo[size];
		}
	};

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
