package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base class (the SDK is not served by any public registry):
 * a request that the app sends to WeChat or that WeChat hands to the app.
 */
public abstract class BaseReq {

	public String transaction;

	/**
	 * The WeChat SDK's requests also declare checkArgs(), which validates a request before it is
	 * sent; this stub has no such check.
	 */
	public abstract int getType();
}
