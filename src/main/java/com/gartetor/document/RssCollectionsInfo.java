/*
 * Describes one collected site or resource with twenty-one fields and serializes it through
 * Android Parcels. writeToParcel and the Parcel constructor use the same order, which starts with
 * cataId and differs from the declaration order. isOneOwner tests a user against the
 * comma-separated owner string. equals treats two instances as the same when five identifying
 * fields match, using stringEqual for null-safe string comparison. RssDownloadCollectionsInfo
 * extends this class and appends its own value after these fields in the Parcel.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class RssCollectionsInfo implements Parcelable {

	private String siteId;
	private String siteName;
	private String cover;
	private String date;
	private String abstracts;
	private long lastUpdate;
	private int readOffline;
	private String owner;
	private int order;
	private String cataId;
	private int resourceType;
	private int available;
	private String url;
	private int schoolId;
	private int needLogin;
	private int needRegist;
	private int accountId;
	private int focus;
	private int useClientTool;
	private int audioEpisode;//音频资源集数
	private String msg;

	/**
	 * Reads in writeToParcel's order, not declaration order: cataId comes first, and lastUpdate, a
	 * long, sits between date and abstracts. A subclass that reads more values after super(source)
	 * depends on this constructor consuming exactly these twenty-one.
	 */
	public RssCollectionsInfo(Parcel source) {

		cataId = source.readString();
		siteId = source.readString();
		siteName = source.readString();
		cover = source.readString();
		date = source.readString();
		lastUpdate = source.readLong();
		abstracts = source.readString();
		readOffline = source.readInt();
		owner = source.readString();
		order = source.readInt();
		resourceType = source.readInt();
		available = source.readInt();
		url = source.readString();
		schoolId = source.readInt();
		needLogin = source.readInt();
		needRegist = source.readInt();
		accountId = source.readInt();
		focus = source.readInt();
		useClientTool = source.readInt();
		audioEpisode = source.readInt();
		msg = source.readString();
	}

	/**
	 * Used by subclasses and by callers that fill the fields with setters. Strings start null and
	 * numbers 0.
	 */
	public RssCollectionsInfo() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(cataId);
		dest.writeString(siteId);
		dest.writeString(siteName);
		dest.writeString(cover);
		dest.writeString(date);
		dest.writeLong(lastUpdate);
		dest.writeString(abstracts);
		dest.writeInt(readOffline);
		dest.writeString(owner);
		dest.writeInt(order);
		dest.writeInt(resourceType);
		dest.writeInt(available);
		dest.writeString(url);
		dest.writeInt(schoolId);
		dest.writeInt(needLogin);
		dest.writeInt(needRegist);
		dest.writeInt(accountId);
		dest.writeInt(focus);
		dest.writeInt(useClientTool);
		dest.writeInt(audioEpisode);
		dest.writeString(msg);
	}

	/**
	 * Android finds this public static field to rebuild instances from a Parcel. A subclass that
	 * declares its own CREATOR is rebuilt through that one instead.
	 */
	public static final Creator<RssCollectionsInfo> CREATOR = new Creator<RssCollectionsInfo>() {

		@Override
		public RssCollectionsInfo[] newArray(int size) {
			return new RssCollectionsInfo[size];
		}

		@Override
		public RssCollectionsInfo createFromParcel(Parcel source) {
			return new RssCollectionsInfo(source);
		}
	};

	/**
	 * 判断给定用户是否在逗号分隔的owner列表中
	 * @param username 用户的id值或name值
	 */
	public boolean isOneOwner(String username) {
		// Returns false at once when owner is null or empty. Otherwise each comma-separated token
		// is compared exactly with username, case-sensitive and untrimmed. With owner "u1,u2",
		// "u2" matches. With "u1, u2" the token is " u2", so "u2" does not match. A null username
		// never matches, since String.equals(null) is false.
		boolean isOwner = false;
		if (owner != null && !owner.equals("")) {
			// split drops trailing empty tokens, so "u1," yields only "u1". "u1,,u2" keeps an
			// empty middle token, which an empty username would match.
			String[] strOwner = owner.split(",");
			for (String s : strOwner) {
				if (s.equals(username)) {
					isOwner = true;
					break;
				}
			}
		}
		return isOwner;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public int getReadOffline() {
		return readOffline;
	}

	public void setReadOffline(int readOffline) {
		this.readOffline = readOffline;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public int getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}

	public int getNeedRegist() {
		return needRegist;
	}

	public void setNeedRegist(int needRegist) {
		this.needRegist = needRegist;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public int getUseClientTool() {
		return useClientTool;
	}

	public void setUseClientTool(int useClientTool) {
		this.useClientTool = useClientTool;
	}

	public int getAudioEpisode() {
		return audioEpisode;
	}

	public void setAudioEpisode(int audioEpisode) {
		this.audioEpisode = audioEpisode;
	}
	
	/**
	 * Compares only siteId, siteName, cataId, cover and audioEpisode, so url, owner, lastUpdate,
	 * msg and the other fields may differ between equal instances. Example: two records with the
	 * same five values but different lastUpdate are equal. A null argument gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null) {
			RssCollectionsInfo collection = (RssCollectionsInfo) o;
			if (stringEqual(this.siteId, collection.siteId) &&
					stringEqual(this.siteName, collection.siteName) &&
					stringEqual(this.cataId, collection.cataId) &&
					stringEqual(this.cover, collection.cover) && 
					this.audioEpisode == collection.audioEpisode) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Null-safe equality: true when both are null or both are equal, false when exactly one is
	 * null. A siteId missing on both sides therefore still counts as a match.
	 */
	private boolean stringEqual(String str1, String str2) {
		if (str1 != null && str2 != null) {
			return str1.equals(str2);
		} else if (str1 == null && str2 == null) {
			return true;
		} else {
			return false;
		}
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	
}
