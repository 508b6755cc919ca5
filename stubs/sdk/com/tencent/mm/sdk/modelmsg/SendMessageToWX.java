package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's "send a message to WeChat" request and its reply. */
public class SendMessageToWX {

	public static final int TYPE = 2;

	public static class Req extends BaseReq {
		/** to a chat */
		public static final int WXSceneSession = 0;
		/** to the moments */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
	}
}
