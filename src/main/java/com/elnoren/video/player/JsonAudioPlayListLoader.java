/*
 * Loads one audio series. makeUrl fills the series id and page number into a paged address with 50
 * items per page. loadPlayList hands parsing and page info to VideoJsonParser.getAudioItemInfo2.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo;
import com.elnoren.video.parser.VideoJsonParser;

import java.util.List;

public class JsonAudioPlayListLoader extends PlayListLoader {

	public static String AUDIO_PAGE_INFO_URL="http://m.audio-host.example/api/ird/showAudio.jspx?audioDxid=%s&pageAble=true&cpage=%d&pagesHelper.pageSize=50";
	
	private String seriesId;

	
	
	public JsonAudioPlayListLoader(String seriesId) {
		super();
		this.seriesId = seriesId;
	}

	@Override
	protected String makeUrl(int page) {
		// Series id first, then page, so page 2 yields cpage=2.
		return String.format(AUDIO_PAGE_INFO_URL, seriesId,page);
	}

	@Override
	protected PageInfo loadPlayList(String url, List<SSVideoPlayListBean> playList) {
		PageInfo pageInfo=VideoJsonParser.getAudioItemInfo2(url,playList);		
		return pageInfo;
	}

}
