/*
 * Carries one school's record on top of NamedInfo's id and name: logo, opacUrl, domain, area and
 * city ids, login hints, an extension field, login way, pinyin spellings and uuid. It is the row
 * type that SqliteSchoolsDao reads and writes, and it can be passed between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor handle the fields in one fixed order
 * after the superclass part, with areaId before cityId and uuid before loginWay. The type field is
 * not included in the parcel.
 */
package com.gartetor.school.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.document.NamedInfo;

/**
 * 表示学校信息
 */
public class SchoolInfo extends NamedInfo {
	private String logo;
	private String opacUrl;
	private String domain;
	private int cityId;
	private int areaId;
	/** 用户名提示 */
	private String usernameNote;
	/** 密码提示 */
	private String passwordNote;
	/** 登陆提示 */
	private String loginNote;
	/** 扩展字段 */
	private String extendfield;
	/**用户的登录方式**/
	private int loginWay;
	/**学校名字的拼音**/
	private String pinyin;
	/**学校名字的拼音简写**/
	private String simPin;
	/**
	 * SqliteSchoolsDao stores this in the _uuid column and uses it for its uuid lookups and
	 * deletes.
	 */
	private int uuid;
	
	/**
	 * Kept only in memory: it is not parcelled and not written to a column by SqliteSchoolsDao,
	 * though toString shows it.
	 */
	private String type;

	public static final Parcelable.Creator<SchoolInfo> CREATOR = new Creator<SchoolInfo>() {

		public SchoolInfo[] newArray(int size) {
			return new SchoolInfo[size];
		}

		public SchoolInfo createFromParcel(Parcel source) {
			return new SchoolInfo(source);
		}
	};

	/**
	 * Reads must stay in writeToParcel's order. Swapping two reads of the same type, such as
	 * areaId and cityId, would silently exchange their values without any error.
	 */
	public SchoolInfo(Parcel source) {
		super(source);
		this.logo = source.readString();
		this.opacUrl = source.readString();
		this.domain = source.readString();
		this.areaId = source.readInt();
		this.cityId = source.readInt();
		this.usernameNote = source.readString();
		this.passwordNote = source.readString();
		this.loginNote = source.readString();
		this.extendfield = source.readString();
		this.pinyin = source.readString();
		this.simPin = source.readString();
		this.uuid = source.readInt();
		this.loginWay = source.readInt();
	}

	public SchoolInfo() {
		super();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(logo);
		dest.writeString(opacUrl);
		dest.writeString(domain);
		dest.writeInt(areaId);
		dest.writeInt(cityId);

		dest.writeString(usernameNote);
		dest.writeString(passwordNote);
		dest.writeString(loginNote);
		dest.writeString(extendfield);
		dest.writeString(pinyin);
		dest.writeString(simPin);
		dest.writeInt(uuid);
		dest.writeInt(loginWay);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fills only id, name, logo and opacUrl; the other fields stay null or 0.
	 */
	public SchoolInfo(int id, String name, String logo, String opacUrl) {
		super();
		this.id = id;
		this.name = name;
		this.logo = logo;
		this.opacUrl = opacUrl;
	}
       
	/**
	 * The parameters take areaId before cityId. Pinyin, simPin, uuid and type are not set here and
	 * stay null or 0.
	 */
	public SchoolInfo(int id, String name, String logo, String opacUrl,String domain,int areaId,int cityId,
			String usernameNote,String passwordNote,String loginNote,String extendfield,int loginWay) {
		super();
		this.id = id;
		this.name = name;
		this.logo = logo;
		this.opacUrl = opacUrl;
		this.domain = domain;
		this.cityId = cityId;
		this.areaId = areaId;
		this.usernameNote = usernameNote;
		this.passwordNote = passwordNote;
		this.loginNote=loginNote;
		this.extendfield=extendfield;
		this.loginWay = loginWay;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getOpacUrl() {
		return opacUrl;
	}

	public void setOpacUrl(String opacUrl) {
		this.opacUrl = opacUrl;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getUsernameNote() {
		return usernameNote;
	}

	public void setUsernameNote(String usernameNote) {
		this.usernameNote = usernameNote;
	}

	public String getPasswordNote() {
		return passwordNote;
	}

	public void setPasswordNote(String passwordNote) {
		this.passwordNote = passwordNote;
	}

	public String getLoginNote() {
		return loginNote;
	}

	public void setLoginNote(String loginNote) {
		this.loginNote = loginNote;
	}

	public String getExtendfield() {
		return extendfield;
	}
	
	

	@Override
	public String toString() {
		// Lists every field declared in this class but leaves out the id and name inherited from
		// NamedInfo.
		return "SchoolInfo [logo=" + logo + ", opacUrl=" + opacUrl
				+ ", domain=" + domain + ", areaId=" + areaId + ", cityId="
				+ cityId + ", usernameNote=" + usernameNote
				+ ", passwordNote=" + passwordNote + ", loginNote="
				+ loginNote + ", extendfield=" + extendfield + ", pinyin="
				+ pinyin + ", simPin=" + simPin + ", loginWay=" + loginWay
				+ ", type=" + type + ", uuid=" + uuid + "]";
	}

	public int getLoginWay() {
		return loginWay;
	}

	public void setLoginWay(int loginWay) {
		this.loginWay = loginWay;
	}

	public void setExtendfield(String extendfield) {
		this.extendfield = extendfield;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getSimPin() {
		return simPin;
	}

	public void setSimPin(String simPin) {
		this.simPin = simPin;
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
