/*
 * Holds one favorite item, such as an RSS or newspaper article, a book or a journal, together with
 * the users who saved it. One row can be shared by several users, stored as a comma-separated
 * owner list: isOneOwner tests membership and deleteOneOwner removes one user. Other fields are
 * plain properties.
 */
package com.gartetor.document;

/**
 * 收藏的一条内容(RSS文章、报纸文章、图书、期刊等)
 */
public class RssFavoriteInfo {

	private String newsId;
	private String cataId;
	private String chnlUuid;
	private String title;
	private String cover;
	private String pubData;
	private String article;
	private String abstracts;
	/**
	 * Insert time stored as a long.
	 */
	private long insertTime;
	/**
	 * Resource type code for the item.
	 */
	private int resourceType;
	private String author;
	private String isbn;
	private String detailUrl;
	private String source;
	private String sourceUrl;
	private int version;
	/** 逗号分隔的收藏者列表 */
	private String owner;

	/**
	 * 判断给定用户是否在逗号分隔的owner列表中
	 */
	public boolean isOneOwner(String username) {
		boolean isOwner = false;
		if (owner != null && !owner.equals("")) {
			String[] strOwner = owner.split(",");
			for (String s : strOwner) {
				// Entries must match exactly: for owner "u1,u2", "u2" is found but "u" is not; a
				// null username never matches.
				if (s.equals(username)) {
					isOwner = true;
					break;
				}
			}
		}
		return isOwner;
	}

	/**
	 * 从owner列表中去掉给定用户
	 */
	public void deleteOneOwner(String username) {
		if (owner == null || owner.equals("")) {
			return;
		}
		// The list is rebuilt instead of edited in place, so every copy of the user and every
		// empty entry are removed. Example: "u1,,u2,u1" without u1 becomes "u2".
		StringBuilder sb = new StringBuilder();
		for (String s : owner.split(",")) {
			if (!s.equals("") && !s.equals(username)) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(s);
			}
		}
		// If the user was the only owner, the result is the empty string, not null.
		owner = sb.toString();
	}

	public String getOwner() {
		return owner;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public String getChnlUuid() {
		return chnlUuid;
	}

	public void setChnlUuid(String chnlUuid) {
		this.chnlUuid = chnlUuid;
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

	public String getPubData() {
		return pubData;
	}

	public void setPubData(String pubData) {
		this.pubData = pubData;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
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
}
