/*
 * A plain holder for one feedback message, sent from this device or received as a reply. Its
 * fields match the columns created in DatabaseHelper.
 */
package com.gartetor.document;

/**
 * 一条意见反馈消息(本机发出的或服务器回复的)
 */
public class FeedbackMessage {
	/**
	 * Local database row key (_ID), separate from id.
	 */
	private int _id;
	/**
	 * Stored in COL_ID, separate from the local row key.
	 */
	private int id;
	private int messageType;
	private int mediaType;
	private String content;
	private String imageUrl;
	private String imageName;
	/**
	 * Owner of the message; together with schoolId it ties the message to a user at a school.
	 */
	private String owner;
	private int schoolId;
	/**
	 * Time stored as a long.
	 */
	private long time;
	private int state;
	private int sign;
	private String info;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
