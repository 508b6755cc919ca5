/*
 * A parcelable holder for one titled video entry: a corp id, a channel id and name, an article id,
 * a title, and the adrcover and iphcover strings. The Parcel constructor reads the seven fields in
 * the order writeToParcel writes them, and CREATOR builds instances through that constructor.
 * toString puts all seven fields into one string.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class TittleVideoInfo implements Parcelable {
	private int corpid;
	private String chnlid;
	private String chnlname;
	private String articleid;
	private String title;
	private String adrcover;
	private String iphcover;

	/**
	 * The read order (corpid first, then the six strings) must match writeToParcel exactly,
	 * because a parcel is read by position and not by name.
	 */
	public TittleVideoInfo(Parcel source) {
		this.corpid = source.readInt();
		this.chnlid = source.readString();
		this.chnlname = source.readString();
		this.articleid = source.readString();
		this.title = source.readString();
		this.adrcover = source.readString();
		this.iphcover = source.readString();
	}

	public TittleVideoInfo() {
	}

	/**
	 * flags is ignored; a new field must be added here and in the Parcel constructor at the same
	 * position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.corpid);
		dest.writeString(this.chnlid);
		dest.writeString(this.chnlname);
		dest.writeString(this.articleid);
		dest.writeString(this.title);
		dest.writeString(this.adrcover);
		dest.writeString(this.iphcover);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this static CREATOR field by name when it turns a parcel back into a
	 * TittleVideoInfo.
	 */
	public static final Parcelable.Creator<TittleVideoInfo> CREATOR = new Creator<TittleVideoInfo>() {

		@Override
		public TittleVideoInfo[] newArray(int size) {
			return new TittleVideoInfo[size];
		}

		@Override
		public TittleVideoInfo createFromParcel(Parcel source) {
			return new TittleVideoInfo(source);
		}
	};

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public String getChnlid() {
		return chnlid;
	}

	public void setChnlid(String chnid) {
		this.chnlid = chnid;
	}

	public String getChnlname() {
		return chnlname;
	}

	public void setChnlname(String chnlname) {
		this.chnlname = chnlname;
	}

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAdrcover() {
		return adrcover;
	}

	public void setAdrcover(String adrcover) {
		this.adrcover = adrcover;
	}

	public String getIphcover() {
		return iphcover;
	}

	public void setIphcover(String iphcover) {
		this.iphcover = iphcover;
	}

	/**
	 * Starts a new line before adrcover and before iphcover, giving three lines in all; a null
	 * field prints as "null".
	 */
	@Override
	public String toString() {
		return "[corpid = " + corpid + ", chnlid = " + chnlid + ", chnlname = "
				+ chnlname + ", articleid = " + articleid + ", title = "
				+ title + "\n" + "adrcover = " + adrcover + "\n" + "iphcover = " + iphcover + "]";
	}

}
