/*
 * Fetches JSON text with NetUtil.getString and turns each object in it into an
 * SSVideoPlayListBean. The entry points read two shapes: a top-level array of video items, or an
 * object whose audioItemList array holds audio items. The last method also reads a pageInfo
 * object. Missing keys become empty strings or zero through the opt accessors. A malformed
 * document is printed and swallowed, so any items already appended stay in the list.
 */
package com.elnoren.video.parser;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoJsonParser {

	/**
	 * Appends to the caller's list and returns 1 once any text was fetched, even if parsing
	 * failed, and 0 only when the fetch returned null; JsonVideoPlayListLoader stores this value
	 * as the total page count.
	 */
	public static int getVideoItemInfo(String url,List<SSVideoPlayListBean> playList){
		int result=1;
		String jsonStr = NetUtil.getString(url);
		if (jsonStr == null) {
			result=0;
		}else{
			try {
				JSONArray jsonArray = new JSONArray(jsonStr);
				if(jsonArray!=null)
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jVideoItem = jsonArray.optJSONObject(i);
					if(jVideoItem!=null){
						SSVideoPlayListBean videoItem=new SSVideoPlayListBean();
						videoItem.setStrSeriesId(jVideoItem.optString("videoDxid"));
						videoItem.setStrVideoId(jVideoItem.optString("dxid"));
						videoItem.setStrVideoRemoteUrl(jVideoItem.optString("movAddre"));
						videoItem.setStrM3u8Url(jVideoItem.optString("m3u8Addre"));
						videoItem.setnVideoType(1);
						playList.add(videoItem);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return result;
	}
	
	/**
	 * Unlike the other two methods, this one builds its own list: null means the fetch failed,
	 * while an empty list means the text held no audioItemList or could not be parsed.
	 */
	public static List<SSVideoPlayListBean> getAudioItemInfo(String url){
		
		List<SSVideoPlayListBean> playList;
		
		String jsonStr = NetUtil.getString(url);
		if (jsonStr == null) {
			return null;
		}else{
			playList=new ArrayList<SSVideoPlayListBean>();
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				JSONArray jAudioList = jobj.optJSONArray("audioItemList");
				if(jAudioList!=null)
				for (int i = 0; i < jAudioList.length(); i++) {
					JSONObject jVideoItem = jAudioList.optJSONObject(i);
					if(jVideoItem!=null){
						SSVideoPlayListBean videoItem=new SSVideoPlayListBean();
						videoItem.setStrSeriesId(jVideoItem.optString("audioDxid"));
						videoItem.setStrVideoId(jVideoItem.optString("dxid"));
						videoItem.setStrVideoRemoteUrl(jVideoItem.optString("audioAddr"));
						videoItem.setnVideoType(1);
						playList.add(videoItem);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return playList;
	}
	
	/**
	 * Returns a new PageInfo even on failure, so a failed fetch looks like a page with no items;
	 * its fields are set only when a pageInfo object is present.
	 */
	public static PageInfo getAudioItemInfo2(String url,List<SSVideoPlayListBean> playList){
		PageInfo pageInfo=new PageInfo();
		String jsonStr = NetUtil.getString(url);
		if (jsonStr != null) {
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				JSONArray jAudioList = jobj.optJSONArray("audioItemList");
				JSONObject jPageInfo = jobj.optJSONObject("pageInfo");
				if(jAudioList!=null)
				for (int i = 0; i < jAudioList.length(); i++) {
					JSONObject jVideoItem = jAudioList.optJSONObject(i);
					if(jVideoItem!=null){
						SSVideoPlayListBean videoItem=new SSVideoPlayListBean();
						videoItem.setStrSeriesId(jVideoItem.optString("audioDxid"));
						videoItem.setStrVideoId(jVideoItem.optString("dxid"));
						videoItem.setStrVideoRemoteUrl(jVideoItem.optString("audioAddr"));
						// The integer item field becomes the display name as decimal text, e.g.
						// item 7 gives "7" and a missing item gives "0"; AudioPlayerAdapter parses
						// this text back to label the episode.
						videoItem.setStrVideoName(new StringBuilder().append( jVideoItem.optInt("item")).toString());
						playList.add(videoItem);
					}
				}
				if(jPageInfo!=null){
					pageInfo.setTotalPage(jPageInfo.optInt("pages"));
					pageInfo.setCount(jPageInfo.optInt("count"));
					pageInfo.setCpage(jPageInfo.optInt("cpage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return pageInfo;
	}
	
}
