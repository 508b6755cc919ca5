/*
 * Holds one area's logo, several domain strings and a uuid on top of the id and name kept by
 * NamedInfo, and makes the whole object Parcelable. writeToParcel writes the superclass part first
 * and then this class's fields. The Parcel constructor, reached through CREATOR, reads them back
 * in exactly that order, so a new field must go in the same position in both. The type field is
 * not part of the parcel form.
 */
package com.gartetor.school.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.document.NamedInfo;

public class AreaInfo extends NamedInfo{
	/**
	 * Kept only in memory: neither parcel method nor toString includes it, so it is null after an
	 * instance is rebuilt from a Parcel.
	 */
	private String type;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	private String logo;
	private String domain;
	private String bookDomain;
	private String engDomain;
	private String jourDomain;
	private String npDomain;
	private String qwDomain;
	private String wapDomain;
	/**对应uuid字段*/
	private int uuid;
	
	/**
	 * Android uses this to rebuild instances from a Parcel; createFromParcel hands the parcel to
	 * the Parcel constructor, and newArray supplies typed arrays.
	 */
	public static final Parcelable.Creator<AreaInfo> CREATOR = new Creator<AreaInfo>() {

		public AreaInfo[] newArray(int size) {
			return new AreaInfo[size];
		}

		public AreaInfo createFromParcel(Parcel source) {
			return new AreaInfo(source);
		}
	};

	public AreaInfo(Parcel source) {
		super(source);
		this.logo = source.readString();
		this.domain = source.readString();
		this.bookDomain = source.readString();
		this.engDomain = source.readString();
		this.jourDomain = source.readString();
		this.npDomain = source.readString();
		this.qwDomain = source.readString();
		this.wapDomain = source.readString();
		// Read last because writeToParcel writes it last; a read out of order would shift every
		// later value.
		this.uuid = source.readInt();
	}

	public AreaInfo() {
		super();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(logo);
		dest.writeString(domain);
		dest.writeString(bookDomain);
		dest.writeString(engDomain);
		dest.writeString(jourDomain);
		dest.writeString(npDomain);
		dest.writeString(qwDomain);
		dest.writeString(wapDomain);
		dest.writeInt(uuid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Sets the inherited id and name fields directly. The uuid keeps its default of 0 and type
	 * stays null.
	 */
	public AreaInfo(int id, String logo, String name, String domain,
			String bookDomain, String engDomain, String jourDomain,
			String npDomain, String qwDomain, String wapDomain) {
		super();
		this.id = id;
		this.logo = logo;
		this.name = name;
		this.domain = domain;
		this.bookDomain = bookDomain;
		this.engDomain = engDomain;
		this.jourDomain = jourDomain;
		this.npDomain = npDomain;
		this.qwDomain = qwDomain;
		this.wapDomain = wapDomain;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}


	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getBookDomain() {
		return bookDomain;
	}

	public void setBookDomain(String bookDomain) {
		this.bookDomain = bookDomain;
	}

	public String getEngDomain() {
		return engDomain;
	}

	public void setEngDomain(String engDomain) {
		this.engDomain = engDomain;
	}

	public String getJourDomain() {
		return jourDomain;
	}

	public void setJourDomain(String jourDomain) {
		this.jourDomain = jourDomain;
	}

	public String getNpDomain() {
		return npDomain;
	}

	public void setNpDomain(String npDomain) {
		this.npDomain = npDomain;
	}

	public String getQwDomain() {
		return qwDomain;
	}

	public void setQwDomain(String qwDomain) {
		this.qwDomain = qwDomain;
	}

	public String getWapDomain() {
		return wapDomain;
	}

	public void setWapDomain(String wapDomain) {
		this.wapDomain = wapDomain;
	}

	@Override
	public boolean ensure() {
		// Adds no checks of its own, so an area is valid exactly when NamedInfo.ensure says it is.
		return super.ensure();
	}

	@Override
	public String toString() {
		return "AreaInfo [id=" + id + ", logo=" + logo + ", name=" + name
				+ ", domain=" + domain + ", bookDomain=" + bookDomain
				+ ", engDomain=" + engDomain + ", jourDomain=" + jourDomain
				+ ", npDomain=" + npDomain + ", qwDomain=" + qwDomain
				+ ", wapDomain=" + wapDomain + "]";
	}
	public int getUuid() {
		return uuid;
	}
	public void setUuid(int uuid) {
		this.uuid = uuid;
	}
	
	
}
