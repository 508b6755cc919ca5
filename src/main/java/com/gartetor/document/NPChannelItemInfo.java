/*
 * Extends RssChannelItemInfo with an article body and a favorite flag, appending both after the
 * parent's parcel data. Writing calls super first and reading calls super(source) first, so the
 * parent's fields fill the front of the parcel and these two follow.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class NPChannelItemInfo extends RssChannelItemInfo {

	private String article;
	private boolean isFavorite;

	public NPChannelItemInfo(Parcel source) {
		super(source);
		this.article = source.readString();
		// The flag travels as a one-element boolean array. readBooleanArray needs the destination
		// length to match the written length, so this array must stay size 1 to pair with
		// writeToParcel.
		boolean[] temp = new boolean[1];
		source.readBooleanArray(temp);
		this.isFavorite = temp[0];
	}

	public NPChannelItemInfo() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(article);
		dest.writeBooleanArray(new boolean[] { isFavorite });
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Declared on this class so that rebuilding through it creates the subclass and reads the two
	 * extra fields.
	 */
	public static final Parcelable.Creator<NPChannelItemInfo> CREATOR = new Parcelable.Creator<NPChannelItemInfo>() {

		public NPChannelItemInfo[] newArray(int size) {
			return new NPChannelItemInfo[size];
		}

		public NPChannelItemInfo createFromParcel(Parcel source) {
			return new NPChannelItemInfo(source);
		}
	};

	/**
	 * Overrides the parent accessors so the article is held in this subclass's own field.
	 */
	@Override
	public String getArticle() {
		return article;
	}

	@Override
	public void setArticle(String article) {
		this.article = article;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

}
