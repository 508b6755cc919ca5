/*
 * Records one add or delete action on a subscription or favorite, identified by ids, cover, book
 * name, author, owner and school, as a Parcelable. The action and actionType fields take int codes
 * named by the constants at the top. getResourceType turns the numeric type into a string through
 * RssSubscriptionType.getTypeStr. The parcel order is a long id, three ints (type, action,
 * actionType), eight strings, then schoolId as a final int. The constructor and writeToParcel must
 * keep that order together.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class RssActionHistory implements Parcelable {

	/**
	 * Codes for the action field. Nothing here rejects other values, and a default-constructed
	 * instance holds 0, which matches neither.
	 */
	public static final int ACTION_ADD = 1;
	public static final int ACTION_DEL = 2;
	
	/**
	 * Codes for actionType. A default-constructed instance holds 0, which these codes read as a
	 * subscription.
	 */
	public static final int ACTION_TYPE_SUBSCRIPION = 0;
	public static final int ACTION_TYPE_FAVORITE = 1;
	
	/**
	 * A long, unlike the other numeric fields, written first with writeLong.
	 */
	private long id;
	private int type;
	private int action;
	private int actionType;
	private String cataId;
	private String uuid;
	private String dxid;
	private String cover;
	private String ssnum;
	private String bookname;
	private String author;
	private String owner;
	/**
	 * Last slot in the parcel, after the eight strings.
	 */
	private int schoolId;
	
	public RssActionHistory(Parcel in) {
		this.id = in.readLong();
		this.type = in.readInt();
		this.action = in.readInt();
		this.actionType = in.readInt();
		this.cataId = in.readString();
		this.uuid = in.readString();
		this.dxid = in.readString();
		this.cover = in.readString();
		this.ssnum = in.readString();
		this.bookname = in.readString();
		this.author = in.readString();
		this.owner = in.readString();
		this.schoolId =  in.readInt();
	}
	
	public RssActionHistory() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeInt(this.type);
		dest.writeInt(this.action);
		dest.writeInt(this.actionType);
		dest.writeString(this.cataId);
		dest.writeString(this.uuid);
		dest.writeString(this.dxid);
		dest.writeString(this.cover);
		dest.writeString(this.ssnum);
		dest.writeString(this.bookname);
		dest.writeString(this.author);
		dest.writeString(this.owner);
		dest.writeInt(this.schoolId);
	}
	
	public static final Creator<RssActionHistory> CREATOR = new Creator<RssActionHistory>() {
		
		public RssActionHistory[] newArray(int size) {
			return new RssActionHistory[size];
		}
		
		public RssActionHistory createFromParcel(Parcel source) {
			return new RssActionHistory(source);
		}
	};

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Derived, not stored: the string is looked up from type on every call. setType therefore
	 * changes the result at once, and the string itself is never parcelled.
	 */
	public String getResourceType() {
		String result = RssSubscriptionType.getTypeStr(this.type);
		return result;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}
}
