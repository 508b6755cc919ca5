/*
 * Describes a city, with its parent id, level, pinyin spellings, sort order, school count and
 * uuid, on top of NamedInfo's id and name, and makes it Parcelable. The Parcel constructor reads
 * the fields in the same order writeToParcel writes them, after the superclass part; type is left
 * out of both.
 */
package com.gartetor.school.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.document.NamedInfo;

/**
 * 表示城市信息
 */
public class CityInfo extends NamedInfo {
	private int level;
	/**
	 * Stored under this name but reached through getParentId and setParentId.
	 */
	private int parent_id;
	private String pinyin;
	private String simPin;
	private int sorder;
	private int schoolNum;
	private int uuid;
	private String type;

	public CityInfo(Parcel source) {
		super(source);
		this.level = source.readInt();
		this.parent_id = source.readInt();
		this.pinyin = source.readString();
		this.simPin = source.readString();
		this.sorder = source.readInt();
		this.schoolNum = source.readInt();
		this.uuid = source.readInt();
	}

	public CityInfo() {
		super();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(level);
		dest.writeInt(parent_id);
		dest.writeString(pinyin);
		dest.writeString(simPin);
		dest.writeInt(sorder);
		dest.writeInt(schoolNum);
		dest.writeInt(uuid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The pinyinShort argument is stored in simPin. Level, sorder and uuid stay 0 and type stays
	 * null.
	 */
	public CityInfo(int id, String name, String pinyin, String pinyinShort, int parentId, int schoolNum) {
		super();
		this.id = id;
		this.name = name;
		this.pinyin = pinyin;
		this.simPin = pinyinShort;
		this.parent_id = parentId;
		this.schoolNum = schoolNum;
	}

	@Override
	public String toString() {
		return "CityInfo [id=" + id + ", name=" + name + ", pinyin=" + getPinyin() + ", pinyin_short=" + simPin + "parent_id=" + parent_id + ",uuid=" + uuid
				+ "]";
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getParentId() {
		return parent_id;
	}

	public void setParentId(int parent_id) {
		this.parent_id = parent_id;
	}

	public String getSimPin() {
		return  simPin;
	}

	public void setSimPin(String simPin) {
		this.simPin = simPin;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getSorder() {
		return sorder;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	/**
	 * Android calls createFromParcel to rebuild a CityInfo through the Parcel constructor, and
	 * newArray to get a typed array.
	 */
	public static final Parcelable.Creator<CityInfo> CREATOR = new Creator<CityInfo>() {

		public CityInfo[] newArray(int size) {
			return new CityInfo[size];
		}

		public CityInfo createFromParcel(Parcel source) {
			return new CityInfo(source);
		}
	};

	public int getSchoolNum() {
		return schoolNum;
	}

	public void setSchoolNum(int schoolNum) {
		this.schoolNum = schoolNum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getUuid() {
		return uuid;
	}

	public void setUuid(int uuid) {
		this.uuid = uuid;
	}
}
