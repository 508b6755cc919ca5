/*
 * Carries one channel record as eighteen fields and moves it between Android Parcels, implementing
 * the parcel methods that IResourceInfo declares. writeToParcel writes the fields in one fixed
 * order, and CREATOR.createFromParcel hands the Parcel to the Parcel constructor, which reads them
 * back in that same order. The no-argument constructor plus the setters build an instance by hand.
 * Beyond that the class only stores values: no setter checks or converts its argument.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class RssChannelInfo implements IResourceInfo {

	/**
	 * Fixed values 0, 1 and 2. Nothing in this class reads them or compares addState with them, so
	 * setAddState and the Parcel constructor accept any int.
	 */
	public static final int UNADDED = 0;
	public static final int ADDING = 1;
	public static final int ADDED = 2;

	private String cataName;
	private String channel;
	private String imgUrl;
	private int sorder;
	private String uuid;
	private int addState;
	private int resourceType;
	private String videoOwner;

	private int available;
	private String url;
	private int focus;
	private int needLogin;
	private int needRegist;
	private int accountId;
	private int useClientTool;
	private int episode;
	private String cataId;
	private String msg;

	/**
	 * Parcels carry no field names, so each read must match writeToParcel in position and type.
	 * Reading a string where an int was written shifts every later field. A null written by
	 * writeString comes back as null.
	 */
	public RssChannelInfo(Parcel source) {

		cataName = source.readString();
		channel = source.readString();
		imgUrl = source.readString();
		sorder = source.readInt();
		uuid = source.readString();
		addState = source.readInt();
		resourceType = source.readInt();
		videoOwner = source.readString();

		available = source.readInt();
		url = source.readString();
		focus = source.readInt();
		needLogin = source.readInt();
		needRegist = source.readInt();
		accountId = source.readInt();
		useClientTool = source.readInt();
		episode = source.readInt();
		// msg is read before cataId to mirror the write order, not the declaration order.
		msg=source.readString();
		cataId = source.readString();
	}

	/**
	 * Leaves every string null and every int 0, so addState starts equal to UNADDED.
	 */
	public RssChannelInfo() {

	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * flags is ignored. The order below is the contract the Parcel constructor relies on, so a
	 * field added here must be read at the same position there.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cataName);
		dest.writeString(channel);
		dest.writeString(imgUrl);
		dest.writeInt(sorder);
		dest.writeString(uuid);
		dest.writeInt(addState);
		dest.writeInt(resourceType);
		dest.writeString(videoOwner);

		dest.writeInt(available);
		dest.writeString(url);
		dest.writeInt(focus);
		dest.writeInt(needLogin);
		dest.writeInt(needRegist);
		dest.writeInt(accountId);
		dest.writeInt(useClientTool);
		dest.writeInt(episode);
		dest.writeString(msg);
		dest.writeString(cataId);
	}

	/**
	 * Android looks up this public static CREATOR field by name to rebuild instances. newArray
	 * only allocates an array of nulls of the given size.
	 */
	public static final Parcelable.Creator<RssChannelInfo> CREATOR = new Parcelable.Creator<RssChannelInfo>() {

		@Override
		public RssChannelInfo createFromParcel(Parcel source) {
			return new RssChannelInfo(source);
		}

		@Override
		public RssChannelInfo[] newArray(int size) {
			return new RssChannelInfo[size];
		}
	};

	public String getCataName() {
		return cataName;
	}

	public void setCataName(String cataName) {
		this.cataName = cataName;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getSorder() {
		return sorder;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getAddState() {
		return addState;
	}

	public void setAddState(int addState) {
		this.addState = addState;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getVideoOwner() {
		return videoOwner;
	}

	public void setVideoOwner(String videoOwner) {
		this.videoOwner = videoOwner;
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

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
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

	public int getUseClientTool() {
		return useClientTool;
	}

	public void setUseClientTool(int useClientTool) {
		this.useClientTool = useClientTool;
	}

	public int getEpisode() {
		return episode;
	}

	public void setEpisode(int episode) {
		this.episode = episode;
	}

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
