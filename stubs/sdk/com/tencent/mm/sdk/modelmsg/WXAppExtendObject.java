package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's app data object: the app's own link carried back by WeChat. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
}
