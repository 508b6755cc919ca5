/*
 * A plain holder for a push message: id, type, title, content, the school and owner it is for, and
 * a time stored as a long.
 */
package com.gartetor.document;

/**
 * 推送消息
 */
public class PushMessage {
	private int id;
	private int type;
	private String title;
	private String content;
	private int schoolId;
	/**
	 * Owner of the message, together with schoolId.
	 */
	private String owner;
	private long time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
