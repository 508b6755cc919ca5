/*
 * Runs one GET on a background thread through AsyncTaskLoader and turns the JSON reply into a
 * TMsg. The result is cached in data: onStartLoading delivers it again instead of fetching again,
 * deliverResult keeps it even while the loader is stopped, and onReset clears it so the next start
 * loads afresh.
 */
package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.gartetor.to.TMsg;
import com.gartetor.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数 args 中 "url" 的地址，把回复 {"result","msg","errorMsg"} 读成 TMsg；
 * msg 按 msgClass 取(String、Integer、Boolean、JSONObject，其余给原文)。
 * 取不到回复时 result 为 0
 */
public class MsgLoader<T> extends AsyncTaskLoader<TMsg<T>> {

	private final String url;
	private final Class<T> msgClass;
	private final boolean useCookie;
	private TMsg<T> data;

	/**
	 * @param useCookie 是否带登录会话的cookie
	 */
	public MsgLoader(Context context, Bundle args, Class<T> msgClass, boolean useCookie) {
		super(context);
		this.url = args == null ? null : args.getString("url");
		this.msgClass = msgClass;
		this.useCookie = useCookie;
	}

	@Override
	protected void onStartLoading() {
		if (data != null) {
			deliverResult(data);
		} else {
			forceLoad();
		}
	}

	@Override
	public TMsg<T> loadInBackground() {
		TMsg<T> msg = new TMsg<T>();
		// A missing url argument is handled like a failed request and yields an empty TMsg.
		String content = url == null ? null : NetUtil.getString(url, useCookie);
		if (content == null) {
			return msg;
		}
		try {
			JSONObject jo = new JSONObject(content);
			msg.setResult(jo.optInt("result"));
			msg.setErrorMsg(jo.optString("errorMsg", null));
			// An absent or null msg leaves the field unset. A msg that doesn't fit msgClass is
			// caught as a ClassCastException, and the result and errorMsg already read are kept.
			if (jo.has("msg") && !jo.isNull("msg")) {
				msg.setMsg(msgClass.cast(toMsg(jo)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Example: {"msg":"7"} with Integer.class gives 7, because optInt converts numeric strings.
	 */
	private Object toMsg(JSONObject jo) {
		if (msgClass == String.class) {
			return jo.optString("msg");
		} else if (msgClass == Integer.class) {
			return Integer.valueOf(jo.optInt("msg"));
		} else if (msgClass == Boolean.class) {
			return Boolean.valueOf(jo.optBoolean("msg"));
		} else if (msgClass == JSONObject.class) {
			return jo.optJSONObject("msg");
		}
		return jo.opt("msg");
	}

	@Override
	public void deliverResult(TMsg<T> data) {
		this.data = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		data = null;
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
}
