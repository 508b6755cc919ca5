/*
 * A parcelable record of one favorite (收藏) action, holding the item's identifiers, cover, link,
 * title, insert time, owner and an action code. The Parcel constructor and writeToParcel move the
 * thirteen fields in one fixed order, and CREATOR rebuilds instances through that constructor. The
 * getters and setters do no checking, so any value, including null strings, is stored as given.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/***
 * 收藏记录
 * 
 *
 */
public class RssFavoriteActionHistory implements Parcelable {
	/**
	 * ACTION_ADD (1) and ACTION_DEL (2) are the action codes defined here, but setAction accepts
	 * any int and nothing in this class checks it against them.
	 */
	public static final int ACTION_ADD = 1;
	public static final int ACTION_DEL = 2;
	private long id;
	private String dxid;
	private String contentID;
	private int resourceType;
	private String cover;
	private String cataId;
	private String channel;
	/**
	 * inserttime is a 32-bit int and is carried through the parcel with writeInt and readInt.
	 */
	private int inserttime;
	private String linkurl;
	private String title;
	private String ssnum;
	private int action;
	private String owner;

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A parcel has no field names, so
	 * if one read is added, dropped or moved out of step, every later field is read from the wrong
	 * bytes; for example, swapping cover and cataId would silently exchange their values.
	 */
	public RssFavoriteActionHistory(Parcel source) {
		this.id = source.readLong();
		this.dxid = source.readString();
		this.contentID = source.readString();
		this.resourceType = source.readInt();
		this.cover = source.readString();
		this.cataId = source.readString();
		this.channel = source.readString();
		this.inserttime = source.readInt();
		this.linkurl = source.readString();
		this.title = source.readString();
		this.ssnum = source.readString();
		this.action = source.readInt();
		this.owner = source.readString();
	}

	/**
	 * Leaves every string null and every number 0. Parcel.writeString accepts null, so an object
	 * built this way can still be written and read back.
	 */
	public RssFavoriteActionHistory() {
	}

	/**
	 * flags is not used; the write order here must stay identical to the reads in the Parcel
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.dxid);
		dest.writeString(this.contentID);
		dest.writeInt(this.resourceType);
		dest.writeString(this.cover);
		dest.writeString(this.cataId);
		dest.writeString(this.channel);
		dest.writeInt(this.inserttime);
		dest.writeString(this.linkurl);
		dest.writeString(this.title);
		dest.writeString(this.ssnum);
		dest.writeInt(this.action);
		dest.writeString(this.owner);
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild objects from a parcel;
	 * createFromParcel passes the parcel to the reading constructor, and newArray supplies typed
	 * arrays.
	 */
	public static final Parcelable.Creator<RssFavoriteActionHistory> CREATOR = new Creator<RssFavoriteActionHistory>() {

		@Override
		public RssFavoriteActionHistory[] newArray(int size) {
			return new RssFavoriteActionHistory[size];
		}

		@Override
		public RssFavoriteActionHistory createFromParcel(Parcel source) {
			return new RssFavoriteActionHistory(source);
		}
	};

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getInserttime() {
		return inserttime;
	}

	public void setInserttime(int inserttime) {
		this.inserttime = inserttime;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

}
