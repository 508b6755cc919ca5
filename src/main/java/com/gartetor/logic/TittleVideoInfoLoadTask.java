/*
 * Downloads a JSON document of picture news entries from a fixed address and builds
 * TittleVideoInfo objects from its "picturenews" array. Each object is published to the listener,
 * and doInBackground then reports whether parsing completed. The pre-execute, progress and
 * post-execute callbacks are forwarded to the listener when one is set.
 */
package com.gartetor.logic;

import com.gartetor.document.TittleVideoInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面图文轮换动态显示
 * */
public class TittleVideoInfoLoadTask extends MyAsyncTask<Void, TittleVideoInfo, Boolean> {

	private AsyncTaskListener asyncTaskListener;

	public TittleVideoInfoLoadTask() {
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		List<TittleVideoInfo> TittleVideoInfoList = new ArrayList<TittleVideoInfo>();
		// Publishing starts only after the whole list is built. Entries parsed before a JSON error
		// are still published, while the result is false.
		boolean result = getTittleVideoInfoList("http://culture.library.example/culture/TittleVideoInfo.jspx?region=330000000000", TittleVideoInfoList);
		for (TittleVideoInfo TittleVideoInfo : TittleVideoInfoList) {
			publishProgress(TittleVideoInfo);
		}
		return result;
	}

	private boolean getTittleVideoInfoList(String url, List<TittleVideoInfo> TittleVideoInfoList) {
		boolean success = false;
		try {
			String jsonstr = NetUtil.getString(url);
			// A null response leaves the list empty and returns false.
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();

				JSONObject jsonObject = new JSONObject(jsonstr);
				// If the key is missing, getJSONArray throws a JSONException, which is caught
				// below and turns into false.
				JSONArray menus = jsonObject.getJSONArray("picturenews");

				for (int i = 0; i < menus.length(); i++) {
					TittleVideoInfo TittleVideoInfo = new TittleVideoInfo();
					JSONObject pictureNewsJSON = menus.optJSONObject(i);
					parseTittleVideoInfo(TittleVideoInfo, pictureNewsJSON);
					TittleVideoInfoList.add(TittleVideoInfo);
				}
				// The success flag is never set. Returning true here is the only way the method
				// reports success.
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}

	private void parseTittleVideoInfo(TittleVideoInfo TittleVideoInfo, JSONObject pictureNewsJSON) {
		// The opt getters yield 0 or an empty string for missing keys, so absent fields do not
		// throw.
		TittleVideoInfo.setCorpid(pictureNewsJSON.optInt("corpid"));
		TittleVideoInfo.setChnlid(pictureNewsJSON.optString("chnlid"));
		TittleVideoInfo.setChnlname(pictureNewsJSON.optString("chnlname"));
		TittleVideoInfo.setArticleid(pictureNewsJSON.optString("articleid"));
		TittleVideoInfo.setTitle(pictureNewsJSON.optString("title"));

		TittleVideoInfo.setAdrcover(pictureNewsJSON.optString("adrcover"));
		TittleVideoInfo.setIphcover(pictureNewsJSON.optString("iphcover"));
	}

	@Override
	protected void onProgressUpdate(TittleVideoInfo... values) {
		super.onProgressUpdate(values);

		if (asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}

	@Override
	public AsyncTaskListener getAsyncTaskListener() {
		return asyncTaskListener;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

}
