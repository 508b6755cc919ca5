/*
 * A plain holder for the values of a best-library work upload: the file, its description, and the
 * uploader's display name, department, phone and email.
 */
package com.gartetor.document;

/**
 * 最美图书馆作品上传的参数
 */
public class BestLibsUploadParam {
	/**
	 * The file to upload, stored as a string.
	 */
	private String file;
	private String content;
	/**
	 * Name shown for the uploader of the work.
	 */
	private String displayName;
	private String department;
	private String phone;
	private String email;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
