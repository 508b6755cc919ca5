/*
 * Pairs a show name with a string named opaclendurl and passes both through a Parcel, opaclendurl
 * first and showName second.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonalCenterInfo implements Parcelable {

	private String opaclendurl;
	private String showName;

	/**
	 * Both fields are strings, so swapping the reads would not fail at runtime. It would only
	 * exchange the two values, so the order must match writeToParcel.
	 */
	public PersonalCenterInfo(Parcel in) {
		this.opaclendurl = in.readString();
		this.showName = in.readString();
	}

	public PersonalCenterInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.opaclendurl);
		dest.writeString(this.showName);
	}

	/**
	 * Framework entry point for rebuilding instances; it delegates to the Parcel constructor.
	 */
	public static final Creator<PersonalCenterInfo> CREATOR = new Creator<PersonalCenterInfo>() {

		public PersonalCenterInfo[] newArray(int size) {
			return new PersonalCenterInfo[size];
		}

		public PersonalCenterInfo createFromParcel(Parcel source) {
			return new PersonalCenterInfo(source);
		}
	};

	public String getOpaclendurl() {
		return opaclendurl;
	}

	public void setOpaclendurl(String opaclendurl) {
		this.opaclendurl = opaclendurl;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

}
