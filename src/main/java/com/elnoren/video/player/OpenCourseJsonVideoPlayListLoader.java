/*
 * Fetches a JSON document from the given URL on the loader's worker thread and turns it into
 * play-list entries. When "result" is 1, series details from the "msg.video" object are read into
 * the shared videoSeries field only while that field is still null, so the first series set is
 * kept across later loads. Each object in "itemList" then becomes one SSVideoPlayListBean that
 * copies its series id, title, abstract, speaker and cover from that series. The returned PageInfo
 * is never filled in here.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.util.NetUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenCourseJsonVideoPlayListLoader extends PlayListLoader {

	@Override
	protected PageInfo loadPlayList(String url, List<SSVideoPlayListBean> list) {
		String jsonStr = NetUtil.getString(url);
		PageInfo pageInfo = new PageInfo();
		if (jsonStr != null) {
			try {
				JSONObject jvideoListInfo = new JSONObject(jsonStr);
				int result = jvideoListInfo.getInt("result");
				// Any other result value leaves the list untouched, so the caller gets a blank
				// PageInfo and an empty list.
				if (result == 1) {
					JSONObject msgObject = jvideoListInfo.optJSONObject("msg");
					// A series set earlier, by a previous load or by setVideoSeries, is kept even
					// when this response describes a different one.
					if (videoSeries == null) {
						JSONObject jvideoObject = msgObject
								.optJSONObject("video");
						videoSeries = new VideoSeriesInfo();
						videoSeries.setSerid(jvideoObject.optString("videoid"));
						videoSeries.setTitle(jvideoObject
								.optString("videoname"));
						videoSeries.setKeywords(jvideoObject
								.optString("keyword"));
						videoSeries.setSearchtag(jvideoObject
								.optString("searchtag"));
						videoSeries.setInstitution(jvideoObject
								.optString("instructors"));
						videoSeries.setKeySpeaker(jvideoObject
								.optString("lecturer"));
						videoSeries.setSpeakerPosition(jvideoObject
								.optString("position"));
						videoSeries.setSpeakerPhoto(jvideoObject
								.optString("lecturercover"));
						videoSeries.setSpeakerIntroduction(jvideoObject
								.optString("instructors"));
						videoSeries.setSource(jvideoObject.optString("source"));
						videoSeries.setAbstracts(jvideoObject
								.optString("summary"));
						videoSeries.setCover(jvideoObject
								.optString("videocover"));
						videoSeries.setCoverLarge(jvideoObject
								.optString("videobigcover"));
					}
					JSONArray jvidelList = msgObject.optJSONArray("itemList");
					if (jvidelList != null) {
						int videoCount = jvidelList.length();
						for (int i = 0; i < videoCount; i++) {
							JSONObject jvideoItem = jvidelList.optJSONObject(i);
							// Array slots that are not JSON objects are skipped rather than
							// producing empty entries.
							if (jvideoItem != null) {
								SSVideoPlayListBean videoItem = new SSVideoPlayListBean();
								videoItem.setnCurrentPlay(1);
								videoItem.setnCurrentPlayTime(0);
								videoItem.setnVideoType(1);
								videoItem.setStrM3u8Url(jvideoItem
										.optString("muepath"));
								videoItem.setStrVideoId(jvideoItem
										.optString("dxid"));
								// Series-level fields come from videoSeries rather than from the
								// item, so every entry in one load shares them.
								videoItem.setStrSeriesId(videoSeries.getSerid());
								videoItem.setStrVideoFileName(jvideoItem
										.optString("itemname"));
								videoItem
										.setStrVideoName(videoSeries.getTitle());
								videoItem.setStrVideoRemoteUrl(jvideoItem
										.optString("mpepath"));
								videoItem.setStrAbstract(videoSeries
										.getAbstracts());
								videoItem.setStrSpeaker(videoSeries
										.getKeySpeaker());
								videoItem.setStrRemoteCoverUrl(videoSeries
										.getCover());
								list.add(videoItem);
							}
						}
					}
				}
			} catch (Exception e) {
				// Errors are only printed, so entries added before the failure stay in the list
				// and are still delivered.
				e.printStackTrace();
			}
		}
		return pageInfo;
	}

	@Override
	protected String makeUrl(int page) {
		// Every page maps to null, so paged loading through loadPlayListAsync(int) hands a null
		// URL to loadPlayList.
		return null;
	}
}
