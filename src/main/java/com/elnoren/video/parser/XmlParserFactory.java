/*
 * Downloads one XML document of video series and videos, keeps its bytes, and parses them again on
 * each request with a pull parser. getRequestFile must run first. It sets data and the response
 * code, and runs a trial parse that fills no list, only to choose between RESPONSE_OK and
 * RESPONSE_PARSE_FAILED. The two list getters and getResultCountPull each build a fresh parser
 * over the same bytes, so they can be called in any order and more than once. Without data the
 * lists come back empty and the count is -1.
 */
package com.elnoren.video.parser;

import android.util.Xml;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.util.NetUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * 视频XML接口的解析：先取回XML(getRequestFile)，再按需用pull方式解析出课程系列、结果数和视频列表。
 * 
 * <pre>
 * &lt;videos count="n"&gt;
 *   &lt;series&gt;&lt;serid/&gt;&lt;title/&gt;&lt;keySpeaker/&gt;...&lt;abstracts/&gt;&lt;/series&gt;
 *   &lt;video&gt;&lt;videoid/&gt;&lt;seriesid/&gt;&lt;title/&gt;&lt;url/&gt;&lt;m3u8/&gt;&lt;/video&gt;
 * &lt;/videos&gt;
 * </pre>
 */
public class XmlParserFactory {
	/** 初始化失败 */
	public static final int RESPONSE_INIT_FAILED = -1;
	public static final int RESPONSE_OK = 0;
	/** 下载失败 */
	public static final int RESPONSE_DOWNLOAD_FAILED = 1;
	/** 数据长度为0 */
	public static final int RESPONSE_EMPTY = 2;
	/** 解析失败 */
	public static final int RESPONSE_PARSE_FAILED = 3;

	private int response = RESPONSE_INIT_FAILED;
	/**
	 * Bytes of the last successful download. Null after a null URL or a failed or empty download,
	 * which makes every later parse return nothing.
	 */
	private byte[] data;

	/**
	 * 取回XML数据，结果由 getResponse() 给出
	 */
	public void getRequestFile(String url) {
		// Cleared first so a failed fetch can't leave the previous document behind for the
		// getters.
		data = null;
		if (url == null) {
			response = RESPONSE_INIT_FAILED;
			return;
		}
		byte[] bytes = NetUtil.getByte(url);
		if (bytes == null) {
			response = RESPONSE_DOWNLOAD_FAILED;
		} else if (bytes.length == 0) {
			response = RESPONSE_EMPTY;
		} else {
			data = bytes;
			// Two null lists make parse only check that the whole document reads without error.
			// data stays set even when this fails, so the getters may still return the entries
			// read before the error.
			response = parse(null, null) ? RESPONSE_OK : RESPONSE_PARSE_FAILED;
		}
	}

	public int getResponse() {
		return response;
	}

	public ArrayList<VideoSeriesInfo> getTopSeriesInfoListPull() {
		ArrayList<VideoSeriesInfo> list = new ArrayList<VideoSeriesInfo>();
		parse(list, null);
		return list;
	}

	public ArrayList<SSVideoPlayListBean> getVideoListPull() {
		ArrayList<SSVideoPlayListBean> list = new ArrayList<SSVideoPlayListBean>();
		parse(null, list);
		return list;
	}

	/**
	 * 结果总数：根元素的count属性，没有时为课程系列数
	 */
	public int getResultCountPull() {
		if (data == null) {
			return -1;
		}
		try {
			XmlPullParser parser = newParser();
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// Only the first start tag, the root, is examined. With count="12" the result is
				// 12. Without the attribute the loop breaks and the series are counted instead,
				// giving 2 for two series blocks. A non-numeric count throws and yields -1.
				if (event == XmlPullParser.START_TAG) {
					String count = parser.getAttributeValue(null, "count");
					if (count != null) {
						return Integer.parseInt(count.trim());
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return getTopSeriesInfoListPull().size();
	}

	private XmlPullParser newParser() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// A new stream over the stored bytes, so every parse starts at the beginning, read as
		// UTF-8.
		parser.setInput(new ByteArrayInputStream(data), "UTF-8");
		return parser;
	}

	/**
	 * Keeps at most one open series and one open video. A child element's text goes to the open
	 * video if there is one, else to the open series, and is dropped otherwise. A null list means
	 * its entries are built but not kept. Returns false on any read error.
	 */
	private boolean parse(ArrayList<VideoSeriesInfo> seriesList, ArrayList<SSVideoPlayListBean> videoList) {
		if (data == null) {
			return false;
		}
		try {
			XmlPullParser parser = newParser();
			VideoSeriesInfo series = null;
			SSVideoPlayListBean video = null;
			// Id of the most recently closed series. Each new video starts with it, so a video
			// belongs to the series before it unless its own seriesid element overrides that.
			String lastSeriesId = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("series".equals(tag)) {
						series = new VideoSeriesInfo();
					} else if ("video".equals(tag)) {
						video = new SSVideoPlayListBean();
						video.setnVideoType(1);
						video.setStrSeriesId(lastSeriesId);
					} else if (video != null) {
						// The video is checked first, so a title inside a video names the video,
						// not the series. nextText leaves the parser on the end tag, and an
						// element holding child elements throws here and fails the whole parse.
						setVideoField(video, tag, parser.nextText());
					} else if (series != null) {
						setSeriesField(series, tag, parser.nextText());
					}
				} else if (event == XmlPullParser.END_TAG) {
					String tag = parser.getName();
					if ("series".equals(tag) && series != null) {
						lastSeriesId = series.getSerid();
						if (seriesList != null) {
							seriesList.add(series);
						}
						series = null;
					} else if ("video".equals(tag) && video != null) {
						if (videoList != null) {
							videoList.add(video);
						}
						video = null;
					}
				}
				event = parser.next();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void setSeriesField(VideoSeriesInfo series, String tag, String value) {
		if ("serid".equals(tag)) {
			series.setSerid(value);
		} else if ("title".equals(tag)) {
			series.setTitle(value);
		} else if ("keySpeaker".equals(tag)) {
			series.setKeySpeaker(value);
		} else if ("speakerPosition".equals(tag)) {
			series.setSpeakerPosition(value);
		} else if ("speakerPhoto".equals(tag)) {
			series.setSpeakerPhoto(value);
		} else if ("speakerIntroduction".equals(tag)) {
			series.setSpeakerIntroduction(value);
		} else if ("cateId".equals(tag)) {
			series.setCateId(value);
		} else if ("keywords".equals(tag)) {
			series.setKeywords(value);
		} else if ("searchtag".equals(tag)) {
			series.setSearchtag(value);
		} else if ("source".equals(tag)) {
			series.setSource(value);
		} else if ("cover".equals(tag)) {
			series.setCover(value);
		} else if ("coverLarge".equals(tag)) {
			series.setCoverLarge(value);
		} else if ("institution".equals(tag)) {
			series.setInstitution(value);
		} else if ("score".equals(tag)) {
			series.setScore(value);
		} else if ("scoreCount".equals(tag)) {
			series.setScoreCount(value);
		} else if ("subject".equals(tag)) {
			series.setSubject(value);
		} else if ("playtimes".equals(tag)) {
			series.setPlaytimes(value);
		} else if ("abstracts".equals(tag)) {
			series.setAbstracts(value);
		}
	}

	private void setVideoField(SSVideoPlayListBean video, String tag, String value) {
		if ("videoid".equals(tag)) {
			video.setStrVideoId(value);
		} else if ("seriesid".equals(tag)) {
			video.setStrSeriesId(value);
		} else if ("title".equals(tag)) {
			video.setStrVideoFileName(value);
		} else if ("url".equals(tag)) {
			video.setStrVideoRemoteUrl(value);
		} else if ("m3u8".equals(tag)) {
			video.setStrM3u8Url(value);
		}
	}
}
