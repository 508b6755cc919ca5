package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's message: a title, a description, a thumbnail and one media object.
 */
public class WXMediaMessage {

	/** A web page, an image or app data carried by a message. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
