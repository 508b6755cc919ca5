package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stub.StubServer.array;
import static stub.StubServer.enc;
import static stub.StubServer.fail;
import static stub.StubServer.obj;

/**
 * Routes of the stand-in server for: video, audio, open course, micro video.
 * Data: stubs/data/media/*.tsv (tab separated, '#' lines are comments) and the media files served from
 * stubs/data/media (episode.mp4, episode.wav, cover.png; each item's copy carries its id), which answer Range
 * requests as the downloader asks.
 * Lists use the house format {"result":1,"msg":{"list":[...],"pageCount","allCount","page","pageSize"}} read by
 * com.gartetor.util.JsonParser; the play lists use the formats of VideoJsonParser, OpenCourseJsonVideoPlayListLoader
 * and XmlParserFactory. Subscribing a video or an audio album goes through RssApi's addScribe/cancelScribe.
 */
public class MediaApi {

	static final String VIDEO_HOST = "http://video.example";
	static final String AUDIO_HOST = "http://m.audio-host.example";
	static final String WAP_HOST = "http://mc.m.campusdocs.example";

	/** Rows of a data file, each split on tabs. */
	static List<String[]> rows(String name) {
		return StubServer.rows("media/" + name);
	}

	/** How long a list reply takes (a phone network's delay; tests set it where the app's timing depends on it). */
	public static volatile int listDelayMillis;

	/** One page of a list in the house format; page counts from 1, an empty list still has one (empty) page. */
	static StubServer.Reply page(List<String> items, int page, int pageSize) {
		if (listDelayMillis > 0) {
			try {
				Thread.sleep(listDelayMillis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (pageSize <= 0) {
			pageSize = 20;
		}
		if (page <= 0) {
			page = 1;
		}
		int pageCount = Math.max(1, (items.size() + pageSize - 1) / pageSize);
		List<String> shown = new ArrayList<String>();
		for (int i = (page - 1) * pageSize; i < Math.min(items.size(), page * pageSize); i++) {
			shown.add(items.get(i));
		}
		return StubServer.Reply.json("{\"result\":1,\"msg\":{\"list\":" + array(shown) + ",\"pageCount\":" + pageCount
				+ ",\"allCount\":" + items.size() + ",\"page\":" + page + ",\"pageSize\":" + pageSize + "}}");
	}

	static boolean matches(String keyword, String... fields) {
		if (keyword == null || keyword.trim().length() == 0) {
			return false;
		}
		for (String f : fields) {
			if (f != null && f.contains(keyword.trim())) {
				return true;
			}
		}
		return false;
	}

	/** The ids the data gives a media file: episode.mp4 (video episodes, lessons, micro videos), episode.wav (audio
	 * episodes) or cover.png (series, albums, courses, micro videos). */
	static List<String> ids(String name) {
		List<String> mp4 = new ArrayList<String>(), wav = new ArrayList<String>(), png = new ArrayList<String>();
		for (String[] v : rows("video_series.tsv")) {
			png.add(v[0]);
			for (int i = 1; i <= Integer.parseInt(v[6]); i++) {
				mp4.add(v[0] + "-" + i);
			}
		}
		for (String[] a : rows("audio_albums.tsv")) {
			png.add(a[0]);
			for (int i = 1; i <= Integer.parseInt(a[4]); i++) {
				wav.add(a[0] + "-" + i);
			}
		}
		for (String[] c : rows("opencourses.tsv")) {
			png.addAll(Arrays.asList("lecturer" + c[0], "course" + c[0], "coursebig" + c[0]));
			for (int i = 1; i <= Integer.parseInt(c[11]); i++) {
				mp4.add(c[0] + "0" + i);
			}
		}
		for (String[] m : rows("microvideos.tsv")) {
			png.add(m[0]);
			mp4.add(m[0]);
		}
		return name.endsWith(".mp4") ? mp4 : name.endsWith(".wav") ? wav : png;
	}

	/** A media file of stubs/data/media with the item's id written into it (404 for an id the data does not give
	 * that file), honouring "Range: bytes=a-b" with a 206 reply. */
	static StubServer.Reply file(StubServer.Request r, String name, String type) throws IOException {
		String id = r.param("id", "");
		if (!ids(name).contains(id)) {
			return StubServer.Reply.status(404, "no such medium: " + id);
		}
		byte[] data = StubServer.sample("media/" + name, id);
		String range = r.headers.get("range");
		StubServer.Reply reply;
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", -1);
			int start = se[0].length() == 0 ? Math.max(0, data.length - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
			int end = se[0].length() == 0 || se[1].length() == 0 ? data.length - 1 : Math.min(Integer.parseInt(se[1]), data.length - 1);
			if (start >= data.length || start > end) {
				reply = StubServer.Reply.status(416, "range not satisfiable");
				reply.headers.put("Content-Range", "bytes */" + data.length);
				return reply;
			}
			byte[] part = new byte[end - start + 1];
			System.arraycopy(data, start, part, 0, part.length);
			reply = new StubServer.Reply(206, type, part);
			reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		} else {
			reply = StubServer.Reply.bytes(type, data);
		}
		reply.headers.put("Accept-Ranges", "bytes");
		return reply;
	}

	// ---------------- video ----------------

	static String[] videoSeries(String dxid) {
		return StubServer.row("media/video_series.tsv", dxid);
	}

	static String videoUrl(String id) {
		return VIDEO_HOST + "/media/episode.mp4?id=" + enc(id);
	}

	static String coverUrl(String id) {
		return VIDEO_HOST + "/media/cover.png?id=" + enc(id);
	}

	// ---------------- audio ----------------

	static String albumJson(String[] a) {
		return obj("dxid", a[0], "name", a[1], "author", a[2], "cataid", a[3], "itemCount", Integer.valueOf(a[4]),
				"cover", coverUrl(a[0]));
	}

	// ---------------- open course ----------------

	static String courseCataName(String cataid) {
		for (String[] c : rows("opencourse_catas.tsv")) {
			if (c[0].equals(cataid)) {
				return c[1];
			}
		}
		return null;
	}

	static String courseJson(String[] c) {
		return obj("videoid", Integer.valueOf(c[0]), "videoname", c[2], "lecturer", c[3], "position", c[4],
				"college", c[5], "source", c[6], "keyword", c[7], "searchtag", c[8], "summary", c[9],
				"instructors", c[10], "period", Integer.valueOf(c[11]), "sort", courseCataName(c[1]),
				"lecturercover", coverUrl("lecturer" + c[0]), "videocover", coverUrl("course" + c[0]),
				"videobigcover", coverUrl("coursebig" + c[0]));
	}

	static StubServer.Reply courses(StubServer.Request r, String cataid, String keyword, boolean recommendOnly) {
		List<String> items = new ArrayList<String>();
		for (String[] c : rows("opencourses.tsv")) {
			if (cataid != null && cataid.length() > 0 && !c[1].equals(cataid)) {
				continue;
			}
			if (keyword != null && !matches(keyword, c[2], c[3], c[7], c[8])) {
				continue;
			}
			if (recommendOnly && !"1".equals(c[12])) {
				continue;
			}
			items.add(courseJson(c));
		}
		return page(items, r.intParam("page", 1), r.intParam("pageSize", 20));
	}

	// ---------------- micro video ----------------

	static StubServer.Reply microVideos(StubServer.Request r, final int sortColumn) {
		List<String[]> list = rows("microvideos.tsv");
		Collections.sort(list, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return Long.compare(Long.parseLong(b[sortColumn]), Long.parseLong(a[sortColumn]));
			}
		});
		List<String> items = new ArrayList<String>();
		for (String[] m : list) {
			items.add(obj("videodxid", m[0], "videoName", m[1], "author", m[2], "authorIntroductor", m[3],
					"keyword", m[4], "longer", m[5], "summary", m[6], "playtimes", Integer.valueOf(m[7]),
					"downloadTimes", Integer.valueOf(m[8]), "inserttime", Long.valueOf(m[9]), "unit", m[10],
					"source", m[11], "cover", coverUrl(m[0]), "path", WAP_HOST + "/media/episode.mp4?id=" + m[0],
					"iphoneAddr", WAP_HOST + "/media/episode.m3u8?id=" + m[0]));
		}
		return page(items, r.intParam("page", 1), r.intParam("pageSize", 20));
	}

	static void register() {
		// ---------------- video: catalogue, channels, play list ----------------
		StubServer.route("/api/ird/showVideoCata.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<String> items = new ArrayList<String>();
				int sorder = 0;
				for (String[] c : rows("video_catas.tsv")) {
					items.add(obj("cataId", c[0], "cataName", c[1], "intro", c[2], "sorder", Integer.valueOf(sorder++),
							"resourceType", Integer.valueOf(3)));
				}
				return page(items, 1, Math.max(items.size(), 1));
			}
		});
		StubServer.route("/api/ird/showVideoList.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String cataid = r.param("cataid", "");
				List<String> items = new ArrayList<String>();
				for (String[] v : rows("video_series.tsv")) {
					if (v[1].equals(cataid)) {
						items.add(obj("dxid", v[0], "seriesId", v[0], "videoName", v[2], "author", v[3], "keyword", v[4],
								"inserttime", v[5], "cover", coverUrl(v[0])));
					}
				}
				return page(items, r.intParam("cpage", 1), r.intParam("pagesHelper.pageSize", 20));
			}
		});
		// the episodes of a video series: a bare array read by VideoJsonParser.getVideoItemInfo
		StubServer.route("/api/ird/showVideo.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String dxid = r.param("videoDxid", "");
				List<String> items = new ArrayList<String>();
				String[] v = videoSeries(dxid);
				if (v != null) {
					for (int i = 1; i <= Integer.parseInt(v[6]); i++) {
						String id = v[0] + "-" + i;
						items.add(obj("videoDxid", v[0], "dxid", id, "movAddre", videoUrl(id), "m3u8Addre",
								VIDEO_HOST + "/media/episode.m3u8?id=" + id));
					}
				}
				return StubServer.Reply.json(array(items));
			}
		});
		// a series and its videos as XML (EryaVideoPlayerActivity, XmlParserFactory)
		StubServer.route("/outputXMLAction!outVideoXml", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String[] v = videoSeries(r.param("sid", ""));
				StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
				if (v == null) {
					return StubServer.Reply.text("text/xml;charset=UTF-8", b.append("<videos count=\"0\"></videos>\n").toString());
				}
				b.append("<videos count=\"1\">\n<series><serid>").append(v[0]).append("</serid><title>").append(v[2])
						.append("</title><keySpeaker>").append(v[3]).append("</keySpeaker><keywords>").append(v[4])
						.append("</keywords><cateId>").append(v[1]).append("</cateId><cover>").append(coverUrl(v[0]).replace("&", "&amp;"))
						.append("</cover><abstracts>").append(v[2]).append("，").append(v[3]).append("主讲。</abstracts></series>\n");
				for (int i = 1; i <= Integer.parseInt(v[6]); i++) {
					String id = v[0] + "-" + i;
					b.append("<video><videoid>").append(id).append("</videoid><seriesid>").append(v[0])
							.append("</seriesid><title>第").append(i).append("集</title><url>").append(videoUrl(id))
							.append("</url></video>\n");
				}
				return StubServer.Reply.text("text/xml;charset=UTF-8", b.append("</videos>\n").toString());
			}
		});

		// ---------------- audio: catalogue, albums, search, episodes ----------------
		StubServer.route("/api/ird/showAudioCata.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<String> items = new ArrayList<String>();
				int sorder = 0;
				for (String[] c : rows("audio_catas.tsv")) {
					items.add(obj("cataId", c[0], "cataName", c[1], "intro", c[2], "sorder", Integer.valueOf(sorder++),
							"resourceType", Integer.valueOf(4)));
				}
				return page(items, 1, Math.max(items.size(), 1));
			}
		});
		StubServer.route("/api/ird/showAudioList.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String cataid = r.param("cataid", "");
				List<String> items = new ArrayList<String>();
				for (String[] a : rows("audio_albums.tsv")) {
					if (a[3].equals(cataid)) {
						items.add(albumJson(a));
					}
				}
				return page(items, r.intParam("cpage", 1), r.intParam("pagesHelper.pageSize", 20));
			}
		});
		StubServer.route("/api/ird/searchAudios.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String keyword = r.param("audioName", "");
				List<String> items = new ArrayList<String>();
				for (String[] a : rows("audio_albums.tsv")) {
					if (matches(keyword, a[1], a[2])) {
						items.add(albumJson(a));
					}
				}
				return page(items, r.intParam("cpage", 1), r.intParam("pagesHelper.pageSize", 20));
			}
		});
		// the episodes of an album, paged when pageAble=true (VideoJsonParser.getAudioItemInfo2)
		StubServer.route("/api/ird/showAudio.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String dxid = r.param("audioDxid", "");
				int count = 0;
				for (String[] a : rows("audio_albums.tsv")) {
					if (a[0].equals(dxid)) {
						count = Integer.parseInt(a[4]);
					}
				}
				boolean paged = "true".equals(r.param("pageAble"));
				int pageSize = paged ? Math.max(1, r.intParam("pagesHelper.pageSize", 20)) : Math.max(1, count);
				int cpage = paged ? Math.max(1, r.intParam("cpage", 1)) : 1;
				int pages = Math.max(1, (count + pageSize - 1) / pageSize);
				List<String> items = new ArrayList<String>();
				for (int i = (cpage - 1) * pageSize + 1; i <= Math.min(count, cpage * pageSize); i++) {
					String id = dxid + "-" + i;
					items.add(obj("audioDxid", dxid, "dxid", id, "item", Integer.valueOf(i), "audioAddr",
							AUDIO_HOST + "/media/episode.wav?id=" + enc(id)));
				}
				String json = "{\"audioItemList\":" + array(items);
				if (paged) {
					json += ",\"pageInfo\":" + obj("pages", Integer.valueOf(pages), "count", Integer.valueOf(count), "cpage",
							Integer.valueOf(cpage));
				}
				return StubServer.Reply.json(json + "}");
			}
		});

		// ---------------- open course ----------------
		StubServer.route("/apis/video/videoCatas.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<String> items = new ArrayList<String>();
				for (String[] c : rows("opencourse_catas.tsv")) {
					items.add(obj("id", Integer.valueOf(c[0]), "name", c[1]));
				}
				return page(items, r.intParam("page", 1), r.intParam("pageSize", 1000));
			}
		});
		StubServer.route("/apis/video/videos.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return courses(r, r.param("cataid", ""), null, false);
			}
		});
		StubServer.route("/apis/video/videoRecoms.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return courses(r, null, null, true);
			}
		});
		StubServer.route("/apis/video/searchVideos.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return courses(r, null, r.param("sw", ""), false);
			}
		});
		// a course and its lessons (OpenCourseJsonVideoPlayListLoader)
		StubServer.route("/apis/video/videoVo.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String dxid = r.param("dxid", "");
				for (String[] c : rows("opencourses.tsv")) {
					if (c[0].equals(dxid)) {
						List<String> lessons = new ArrayList<String>();
						for (int i = 1; i <= Integer.parseInt(c[11]); i++) {
							String id = c[0] + "0" + i;
							lessons.add(obj("dxid", id, "itemname", "第" + i + "讲 " + c[2], "mpepath",
									WAP_HOST + "/media/episode.mp4?id=" + id, "muepath", WAP_HOST + "/media/episode.m3u8?id=" + id));
						}
						String video = courseJson(c);
						return StubServer.Reply.json("{\"result\":1,\"msg\":{\"video\":" + video + ",\"itemList\":" + array(lessons) + "}}");
					}
				}
				return fail("课程不存在");
			}
		});

		// ---------------- micro video ----------------
		StubServer.route("/apis/microVideo/microVideos.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return microVideos(r, 9);
			}
		});
		StubServer.route("/apis/microVideo/microVideosByDownload.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return microVideos(r, 8);
			}
		});
		StubServer.route("/apis/microVideo/microVideosByScan.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return microVideos(r, 7);
			}
		});

		// ---------------- media files ----------------
		StubServer.route("/media/episode.mp4", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws IOException {
				return file(r, "episode.mp4", "video/mp4");
			}
		});
		// the HLS address of an episode: a one-segment playlist of the same file
		StubServer.route("/media/episode.m3u8", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return StubServer.Reply.text("application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\n"
						+ "episode.mp4?id=" + enc(r.param("id", "")) + "\n#EXT-X-ENDLIST\n");
			}
		});
		StubServer.route("/media/episode.wav", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws IOException {
				return file(r, "episode.wav", "audio/wav");
			}
		});
		StubServer.route("/media/cover.png", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws IOException {
				return file(r, "cover.png", "image/png");
			}
		});
	}
}
