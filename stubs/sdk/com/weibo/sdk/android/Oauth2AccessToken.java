package com.weibo.sdk.android;

/**
 * Stand-in for the old Sina Weibo SDK's access token (the SDK is not served by any public registry):
 * the token of a signed-in account and when it expires.
 */
public class Oauth2AccessToken {

	private String token = "";
	private long expiresTime;

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	/** expiresIn: seconds from now, as the sign-in reply gives it. */
	public void setExpiresIn(String expiresIn) {
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			expiresTime = 0;
		}
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
