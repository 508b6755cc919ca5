package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

/** Stand-in for the Renren SDK's "post a feed" call. */
public class PutFeedParam extends RennParam {

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setMessage(String message) {
		params.put("message", message);
	}

	public void setDescription(String description) {
		params.put("description", description);
	}

	public void setActionTargetUrl(String actionTargetUrl) {
		params.put("actionTargetUrl", actionTargetUrl);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setTargetUrl(String targetUrl) {
		params.put("targetUrl", targetUrl);
	}
}
