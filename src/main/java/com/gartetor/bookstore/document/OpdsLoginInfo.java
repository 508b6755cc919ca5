/*
 * Plain holder of one OPDS source's uuid, main address, user name and password, with no parcel
 * support and no checks; the password is kept as the given string.
 */
package com.gartetor.bookstore.document;

/**
 * 外部OPDS书源的登录信息
 */
public class OpdsLoginInfo {

	private String uuid;
	private String mainUrl;
	private String username;
	private String password;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
