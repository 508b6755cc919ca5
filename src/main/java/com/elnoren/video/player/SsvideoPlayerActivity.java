/*
 * Picks the video source from the launching intent and hands the resulting list to
 * BaseSSVideoPlayer. The checks run in a fixed order: a data URI wins over a playListBean, which
 * wins over a list URL, a list string and finally a series. Sources that need fetching go through
 * a PlayListLoader, which reports back to this activity's onPlayListOk. onDestroy detaches that
 * loader.
 */
package com.elnoren.video.player;

import android.os.Bundle;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.parser.XmlParserFactory;
import com.elnoren.video.util.VideoModuleConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放界面：按调用方传来的参数选择播放列表
 * <ul>
 * <li>intent 的 data：播放系统外的视频文件</li>
 * <li>"playListBean"：videoType 为0时播放下载到本地的视频，否则在线播放这一个视频</li>
 * <li>"videoListUrl"：公开课的视频列表接口</li>
 * <li>"videoListString"：直接给出的视频列表JSON</li>
 * <li>只有 "SeriesInfo"：按系列id取视频列表(getSERIES_XML_URL() 不为空时取XML列表)</li>
 * </ul>
 */
public class SsvideoPlayerActivity extends BaseSSVideoPlayer {

	private PlayListLoader playListLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBundle = mIntent.getExtras();
		if (mBundle == null) {
			mBundle = new Bundle();
		}
		seriesInfo = (VideoSeriesInfo) mBundle.getSerializable("SeriesInfo");
		videoType = mBundle.getInt("videoType", TYPE_ONLINE);
		// A static flag, so it stays set for later screens until another launch overwrites it.
		VideoModuleConfig.isVisibleAudioBg = mBundle.getInt("resourceType") == 4;

		if (mIntent.getData() != null) {
			videoType = TYPE_EXTERNAL;
			playExternalVideo();
		} else if (mBundle.getSerializable("playListBean") != null) {
			canDownload = true;
			if (videoType == TYPE_LOCAL) {
				playLocalVideo();
			} else {
				List<SSVideoPlayListBean> playList = new ArrayList<SSVideoPlayListBean>();
				playList.add((SSVideoPlayListBean) mBundle.getSerializable("playListBean"));
				// A single online bean skips any loader and is passed on as page 1 of 1.
				// canDownload stays true because no loader overrides it.
				onPlayListOk(playList, seriesInfo, 1, 1);
			}
		} else if (mBundle.getString("videoListUrl") != null) {
			playListLoader = new OpenCourseJsonVideoPlayListLoader();
			loadPlayList(mBundle.getString("videoListUrl"));
		} else if (mBundle.getString("videoListString") != null) {
			playListLoader = new VideoPlayListFromStringLoader(mBundle.getString("videoListString"));
			loadPlayList(null);
		} else if (seriesInfo != null) {
			String xmlUrl = getSERIES_XML_URL();
			// getSERIES_XML_URL returns null here, so the JSON loader is used unless a subclass
			// supplies a base XML address.
			if (xmlUrl != null) {
				playListLoader = new XmlVideoPlayListLoader();
				loadPlayList(xmlUrl + seriesInfo.getSerid());
			} else {
				playListLoader = new JsonVideoPlayListLoader();
				loadPlayList(String.format(RESOURCE_VIDEO_PLAY_URL, seriesInfo.getSerid()));
			}
		}
	}

	private void loadPlayList(String url) {
		playListLoader.setLoadPlayListListener(this);
		playListLoader.loadPlayListAsync(url);
	}

	/**
	 * 取课程系列XML的地址(后接系列id)，为空时用JSON接口
	 */
	public String getSERIES_XML_URL() {
		return null;
	}

	@Override
	public void onPlayListOk(List<SSVideoPlayListBean> playList, VideoSeriesInfo seriesInfo, int totalPages, int nowPage) {
		if (playListLoader != null) {
			// The loader decides whether the list may be downloaded.
			canDownload = playListLoader.isCanDownload();
		}
		super.onPlayListOk(playList, seriesInfo, totalPages, nowPage);
	}

	@Override
	protected void onDestroy() {
		if (playListLoader != null) {
			playListLoader.stopLoad();
			// Stopping and detaching keeps a late result from reaching a destroyed screen.
			playListLoader.setLoadPlayListListener(null);
		}
		super.onDestroy();
	}

	/**
	 * 从XML接口取系列信息和视频列表
	 */
	static class XmlVideoPlayListLoader extends PlayListLoader {

		@Override
		protected String makeUrl(int page) {
			// The full URL is passed in directly, so no page URL is built.
			return null;
		}

		@Override
		protected PageInfo loadPlayList(String url, List<SSVideoPlayListBean> list) {
			PageInfo pageInfo = new PageInfo();
			XmlParserFactory parser = new XmlParserFactory();
			parser.getRequestFile(url);
			if (parser.getResponse() == XmlParserFactory.RESPONSE_OK) {
				ArrayList<VideoSeriesInfo> seriesList = parser.getTopSeriesInfoListPull();
				if (!seriesList.isEmpty()) {
					// The first series in the document becomes the loader's series info.
					videoSeries = seriesList.get(0);
				}
				list.addAll(parser.getVideoListPull());
			}
			// Reported as one page when videos were found, and zero pages otherwise.
			pageInfo.setTotalPage(list.isEmpty() ? 0 : 1);
			return pageInfo;
		}
	}
}
