/*
 * Extends the parent item with the article text and a favorite flag, and adds both to the parent's
 * parcel data. Each direction handles the parent's fields first, through super(source) and
 * super.writeToParcel, and then article, then the flag, so both sides stay in the same order.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class RssNewsDetailInfo extends RssChannelItemInfo {
	public static final int OLD_VERSON = 0;
	public static final int NEW_VERSON = OLD_VERSON + 1;
	private String article;//内容
	private boolean isFavorite;//是否已经收藏

	public RssNewsDetailInfo(Parcel source) {
		super(source);
		this.article = source.readString();
		// The flag travels as a one-element boolean array. readBooleanArray needs an array whose
		// length matches the length written, which writeToParcel fixes at 1.
		boolean[] b = new boolean[1];
		source.readBooleanArray(b);
		this.isFavorite = b[0];
	}

	public RssNewsDetailInfo() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.article);
		dest.writeBooleanArray(new boolean[] { isFavorite });
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<RssNewsDetailInfo> CREATOR = new Creator<RssNewsDetailInfo>() {

		@Override
		public RssNewsDetailInfo[] newArray(int size) {
			return new RssNewsDetailInfo[size];
		}

		@Override
		public RssNewsDetailInfo createFromParcel(Parcel source) {
			return new RssNewsDetailInfo(source);
		}
	};

	/**
	 * Overrides the parent's accessor so the article is kept in this class's own field, which is
	 * the one this class parcels.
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
