/*
 * A plain holder for one user's settings: a username, an RSS font level, and the wifiOnly and
 * rssUpdated flags kept as ints. The setters do no range checks, and a new instance starts with 0
 * values and a null username.
 */
package com.gartetor.document;

public class UserSettingInfo {
	private int rssFontLevel;
	private String username;
	/**
	 * wifiOnly is an int and not a boolean; this class places no limit on its values, so any int
	 * that is set is stored.
	 */
	private int wifiOnly;
	private int rssUpdated;
	
	public int getRssFontLevel() {
		return rssFontLevel;
	}
	public void setRssFontLevel(int rssFontLevel) {
		this.rssFontLevel = rssFontLevel;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getWifiOnly() {
		return wifiOnly;
	}
	public void setWifiOnly(int wifiOnly) {
		this.wifiOnly = wifiOnly;
	}
	public int getRssUpdated() {
		return rssUpdated;
	}
	public void setRssUpdated(int rssUpdated) {
		this.rssUpdated = rssUpdated;
	}

}
