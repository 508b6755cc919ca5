/*
 * Bound Android service that keeps linked weibo accounts in SQLite through SqliteWeiboUserDao and
 * posts statuses for them. Clients get a WeiboBinder from onBind and use it to change accounts or
 * start a post. They also register WeiboListener objects, which hear about account changes and
 * finished posts. onCreate must run before any binder call, because it creates the DAO. Each post
 * runs on a new thread, which then hands the listener notification back to the handler's thread.
 */
package com.gartetor.weibo;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.weibo.dao.SqliteWeiboUserDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微博服务：管理绑定的账号，把内容发到已开启的新浪、腾讯微博
 */
public class WeiboService extends Service {

	public static final String ACTION = WeiboService.class.getName();

	private static final String TAG = WeiboService.class.getSimpleName();

	private final WeiboBinder binder = new WeiboBinder();
	private final List<WeiboListener> listeners = new ArrayList<WeiboListener>();
	/**
	 * This Handler is created while the service object is built, which Android does on the main
	 * thread, so posted callbacks run there.
	 */
	private final Handler handler = new Handler();
	private SqliteWeiboUserDao weiboUserDao;

	public interface WeiboListener {
		/** 绑定或解除绑定了账号 */
		void onBind();

		/** 一次发微博完成 */
		void onWeiboUpdate();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		weiboUserDao = SqliteWeiboUserDao.getInstance(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class WeiboBinder extends Binder {

		public List<WeiboUserInfo> getWeiboUsers() {
			return weiboUserDao.getAll();
		}

		/** 绑定账号（已有同平台账号则替换） */
		public void bindUser(WeiboUserInfo user) {
			// Updates when the DAO reports that the user is already stored, and inserts otherwise;
			// listeners hear onBind in both cases.
			if (weiboUserDao.exist(user)) {
				weiboUserDao.update(user);
			} else {
				weiboUserDao.insert(user);
			}
			notifyBind();
		}

		public void unbindUser(WeiboUserInfo user) {
			// Rows are removed by owner and platform, not by the whole user object.
			weiboUserDao.delete(user.getOwner(), user.getPlatform());
			notifyBind();
		}

		/**
		 * 发到这个新浪或腾讯微博账号
		 * @param lat 纬度，可为空
		 * @param lon 经度，可为空
		 */
		public void updateWeibo(final WeiboUserInfo user, final String title, final String content, final String url,
				final String imageUrl, final String lat, final String lon) {
			new Thread() {
				@Override
				public void run() {
					update(user, title, content, url, imageUrl, lat, lon);
					// Listeners are notified even when update returned early for a platform other
					// than Sina or Tencent.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Iterating over a copy lets a listener remove itself during the
							// callback without disturbing the loop.
							for (WeiboListener l : new ArrayList<WeiboListener>(listeners)) {
								l.onWeiboUpdate();
							}
						}
					});
				}
			}.start();
		}

		public void addWeiboListener(WeiboListener listener) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		public void removeWeiboListner(WeiboListener listener) {
			listeners.remove(listener);
		}
	}

	private void notifyBind() {
		for (WeiboListener l : new ArrayList<WeiboListener>(listeners)) {
			l.onBind();
		}
	}

	private void update(WeiboUserInfo u, String title, String content, String url, String imageUrl, String lat,
			String lon) {
		String updateUrl;
		if (u.getPlatform() == WeiboUserInfo.PLATFORM_SINA) {
			updateUrl = WeiboApplicationConfig.SINA_UPDATE_URL;
		} else if (u.getPlatform() == WeiboUserInfo.PLATFORM_TENCENT) {
			updateUrl = WeiboApplicationConfig.TENCENT_UPDATE_URL;
		} else {
			return;
		}
		// A non-empty link is appended after a space, so content "hi" with url "u" gives status
		// "hi u"; title is only logged.
		String status = url == null || url.length() == 0 ? content : content + " " + url;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", u.getToken()));
		params.add(new BasicNameValuePair("status", status));
		if (imageUrl != null && imageUrl.length() > 0) {
			params.add(new BasicNameValuePair("url", imageUrl));
		}
		// Coordinates are sent only when both are present; either one alone is ignored.
		if (lat != null && lon != null) {
			params.add(new BasicNameValuePair("lat", lat));
			params.add(new BasicNameValuePair("long", lon));
		}
		String result = NetUtil.getStringByPost(updateUrl, params);
		L.i(TAG, "update " + u.getPlatform() + " " + title + ": " + result);
	}
}
