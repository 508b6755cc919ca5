/*
 * Describes one channel entry and moves it through Parcels. The entry has a cover, an id, insert
 * and publish times kept as raw strings, a mark, a name, a sort order and a URL. The Parcel
 * constructor reads the eight fields in exactly the order writeToParcel emits them, so the two
 * must change together.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class NPChannelInfo implements Parcelable {

	/**
	 * Chinese label meaning newspaper, exposed as a public constant.
	 */
	public static final String NEWPAPER = "报纸";

	private String cover;
	private String dxid;
	/**
	 * Kept as a string, unlike the long timestamp in MicroVideoInfo, so no parsing or time-zone
	 * handling happens here.
	 */
	private String insertTime;
	private String mark;
	private String npName;
	private String pubDate;
	private int sorder;
	private String url;

	/**
	 * sorder is the only int and sits seventh. Reading it as a string, or moving it, misaligns the
	 * url read that follows.
	 */
	public NPChannelInfo(Parcel in) {
		this.cover = in.readString();
		this.dxid = in.readString();
		this.insertTime = in.readString();
		this.mark = in.readString();
		this.npName = in.readString();
		this.pubDate = in.readString();
		this.sorder = in.readInt();
		this.url = in.readString();
	}

	public NPChannelInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.cover);
		dest.writeString(this.dxid);
		dest.writeString(this.insertTime);
		dest.writeString(this.mark);
		dest.writeString(this.npName);
		dest.writeString(this.pubDate);
		dest.writeInt(this.sorder);
		dest.writeString(this.url);
	}

	/**
	 * Lets the framework rebuild NPChannelInfo objects from a Parcel by delegating to the Parcel
	 * constructor.
	 */
	public static final Creator<NPChannelInfo> CREATOR = new Creator<NPChannelInfo>() {

		public NPChannelInfo[] newArray(int size) {
			return new NPChannelInfo[size];
		}

		public NPChannelInfo createFromParcel(Parcel source) {
			return new NPChannelInfo(source);
		}
	};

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

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getNpName() {
		return npName;
	}

	public void setNpName(String npName) {
		this.npName = npName;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public int getSorder() {
		return sorder;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
