/*
 * Carries an area id, its name and an integer paperSize as a Parcelable, written and read back in
 * the order id, name, size. toString renders all three in one bracketed line.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class NPAreaInfo implements Parcelable {

	private int areaId;
	private String areaName;
	private int paperSize;

	/**
	 * Must mirror writeToParcel as int, string, int. Swapping the two int reads would still run
	 * but would silently exchange areaId and paperSize.
	 */
	public NPAreaInfo(Parcel in) {
		this.areaId = in.readInt();
		this.areaName = in.readString();
		this.paperSize = in.readInt();
	}

	public NPAreaInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(areaId);
		dest.writeString(areaName);
		dest.writeInt(paperSize);
	}

	public static final Creator<NPAreaInfo> CREATOR = new Creator<NPAreaInfo>() {

		public NPAreaInfo[] newArray(int size) {
			return new NPAreaInfo[size];
		}

		public NPAreaInfo createFromParcel(Parcel source) {
			return new NPAreaInfo(source);
		}
	};
	
	@Override
	public String toString() {
		// Example: an instance with only areaId = 3 set prints [NPAreaInfo: areaId=3,
		// areaName=null paperSize=0], with no comma before paperSize.
		return "[NPAreaInfo: areaId=" + this.areaId 
				+ ", areaName=" + this.areaName 
				+ " paperSize=" + this.paperSize + "]";
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(int paperSize) {
		this.paperSize = paperSize;
	}

}
