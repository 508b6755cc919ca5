/*
 * Builds a play list from a JSON string given at construction instead of fetching it, so makeUrl
 * returns null and the url argument goes unused. One pass over the string fills the inherited
 * videoSeries and canDownload fields and appends one bean per video to the caller's list.
 */
package com.elnoren.video.player;

import android.text.TextUtils;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.util.Md5Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayListFromStringLoader extends PlayListLoader {

	private String jsonString;

	public VideoPlayListFromStringLoader(String jsonString) {
		this.jsonString = jsonString;
	}

	/**
	 * Items in videolist that are not objects are skipped, and missing fields become empty
	 * strings. The series id falls back to the MD5 of the whole JSON text, so identical input
	 * always gets the same id. If the text is not valid JSON, the error is printed and videoSeries
	 * stays empty. The total page count is the size of playList, including entries it held before
	 * the call; three videos added to an empty list give 3.
	 */
	@Override
	protected PageInfo loadPlayList(String url, List<SSVideoPlayListBean> playList) {
		PageInfo pageInfo = new PageInfo();
		videoSeries = new VideoSeriesInfo();
		try {
			JSONObject jobj = new JSONObject(this.jsonString);

			JSONArray jVideoList = jobj.optJSONArray("videolist");
			
			videoSeries.setTitle(jobj.optString("title"));
			videoSeries.setSerid(jobj.optString("seriesid"));
			videoSeries.setAbstracts(jobj.optString("content"));

			if (TextUtils.isEmpty(videoSeries.getSerid())) {
				videoSeries.setSerid(Md5Util.strToMd5(jsonString));
			}

			// Only the integer 1 allows downloads; a missing field reads as 0 and disables them.
			canDownload = (jobj.optInt("candownload") == 1);

			if (jVideoList != null) {
				for (int i = 0; i < jVideoList.length(); i++) {
					JSONObject jVideo = jVideoList.optJSONObject(i);
					if (jVideo != null) {
						SSVideoPlayListBean playListBean = new SSVideoPlayListBean();
						playListBean.setStrVideoRemoteUrl(jVideo.optString("videopathmp4"));
						playListBean.setStrVideoFileName(jVideo.optString("title"));
						playListBean.setStrSeriesId(videoSeries.getSerid());
						playList.add(playListBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		pageInfo.setTotalPage(playList.size());

		return pageInfo;
	}

	@Override
	protected String makeUrl(int page) {
		return null;
	}


}
