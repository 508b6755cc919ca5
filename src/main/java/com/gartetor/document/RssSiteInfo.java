package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 站点(频道)缓存表中的一条新闻
 */
public class RssSiteInfo implements Parcelable {

	private String id;
	private String title;
	private String cover;
	private long insertTime;
	private String pubData;
	private String abstracts;
	private String article;
	private String articleLink;
	private int resourceType;
	private String alreadyReadedUsers;
	private String source;
	private String sourceUrl;
	private int version;
	private String reversion;

	public static final Parcelable.Creator<RssSiteInfo> CREATOR = new Parcelable.Creator<RssSiteInfo>() {
		@Override
		public RssSiteInfo createFromParcel(Parcel source) {
			return new RssSiteInfo(source);
		}

		@Override
		public RssSiteInfo[] newArray(int size) {
			return new RssSiteInfo[size];
		}
	};

	public RssSiteInfo() {
	}

	public RssSiteInfo(Parcel source) {
		id = source.readString();
		title = source.readString();
		cover = source.readString();
		insertTime = source.readLong();
		pubData = source.readString();
		abstracts = source.readString();
		article = source.readString();
		articleLink = source.readString();
		resourceType = source.readInt();
		alreadyReadedUsers = source.readString();
		this.source = source.readString();
		sourceUrl = source.readString();
		version = source.readInt();
		reversion = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(cover);
		dest.writeLong(insertTime);
		dest.writeString(pubData);
		dest.writeString(abstracts);
		dest.writeString(article);
		dest.writeString(articleLink);
		dest.writeInt(resourceType);
		dest.writeString(alreadyReadedUsers);
		dest.writeString(source);
		dest.writeString(sourceUrl);
		dest.writeInt(version);
		dest.writeString(reversion);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public String getPubData() {
		return pubData;
	}

	public void setPubData(String pubData) {
		this.pubData = pubData;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getArticleLink() {
		return articleLink;
	}

	public void setArticleLink(String articleLink) {
		this.articleLink = articleLink;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getAlreadyReadedUsers() {
		return alreadyReadedUsers;
	}

	public void setAlreadyReadedUsers(String alreadyReadedUsers) {
		this.alreadyReadedUsers = alreadyReadedUsers;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getReversion() {
		return reversion;
	}

	public void setReversion(String reversion) {
		this.reversion = reversion;
	}
}
