/*
 * A Parcelable id-and-name pair that serves as the base for regions, cities, schools and
 * categories. writeToParcel writes id then name, and the Parcel constructor reads them back in
 * that same order, so both must change together.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 有编号和名称的信息(地区、城市、学校、分类等的父类)
 */
public class NamedInfo implements Parcelable {
	protected int id;
	protected String name;

	/**
	 * Always builds a plain NamedInfo from the parcel data.
	 */
	public static final Parcelable.Creator<NamedInfo> CREATOR = new Creator<NamedInfo>() {

		public NamedInfo[] newArray(int size) {
			return new NamedInfo[size];
		}

		public NamedInfo createFromParcel(Parcel source) {
			return new NamedInfo(source);
		}
	};

	public NamedInfo() {
	}

	public NamedInfo(Parcel source) {
		this.id = source.readInt();
		this.name = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 数据是否有效：有编号且有名称
	 */
	public boolean ensure() {
		// Example: id 5 with name "  " is invalid because the trimmed name is empty; id 0 is
		// invalid whatever the name.
		return id > 0 && name != null && name.trim().length() > 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "NamedInfo [id=" + id + ", name=" + name + "]";
	}
}
