/*
 * Wraps the Tencent WeChat SDK as a single process-wide instance that registers the app and sends
 * web pages or images to a chat session or to the timeline. getInstance creates one IWXAPI handle
 * from the application context and re-registers the app on every call. Both send methods build a
 * WXMediaMessage with a small thumbnail. They wrap it in a SendMessageToWX.Req with a timestamped
 * transaction id and a scene chosen by isShareFriends, then pass it to the shared api.
 */
package com.gartetor.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import com.gartetor.util.DisplayUtil;
import com.elnoren.share.Constants;
import com.elnoren.share.util.ShareUtil;
import com.gartetor.util.BitmapUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxClientApi {

	private IWXAPI api;
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private Context mContext;
	private static WxClientApi mInstance = null;

	private WxClientApi(final Context context) {
		mContext = context;
		api = WXAPIFactory
				.createWXAPI(mContext, Constants.APP_ID_WEIXIN, false);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. The application
	 * context is stored so the singleton does not hold on to an Activity.
	 */
	public synchronized static WxClientApi getInstance(final Context context) {
		if (mInstance == null)
			mInstance = new WxClientApi(context.getApplicationContext());
		// Registration runs on every call, not only when the instance is first created.
		mInstance.registerApp();
		return mInstance;
	}

	/**
	 * Returns false when there is no handle; otherwise it logs and returns the SDK's registration
	 * result.
	 */
	public boolean registerApp() {
		boolean result = false;
		if (api != null) {
			result = api.registerApp(Constants.APP_ID_WEIXIN);
			Log.d("WxClientApi",
					"registerApp:" + result);
		}
		return result;
	}

	/**
	 * Returns true whenever a handle exists, whatever the SDK then does.
	 */
	public boolean openWXApp() {
		boolean result = false;
		if (api != null) {
			api.openWXApp();
			result = true;
		}
		return result;
	}

	/**
	 * Recreates the handle lazily if it is null; the send methods use the field directly instead.
	 */
	public IWXAPI getApi() {
		if (api == null)
			api = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID_WEIXIN,
					false);
		return api;
	}

	/**
	 * @param isShareFriends
	 *            true:timeline false:Session
	 */
	public boolean sendWebPage(String url, String title, Bitmap bitmap,
			String descrip, boolean isShareFriends) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = descrip;
		// Both the caller's bitmap and the resized copy are recycled after encoding, so the caller
		// must not draw the passed bitmap again.
		if (bitmap != null) {
			Bitmap bmp = reSizeBitmap(bitmap);
			msg.thumbData = ShareUtil.bmpToByteArray(bmp, true);

			bitmap.recycle();
			if (bmp != null)
				bmp.recycle();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isShareFriends ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		return api.sendReq(req);
	}

	/**
	 * Scales so the shorter side becomes 50dp, keeping the aspect ratio; if either side is already
	 * smaller, the same object is returned. Example with 50dp = 100px: a 400x200 bitmap gets scale
	 * 100/200 = 0.5 and comes out 200x100.
	 */
	private Bitmap reSizeBitmap(Bitmap bm) {
		// 要改的像素大小
		int newSize = DisplayUtil.dp2px(mContext, 50);
		int width = bm.getWidth();
		int height = bm.getHeight();
		Bitmap resizedBitmap = bm;
		if (width >= newSize && height >= newSize) {
			float wheight = 0;
			if (width > height) {
				wheight = height;
			} else {
				wheight = width;
			}
			// 计算缩放比例
			float scale = newSize / wheight;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			// 得到新的图片
			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
					matrix, true);
		}
		return resizedBitmap;
	}

	/**
	 * Loads the file, attaches it at full size, and adds a fixed 50x50 pixel thumbnail that,
	 * unlike sendWebPage, ignores density and aspect ratio.
	 */
	public boolean sendImageData(String imgpath, boolean isShareFriends) {
		Bitmap bmp = BitmapUtil.getLocalBitmap(imgpath);
		WXImageObject imgObj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 50, 50, true);
		bmp.recycle();
		msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = isShareFriends ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		return api.sendReq(req);
	}

	/**
	 * The transaction id is the type prefix followed by the current milliseconds, such as "img"
	 * plus the millis; a null type yields the millis alone.
	 */
	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
