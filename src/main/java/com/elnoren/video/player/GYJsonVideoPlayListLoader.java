/*
 * Fetches one JSON object and maps each entry of its result array to a fully populated
 * SSVideoPlayListBean. Playback state starts at item 1 and time 0. The resultcount field becomes
 * the total page count. makeUrl returns null, so this loader supplies no page addresses of its
 * own.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo;
import com.gartetor.util.NetUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GYJsonVideoPlayListLoader extends PlayListLoader {

	@Override
	protected String makeUrl(int page) {
		return null;
	}

	@Override
	protected PageInfo loadPlayList(String url,
			List<SSVideoPlayListBean> playList) {
		PageInfo pageInfo=new PageInfo();
		// Zero is set first, so a failed fetch or a missing resultcount still reports no pages.
		pageInfo.setTotalPage(0);
		String jsonStr = NetUtil.getString(url);
		if (jsonStr != null) {
			try {
				JSONObject jvideoListInfo = new JSONObject(jsonStr);
				int totalpage = jvideoListInfo.getInt("resultcount");
				pageInfo.setTotalPage(totalpage);
				JSONArray jvidelList = jvideoListInfo.getJSONArray("result");
				if(jvidelList!=null)
				for (int i = 0; i < jvidelList.length(); i++) {
					JSONObject jvideoItem = jvidelList.optJSONObject(i);
					if(jvideoItem!=null){
						SSVideoPlayListBean videoItem=new SSVideoPlayListBean();
						videoItem.setnCurrentPlay(1);
						videoItem.setnCurrentPlayTime(0);
						videoItem.setnVideoType(1);
						// These calls use strict getString, so a single missing key throws and
						// ends the loop. Items appended before that stay in the list, and the
						// catch below swallows the exception.
						videoItem.setStrM3u8Url(jvideoItem.getString("m3u8"));
						videoItem.setStrPlayTimes(jvideoItem.getString("playtimes"));
						videoItem.setStrRemoteCoverUrl(jvideoItem.getString("coverurl"));
						videoItem.setStrScore(jvideoItem.getString("score"));
						videoItem.setStrScoreCount(jvideoItem.getString("scorecount"));
						videoItem.setStrSeriesId(jvideoItem.getString("seriesid"));
						videoItem.setStrSpeaker(jvideoItem.getString("owner"));
						videoItem.setStrCateId(jvideoItem.getString("cateid"));
						videoItem.setStrVideoId(jvideoItem.getString("id"));
						videoItem.setStrVideoName(jvideoItem.getString("series"));
						videoItem.setStrVideoFileName(jvideoItem.getString("title"));
						videoItem.setStrVideoRemoteUrl(jvideoItem.getString("url1"));
						playList.add(videoItem);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pageInfo;
	}

}
