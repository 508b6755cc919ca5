/*
 * Holds one record's fields (user, phone, school, image, content, timestamp, check state, orders)
 * and carries it between Android components through a Parcel. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Equality depends on number alone, and the remaining methods are plain getters and
 * setters.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class BestLibsInfo implements Parcelable {
	private int id;
	private String number;
	private String userName;
	private String phone;
	private String schoolName;
	private String imageUrl;
	private int goodSize;
	private String content;
	private long insertTime;
	private int schoolId;
	private int isCheck;
	private String checkMsg;
	private String orders;

	/**
	 * Reads in exactly the order writeToParcel writes; adding, removing or reordering a field on
	 * one side only shifts every later read, e.g. inserting a String before goodSize would make
	 * readInt consume string data.
	 */
	public BestLibsInfo(Parcel source) {
		id = source.readInt();
		number = source.readString();
		userName = source.readString();
		phone = source.readString();
		schoolName = source.readString();
		imageUrl = source.readString();
		goodSize = source.readInt();
		content = source.readString();
		insertTime = source.readLong();
		schoolId = source.readInt();
		isCheck = source.readInt();
		checkMsg = source.readString();
		orders=source.readString();
	}

	/**
	 * Leaves ints and insertTime at 0 and all strings null until setters fill them.
	 */
	public BestLibsInfo() {

	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	/**
	 * Writes all thirteen fields; each type and position must match the constructor's reads one
	 * for one.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(number);
		dest.writeString(userName);
		dest.writeString(phone);
		dest.writeString(schoolName);
		dest.writeString(imageUrl);
		dest.writeInt(goodSize);
		dest.writeString(content);
		dest.writeLong(insertTime);
		dest.writeInt(schoolId);
		dest.writeInt(isCheck);
		dest.writeString(checkMsg);
		dest.writeString(orders);
	}

	/**
	 * Android looks up this static field to rebuild instances: createFromParcel delegates to the
	 * Parcel constructor, and newArray returns an array of null slots of the given size.
	 */
	public static final Parcelable.Creator<BestLibsInfo> CREATOR = new Parcelable.Creator<BestLibsInfo>() {

		public BestLibsInfo createFromParcel(Parcel source) {
			return new BestLibsInfo(source);
		}

		public BestLibsInfo[] newArray(int size) {
			return new BestLibsInfo[size];
		}
	};

	public String getOrders() {
		return orders;
	}

	public void setOrders(String orders) {
		this.orders = orders;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getGoodSize() {
		return goodSize;
	}

	public void setGoodSize(int goodSize) {
		this.goodSize = goodSize;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Two objects are equal only when number is non-null and equal by String.equals, so distinct
	 * instances whose number is null never match, while the identity check still makes any
	 * instance equal itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof BestLibsInfo)) return false;
		BestLibsInfo s = (BestLibsInfo) o;
		return number != null && number.equals(s.number);
	}

	@Override
	public String toString() {
		return "BestLibsInfo [id=" + id + ", number=" + number + ", userName="
				+ userName + ", phone=" + phone + ", schoolName=" + schoolName
				+ ", imageUrl=" + imageUrl + ", goodSize=" + goodSize
				+ ", content=" + content + ", insertTime=" + insertTime
				+ ", schoolId=" + schoolId + ", checkMsg=" + isCheck
				+ ", orders=" + orders + "]";
	}

	public void setCheckMsg(String checkMsg) {
		this.checkMsg = checkMsg;
	}

	public int getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	public String getCheckMsg() {
		return checkMsg;
	}

}
