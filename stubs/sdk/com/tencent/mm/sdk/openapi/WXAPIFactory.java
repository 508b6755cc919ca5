package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WeChat SDK (a sign-in and sharing service; its SDK is not served by any public registry).
 * There is no WeChat app here: sendReq keeps the request in {@link #sent} and answers the way WeChat does
 * after a share, by starting the app's &lt;package&gt;.wxapi.WXEntryActivity with the reply in the intent;
 * handleIntent reads such an intent (extras below) and hands the reply or WeChat's request to the handler.
 */
public class WXAPIFactory {

	/** Kind of the message in the intent: SendMessageToWX.TYPE (a reply), ShowMessageFromWX.TYPE, 3 (get message). */
	public static final String EXTRA_COMMAND = "_wxapi_stand_in_command";
	public static final String EXTRA_ERR_CODE = "_wxapi_stand_in_err_code";
	public static final String EXTRA_TRANSACTION = "_wxapi_stand_in_transaction";
	/** The app's link carried by a ShowMessageFromWX request. */
	public static final String EXTRA_EXT_INFO = "_wxapi_stand_in_ext_info";

	/** Every request sent to WeChat while the app runs, oldest first. */
	public static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context, appId);
	}

	private static class StandInApi implements IWXAPI {
		private final Context context;
		private String appId;

		StandInApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return appId != null;
		}

		@Override
		public boolean openWXApp() {
			// no WeChat app on this device
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			sent.add(req);
			Intent reply = new Intent();
			reply.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			reply.putExtra(EXTRA_COMMAND, req.getType());
			reply.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			reply.putExtra(EXTRA_TRANSACTION, req.transaction);
			try {
				context.startActivity(reply);
			} catch (RuntimeException e) {
				// the app has no WXEntryActivity: the request stays sent without a reply
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
				return false;
			}
			final int command = intent.getIntExtra(EXTRA_COMMAND, 0);
			if (command == SendMessageToWX.TYPE) {
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
			} else if (command == ShowMessageFromWX.TYPE) {
				WXAppExtendObject obj = new WXAppExtendObject();
				obj.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
				ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
				req.message = new WXMediaMessage(obj);
				req.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onReq(req);
			} else {
				BaseReq req = new BaseReq() {
					@Override
					public int getType() {
						return command;
					}
				};
				req.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onReq(req);
			}
			return true;
		}
	}
}
