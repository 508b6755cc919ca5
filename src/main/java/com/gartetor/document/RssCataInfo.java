/*
 * Describes a catalog entry that implements IResourceInfo and can be parcelled: name, id, insert
 * time, sort order, intro, resource type code and child URL. Fields go out and come back in the
 * order cataName, cataId, insertTime, sorder, intro, resourceType, childUrl, with ints at
 * positions three, four and six.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class RssCataInfo implements IResourceInfo {

	private String cataName;
	private String cataId;
	/**
	 * An int, unlike the long or string insert times in the sibling classes, so it cannot hold
	 * values beyond Integer.MAX_VALUE.
	 */
	private int insertTime;
	private int sorder;
	private String intro;
	/**
	 * Numeric resource kind. getResourceType returns the raw code, whereas RssActionHistory maps
	 * its type to a string.
	 */
	private int resourceType;
	private String childUrl;

	public RssCataInfo(Parcel in) {
		this.cataName = in.readString();
		this.cataId = in.readString();
		this.insertTime = in.readInt();
		this.sorder = in.readInt();
		this.intro = in.readString();
		this.resourceType = in.readInt();
		this.childUrl = in.readString();
	}
	
	public RssCataInfo() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.cataName);
		dest.writeString(this.cataId);
		dest.writeInt(this.insertTime);
		dest.writeInt(this.sorder);
		dest.writeString(this.intro);
		dest.writeInt(this.resourceType);
		dest.writeString(this.childUrl);
	}
	
	/**
	 * Lets the framework rebuild RssCataInfo objects; createFromParcel delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<RssCataInfo> CREATOR = new Parcelable.Creator<RssCataInfo>() {
		
		public RssCataInfo[] newArray(int size) {
			return new RssCataInfo[size];
		}
		
		public RssCataInfo createFromParcel(Parcel source) {
			return new RssCataInfo(source);
		}
	};

	public String getCataName() {
		return cataName;
	}

	public void setCataName(String cataName) {
		this.cataName = cataName;
	}

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public int getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(int insertTime) {
		this.insertTime = insertTime;
	}

	public int getSorder() {
		return sorder;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getChildUrl() {
		return childUrl;
	}

	public void setChildUrl(String childUrl) {
		this.childUrl = childUrl;
	}
}
