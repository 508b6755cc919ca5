/*
 * Extends RssSiteInfo with one extra string, articleLink, placed after the parent's data in the
 * parcel. The parent writes and reads first, then this field.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class NPSiteInfo extends RssSiteInfo {

	private String articleLink;

	public NPSiteInfo(Parcel source) {
		super(source);
		this.articleLink = source.readString();
	}

	public NPSiteInfo() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(articleLink);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This CREATOR makes unparcelling produce NPSiteInfo and consume the trailing articleLink.
	 */
	public static final Parcelable.Creator<NPSiteInfo> CREATOR = new Parcelable.Creator<NPSiteInfo>() {

		public NPSiteInfo[] newArray(int size) {
			return new NPSiteInfo[size];
		}

		public NPSiteInfo createFromParcel(Parcel source) {
			return new NPSiteInfo(source);
		}
	};

	/**
	 * Overrides the parent accessors, keeping the value in this subclass's own field.
	 */
	@Override
	public String getArticleLink() {
		return articleLink;
	}

	@Override
	public void setArticleLink(String articleLink) {
		this.articleLink = articleLink;
	}

}
