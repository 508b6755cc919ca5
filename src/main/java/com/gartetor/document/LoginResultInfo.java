/*
 * Carries the outcome of a login between Android components as a Parcelable: a numeric result,
 * error and registration codes, profile details and four flags for which profile fields may be
 * edited. writeToParcel and the Parcel constructor must handle the fields in the same order, and
 * CREATOR is how the platform rebuilds an instance from a Parcel.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginResultInfo implements Parcelable{

	public static final int RESULT_OK=1;
	public static final int RESULT_COMPLETE_INFO=2;
	
	/**
	 * Starts at -1, which matches neither RESULT_OK nor RESULT_COMPLETE_INFO, so an instance whose
	 * result was never set or parcelled can be told apart.
	 */
	private int result = -1;
	private String errorCode = "";
	private String regCode = "";
	/**
	 * -1 marks a number that was never set.
	 */
	private long phoneNumber = -1;
	private String email = "";
	private String headpic = "";
	private String minheadpic = "";
	/**
	 * Read and written only through getDepartment and setDepartment.
	 */
	private String school = "";
	
	/**
	 * The four flags default to true and cross the Parcel together as one boolean array.
	 */
	private boolean departmentEditable = true;
	private boolean nameEditable = true;
	private boolean emailEditable = true;
	private boolean phoneEditable = true;
	
	private int accountId;
	/**
	 * Unlike the other strings, uid and stringResult have no initial value and stay null on a
	 * default-constructed instance; accountId stays 0.
	 */
	private String uid;
	private String stringResult;
	private String name = "";
	
	public static final Parcelable.Creator<LoginResultInfo> CREATOR 
		= new Parcelable.Creator<LoginResultInfo>() {
		
		@Override
		public LoginResultInfo[] newArray(int size) {
			return new LoginResultInfo[size];
		}
		
		@Override
		public LoginResultInfo createFromParcel(Parcel source) {
			return new LoginResultInfo(source);
		}
	};
	
	/**
	 * Reads values in exactly the order writeToParcel writes them; moving or adding one read
	 * without the matching write shifts every later field.
	 */
	public LoginResultInfo(Parcel source){
		this.result = source.readInt();
		this.errorCode = source.readString();
		this.regCode = source.readString();
		this.phoneNumber = source.readLong();
		this.email = source.readString();
		this.headpic = source.readString();
		this.minheadpic = source.readString();
		this.school = source.readString();
		this.accountId = source.readInt();
		this.uid = source.readString();
		
		// The length must stay 4 to match the written array, because readBooleanArray throws when
		// the lengths differ; index 0 is department, 1 name, 2 email, 3 phone.
		boolean[] booleans = new boolean[4];
		source.readBooleanArray(booleans);		
		this.departmentEditable = booleans[0];
		this.nameEditable = booleans[1];
		this.emailEditable = booleans[2];
		this.phoneEditable = booleans[3];
		
		this.stringResult = source.readString();
		this.name = source.readString();
		
	}
	
	/**
	 * Leaves every field at its declared default.
	 */
	public LoginResultInfo(){
		
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags apply.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(result);
		dest.writeString(errorCode);
		dest.writeString(regCode);
		dest.writeLong(phoneNumber);
		dest.writeString(email);
		dest.writeString(headpic);
		dest.writeString(minheadpic);
		dest.writeString(school);
		dest.writeInt(accountId);
		dest.writeString(uid);
		
		// The element order here sets the indices that the Parcel constructor reads back.
		dest.writeBooleanArray(new boolean[]{
				departmentEditable,
				this.nameEditable,
				this.emailEditable,
				this.phoneEditable});
		
		dest.writeString(stringResult);
		dest.writeString(name);
		
	}


	/**
	 * The department value is kept in the school field.
	 */
	public String getDepartment() {
		return school;
	}


	public void setDepartment(String department) {
		this.school = department;
	}
	

	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public int getResult() {
		return result;
	}


	public void setResult(int result) {
		this.result = result;
	}


	public String getErrorCode() {
		return errorCode;
	}


	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}


	public String getRegCode() {
		return regCode;
	}


	public void setRegCode(String regCode) {
		this.regCode = regCode;
	}


	public long getPhoneNumber() {
		return phoneNumber;
	}


	public void setPhoneNumber(long phoneNumber) {
		this.phoneNumber = phoneNumber;
	}


	public String getEmail() {
		return email;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public String getHeadpic() {
		return headpic;
	}


	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}


	public String getMinheadpic() {
		return minheadpic;
	}


	public void setMinheadpic(String minheadpic) {
		this.minheadpic = minheadpic;
	}


	public boolean isDepartmentEditable() {
		return departmentEditable;
	}


	public void setDepartmentEditable(boolean departmentEditable) {
		this.departmentEditable = departmentEditable;
	}


	public boolean isNameEditable() {
		return nameEditable;
	}


	public void setNameEditable(boolean nameEditable) {
		this.nameEditable = nameEditable;
	}


	public boolean isEmailEditable() {
		return emailEditable;
	}


	public void setEmailEditable(boolean emailEditable) {
		this.emailEditable = emailEditable;
	}


	public boolean isPhoneEditable() {
		return phoneEditable;
	}


	public void setPhoneEditable(boolean phoneEditable) {
		this.phoneEditable = phoneEditable;
	}


	public int getAccountId() {
		return accountId;
	}


	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}


	public String getUid() {
		return uid;
	}


	public void setUid(String uid) {
		this.uid = uid;
	}


	public String getStringResult() {
		return stringResult;
	}


	public void setStringResult(String stringResult) {
		this.stringResult = stringResult;
	}
}
