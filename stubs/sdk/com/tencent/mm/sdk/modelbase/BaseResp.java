package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's reply base class: WeChat's answer to a request of the app.
 */
public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public String transaction;
}
