/*
 * Holds the fields of one channel item and lets Android pass it between components as a
 * Parcelable. writeToParcel writes every field in a fixed order, and the Parcel constructor reads
 * them back in that same order. CREATOR rebuilds an item by calling that Parcel constructor. The
 * getters and setters only read and replace single fields, with no checks.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class RssChannelItemInfo implements Parcelable {
	private String adrCover;
	private String chnlUuid;
	private String description;
	private String id;
	private long insertTime;
	private String iphCover;
	private String link;
	private String pubDate;
	private String title;
	private String author;
	private String article;
	private int resourceType;
	private String isbn;
	private String deatilUrl;
	private String source;
	private String sourceUrl;
	private String cataId;
	/**
	 * Starts at 1 for objects made with the no-argument constructor. The Parcel constructor
	 * replaces it with whatever value was written.
	 */
	private int version = 1;
	private String reVersion;
	private String siteName;

	public RssChannelItemInfo() {

	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. To add a field, put its
	 * read and its write at the same position in both methods. Otherwise every later value shifts
	 * and is read from the wrong bytes.
	 */
	public RssChannelItemInfo(Parcel source) {

		adrCover = source.readString();
		chnlUuid = source.readString();
		description = source.readString();
		id = source.readString();
		// insertTime is a long, so it must be read with readLong to match writeLong. Reading it
		// with a narrower call would misalign every field after it.
		insertTime = source.readLong();
		iphCover = source.readString();
		link = source.readString();
		pubDate = source.readString();
		title = source.readString();
		author = source.readString();
		article = source.readString();
		resourceType = source.readInt();
		isbn = source.readString();
		deatilUrl = source.readString();
		// The parameter named source hides the field of the same name, so this. is needed here.
		// Without it, the String would be assigned to the Parcel parameter and the code would not
		// compile.
		this.source = source.readString();
		sourceUrl = source.readString();
		cataId = source.readString();
		version = source.readInt();
		reVersion = source.readString();
		siteName = source.readString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because the written contents are only strings and primitives, with no file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(adrCover);
		dest.writeString(chnlUuid);
		dest.writeString(description);
		dest.writeString(id);
		dest.writeLong(insertTime);
		dest.writeString(iphCover);
		dest.writeString(link);
		dest.writeString(pubDate);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(article);
		dest.writeInt(resourceType);
		dest.writeString(isbn);
		dest.writeString(deatilUrl);
		dest.writeString(source);
		dest.writeString(sourceUrl);
		dest.writeString(cataId);
		dest.writeInt(version);
		dest.writeString(reVersion);
		dest.writeString(siteName);
	}

	/**
	 * Android finds this public static field to rebuild items from a Parcel. createFromParcel
	 * hands the work to the Parcel constructor.
	 */
	public static final Creator<RssChannelItemInfo> CREATOR = new Creator<RssChannelItemInfo>() {

		@Override
		public RssChannelItemInfo[] newArray(int size) {
			// Returns an array of the requested size whose slots are all null.
			return new RssChannelItemInfo[size];
		}

		@Override
		public RssChannelItemInfo createFromParcel(Parcel source) {
			return new RssChannelItemInfo(source);
		}
	};

	public String getAdrCover() {
		return adrCover;
	}

	public void setAdrCover(String adrCover) {
		this.adrCover = adrCover;
	}

	public String getChnlUuid() {
		return chnlUuid;
	}

	public void setChnlUuid(String chnlUuid) {
		this.chnlUuid = chnlUuid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public String getIphCover() {
		return iphCover;
	}

	public void setIphCover(String iphCover) {
		this.iphCover = iphCover;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getResourceType() {
		return resourceType;
	}

	/**
	 * If never set, this stays at the int default of 0.
	 */
	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getDeatilUrl() {
		return deatilUrl;
	}

	public void setDeatilUrl(String deatilUrl) {
		this.deatilUrl = deatilUrl;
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

	/**
	 * Replaces the starting value of 1. The new value is carried through parcelling by writeInt
	 * and readInt.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public String getReVersion() {
		return reVersion;
	}

	public void setReVersion(String reVersion) {
		this.reVersion = reVersion;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
}
