/*
 * Receives WeChat SDK callbacks for this app. Both onCreate and onNewIntent pass the incoming
 * intent to the shared WxClientApi's IWXAPI, which calls back onReq for requests from WeChat or
 * onResp for the result of a share. A content request is forwarded to the WxToolBarCallBackAction
 * screen. A show request opens this app's own screen for the URI carried in the message. A share
 * result shows a toast and closes the screen.
 */
package com.gartetor.weixin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elnoren.share.Constants;
import com.gartetor.util.ToastManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity2 extends Activity implements IWXAPIEventHandler {

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private static final String tag = WXEntryActivity2.class.getClass()
			.getSimpleName().toString();
	private static final int THUMB_SIZE = 150;
	private WxClientApi mClientApi = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mClientApi = WxClientApi.getInstance(this);// 注册到微信,方便之后调用API
		mClientApi.getApi().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes goToGetMsg copy extras from this newest intent rather
		// than from the one that first started the activity.
		setIntent(intent);
		mClientApi.getApi().handleIntent(intent, this);
	}

	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3:
			// 微信请求App提供内容， 需要app提供内容后使用sendResp需要调用的接口
			goToGetMsg();
			break;

		case 4:
			// 微信请求App显示内容
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;

		// Any other request type is ignored and, unlike the two handled cases, leaves this
		// activity open.
		default:
			break;
		}
	}

	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void onResp(final BaseResp resp) {
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			ToastManager.showTextToast(this, "分享成功");
			break;
		// A cancelled share closes the screen without a toast; every response code reaches finish
		// below.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			break;
		default:
			ToastManager.showTextToast(this, "分享失败");
			break;
		}
		finish();

	}

	// 微信发送请求到第三方应用时，会回调此方法
	private void goToGetMsg() {
		Intent goIntent = new Intent(Constants.WxAction.WxToolBarCallBackAction);
		// Copies every extra of the current WeChat intent, so the receiving screen can read the
		// original request.
		goIntent.putExtras(getIntent());
		startActivity(goIntent);
		finish();

	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
		// The cast expects an app-extend media object, whose extInfo must hold a URI string that
		// some activity in this app handles.
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

		Uri uri = Uri.parse(obj.extInfo);
		toMainActivity(uri);
		finish();

	}

	private void toMainActivity(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Restricting the view intent to this app's package keeps the URI from resolving to
		// another app's activity.
		intent.setPackage(this.getPackageName());
		intent.setData(uri);
		startActivity(intent);
		
	}

}
