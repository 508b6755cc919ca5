package com.tencent.android.tpush;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Stand-in for Tencent XG's local notification message (the XG SDK is not published on Maven Central).
 * Written from its caller, com.gartetor.push.PushProxy.
 */
public class XGLocalMessage {

	private String title;
	private String content;
	private String customContent;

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

	/** The custom content as JSON, handed back when the notification is tapped. */
	public String getCustomContent() {
		return customContent;
	}

	public void setCustomContent(HashMap<String, Object> customContent) {
		this.customContent = customContent == null ? null : new JSONObject(customContent).toString();
	}
}
