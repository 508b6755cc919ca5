/*
 * Holds one bound account's credentials for a sharing platform, identified by the PLATFORM_
 * constants. It has a getter and setter per field and one derived check, isBinded().
 */
package com.gartetor.weibo;

/**
 * 绑定的微博账号：平台 1 新浪、2 腾讯、3 人人；open 为 1 时分享到该平台
 */
public class WeiboUserInfo {

	public static final int PLATFORM_SINA = 1;
	public static final int PLATFORM_TENCENT = 2;
	public static final int PLATFORM_RENREN = 3;

	private String token;
	private String secret;
	private int platform;
	private long expiresTime;
	private String owner;
	private String username;
	private int open;

	/** 有未过期的授权即为已绑定 */
	public boolean isBinded() {
		// Bound means a non-empty token that either never expires (expiresTime 0) or expires later
		// than now, in epoch milliseconds. For example, an expiresTime one millisecond in the past
		// gives false.
		return token != null && token.length() > 0 && (expiresTime == 0 || expiresTime > System.currentTimeMillis());
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}
}
