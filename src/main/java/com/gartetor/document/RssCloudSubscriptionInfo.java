/*
 * Holds one subscription record of thirteen fields and passes it through Android Parcels.
 * writeToParcel writes the fields in declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in the same order. The no-argument constructor and setters
 * serve code that fills an instance field by field. No method validates or converts a value.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class RssCloudSubscriptionInfo implements Parcelable{
	private String cataId;
	private String cover;
	private String id;
	/**
	 * Written with writeLong and read with readLong. Switching either side to an int call would
	 * misalign every field after it.
	 */
	private long insertTime;
	private String name;
	/**
	 * Kept as the raw string it was given; nothing here parses it as a date.
	 */
	private String pubDate;
	private int scribeType;
	private int unread;
	private String userId;
	private String uuid;
	private String dxid;
	private int itemCount;
	private String linkUrl;

	/**
	 * Must read the same sequence and types that writeToParcel writes, from cataId through
	 * linkUrl, because the Parcel stores values by position only.
	 */
	public RssCloudSubscriptionInfo(Parcel source) {	
		cataId = source.readString();
		cover = source.readString();
		id = source.readString();
		insertTime = source.readLong();
		name = source.readString();
		pubDate = source.readString();	
		scribeType = source.readInt();
		unread = source.readInt();
		userId = source.readString();
		uuid = source.readString();
		dxid = source.readString();
		itemCount = source.readInt();
		linkUrl = source.readString();
	}

	/**
	 * Strings start null and numbers 0 until the setters run.
	 */
	public RssCloudSubscriptionInfo(){

	}

	@Override
	public int describeContents() {
		// 0 because nothing written holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cataId);
		dest.writeString(cover);
		dest.writeString(id);
		dest.writeLong(insertTime);
		dest.writeString(name);
		dest.writeString(pubDate);	
		dest.writeInt(scribeType);
		dest.writeInt(unread);
		dest.writeString(userId);
		dest.writeString(uuid);
		dest.writeString(dxid);
		dest.writeInt(itemCount);
		dest.writeString(linkUrl);
	}

	/**
	 * Required public static field through which Android unmarshals this type. newArray returns an
	 * array of nulls.
	 */
	public static final Creator<RssCloudSubscriptionInfo> CREATOR = new Creator<RssCloudSubscriptionInfo>() {

		@Override
		public RssCloudSubscriptionInfo createFromParcel(Parcel source) {
			return new RssCloudSubscriptionInfo(source);
		}

		@Override
		public RssCloudSubscriptionInfo[] newArray(int size) {
			return new RssCloudSubscriptionInfo[size];
		}
	};

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public int getScribeType() {
		return scribeType;
	}

	public void setScribeType(int scribeType) {
		this.scribeType = scribeType;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
