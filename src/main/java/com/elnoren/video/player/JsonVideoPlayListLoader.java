/*
 * Parses a video array through VideoJsonParser.getVideoItemInfo and supplies no page addresses,
 * since makeUrl returns null.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo;
import com.elnoren.video.parser.VideoJsonParser;

import java.util.List;

public class JsonVideoPlayListLoader extends PlayListLoader {

	@Override
	protected String makeUrl(int page) {
		return null;
	}

	@Override
	protected PageInfo loadPlayList(String url, List<SSVideoPlayListBean> playList) {
		// The parser's 1-or-0 fetch flag is stored as the total page count.
		int totalPage=VideoJsonParser.getVideoItemInfo(url,playList);
		PageInfo pageInfo=new PageInfo();
		pageInfo.setTotalPage(totalPage);
		return pageInfo;
	}

	

}
