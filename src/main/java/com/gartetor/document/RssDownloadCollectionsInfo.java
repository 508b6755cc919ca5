/*
 * Adds a download progress value to a collection record and carries it across Android parcels. The
 * parcel constructor and writeToParcel must keep the same field order, with the parent's fields
 * first and the progress int last. The copy constructor builds a download entry from an existing
 * collection. Negative progress values stand for the waiting, failed and canceled states.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class RssDownloadCollectionsInfo extends RssCollectionsInfo {

	public static final int DOWNLOAD_CANCELED = -3;
	public static final int DOWNLOAD_FAILED = -2;
	public static final int DOWNLOAD_WAITING = -1;

	/**
	 * A freshly copied collection starts as waiting (-1) until setPercent is called.
	 */
	private int percent = DOWNLOAD_WAITING;

	public RssDownloadCollectionsInfo(Parcel source) {
		super(source);
		percent = source.readInt();
	}

	/**
	 * Copies fields one by one through the parent's setters, so any field not listed here keeps
	 * its default value.
	 */
	public RssDownloadCollectionsInfo(RssCollectionsInfo collectionInfo) {
		setAbstracts(collectionInfo.getAbstracts());
		setCover(collectionInfo.getCover());
		setDate(collectionInfo.getDate());
		setLastUpdate(collectionInfo.getLastUpdate());
		setOrder(collectionInfo.getOrder());
		setOwner(collectionInfo.getOwner());
		setReadOffline(collectionInfo.getReadOffline());
		setSiteId(collectionInfo.getSiteId());
		setSiteName(collectionInfo.getSiteName());
		setResourceType(collectionInfo.getResourceType());
		setCataId(collectionInfo.getCataId());
		setAvailable(collectionInfo.getAvailable());
		setUrl(collectionInfo.getUrl());
		setSchoolId(collectionInfo.getSchoolId());
		setNeedLogin(collectionInfo.getNeedLogin());
		setNeedRegist(collectionInfo.getNeedRegist());
		setAccountId(collectionInfo.getAccountId());
		setFocus(collectionInfo.getFocus());
		setUseClientTool(collectionInfo.getUseClientTool());
		setAudioEpisode(collectionInfo.getAudioEpisode());
		setMsg(collectionInfo.getMsg());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// the parcel constructor reads the parent's fields before percent
		super.writeToParcel(dest, flags);
		dest.writeInt(percent);
	}

	/**
	 * Android calls this to rebuild instances, and it reads them back through the parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<RssDownloadCollectionsInfo> CREATOR = new Parcelable.Creator<RssDownloadCollectionsInfo>() {

		@Override
		public RssDownloadCollectionsInfo[] newArray(int size) {
			return new RssDownloadCollectionsInfo[size];
		}

		@Override
		public RssDownloadCollectionsInfo createFromParcel(Parcel source) {
			return new RssDownloadCollectionsInfo(source);
		}
	};

	public int getPercent() {
		return percent;
	}

	/**
	 * There is no range check, so the negative state codes are stored the same way as any other
	 * value.
	 */
	public void setPercent(int percent) {
		this.percent = percent;
	}

}
