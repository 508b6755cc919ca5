package stub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.StubServer.array;
import static stub.StubServer.fail;
import static stub.StubServer.obj;

/**
 * Routes of the stand-in server for: library page, newspapers, RSS, favourites, subscriptions, offline reading.
 * Data: stubs/data/rss/*.tsv (tab separated, '#' lines are comments). Replies use the house format
 * {"result":1,"msg":{"list":[...],"pageCount","allCount","page","pageSize"}} read by com.gartetor.util.JsonParser.
 * The cloud subscriptions of each user (addScribe / cancelScribe / showUserScribes) and the bound apps are kept here.
 */
public class RssApi {

	static final String CONTENT = "http://content.m.campusdocs.example";
	static final String NP_HOST = "http://newspaper.m.campusdocs.example";

	/** Cloud subscriptions per user: user -> (type:id -> subscription JSON fields). */
	public static final Map<String, Map<String, Map<String, String>>> subscriptions =
			Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Map<String, String>>>());

	/** Apps bound by bindApp.jspx per user name: user -> app ids. */
	public static final Map<String, List<String>> boundApps =
			Collections.synchronizedMap(new LinkedHashMap<String, List<String>>());

	/** While true, this area's routes answer 503, as when the server is down (a test reads offline copies then). */
	public static volatile boolean down;

	static void route(String path, StubServer.Handler handler) {
		route("*", path, handler);
	}

	static void route(String host, String path, final StubServer.Handler handler) {
		StubServer.route(host, path, new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				return down ? StubServer.Reply.status(503, "service unavailable") : handler.handle(r);
			}
		});
	}

	/** Rows of a data file, each split on tabs. */
	static List<String[]> rows(String name) {
		return StubServer.rows("rss/" + name);
	}

	static byte[] bytes(String name) throws IOException {
		return Files.readAllBytes(new File(StubServer.dataDir(), "rss/" + name).toPath());
	}

	/** One page of a list in the house format. page counts from 1. */
	static StubServer.Reply page(List<String> items, int page, int pageSize) {
		if (pageSize <= 0) {
			pageSize = 20;
		}
		if (page <= 0) {
			page = 1;
		}
		int pageCount = (items.size() + pageSize - 1) / pageSize;
		List<String> shown = new ArrayList<String>();
		for (int i = (page - 1) * pageSize; i < Math.min(items.size(), page * pageSize); i++) {
			shown.add(items.get(i));
		}
		return StubServer.Reply.json("{\"result\":1,\"msg\":{\"list\":" + array(shown) + ",\"pageCount\":" + pageCount
				+ ",\"allCount\":" + items.size() + ",\"page\":" + page + ",\"pageSize\":" + pageSize + "}}");
	}

	static StubServer.Reply html(String title, String body) {
		return StubServer.Reply.text("text/html;charset=UTF-8", "<html><head><meta charset=\"utf-8\"/><title>"
				+ title + "</title></head><body>" + body + "</body></html>");
	}

	/** The logged-in user of a request (the login's session, see SchoolApi.userOf): "schoolId/username", or null. */
	static String user(StubServer.Request r) {
		org.json.JSONObject u = SchoolApi.userOf(r);
		return u == null ? null : u.optInt("schoolId") + "/" + u.optString("username");
	}

	static String npJson(String[] p) {
		return obj("dxid", p[0], "npName", p[2], "cover", NP_HOST + "/np/cover.jspx?dxid=" + p[0], "pubDate", p[3],
				"insertTime", p[3], "mark", p[7], "sorder", 0, "url", NP_HOST + "/np/paper.jspx?dxid=" + p[0]);
	}

	static String[] paper(String dxid) {
		return StubServer.row("rss/np_papers.tsv", dxid);
	}

	static String[] channel(String uuid) {
		return StubServer.row("rss/rss_channels.tsv", uuid);
	}

	static String rssItemJson(String[] it, String channelName) {
		return obj("id", it[1], "chnlUuid", it[0], "title", it[2], "pubDate", it[3], "author", it[4],
				"description", it[5], "link", CONTENT + "/rss/item.jspx?id=" + it[1], "source", channelName,
				"sourceUrl", CONTENT + "/rss/channel.jspx?uuid=" + it[0], "resourceType", 5);
	}

	static String npItemJson(String[] a, String paperName) {
		return obj("id", a[1], "chnlUuid", a[0], "title", a[3], "pubDate", a[4], "author", a[5], "reVersion", a[2],
				"description", a[3], "link", NP_HOST + "/np/article.jspx?dxid=" + a[0] + "&id=" + a[1],
				"source", paperName, "resourceType", 2);
	}

	static void register() {
		// ---------------- newspapers ----------------
		route("/apis/newspaper/getAreas.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<String> items = new ArrayList<String>();
				List<String[]> papers = rows("np_papers.tsv");
				for (String[] a : rows("np_areas.tsv")) {
					int size = 0;
					for (String[] p : papers) {
						if (p[1].equals(a[0])) {
							size++;
						}
					}
					items.add(obj("areaId", Integer.valueOf(a[0]), "areaName", a[1], "paperSize", size));
				}
				return page(items, 1, Math.max(items.size(), 1));
			}
		});
		route("/apis/newspaper/getNpsByAreaid.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<String> items = new ArrayList<String>();
				for (String[] p : rows("np_papers.tsv")) {
					if (p[1].equals(r.param("areaid", ""))) {
						items.add(npJson(p));
					}
				}
				return page(items, r.intParam("page", 1), r.intParam("pageSize", 24));
			}
		});
		// all papers, or the hot ones (hot=true)
		route("/api/ird/showAllNP.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				boolean hot = "true".equals(r.param("hot"));
				List<String> items = new ArrayList<String>();
				for (String[] p : rows("np_papers.tsv")) {
					if (!hot || p[4].equals("1")) {
						items.add(npJson(p));
					}
				}
				return page(items, r.intParam("cpage", 1), r.intParam("pagesHelper.pageSize", 24));
			}
		});
		route("/apis/newspaper/mnpSearch.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String sw = r.param("sw", "").trim();
				if (sw.length() == 0) {
					return fail("请输入报纸名称");
				}
				List<String> items = new ArrayList<String>();
				for (String[] p : rows("np_papers.tsv")) {
					if (p[2].contains(sw)) {
						items.add(npJson(p));
					}
				}
				return page(items, r.intParam("page", 1), r.intParam("pageSize", 24));
			}
		});
		route("/apis/newspaper/getNpsRecs.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<String> items = new ArrayList<String>();
				for (String[] p : rows("np_papers.tsv")) {
					if (p[5].equals("1")) {
						items.add(npJson(p));
					}
				}
				return page(items, 1, Math.max(items.size(), 1));
			}
		});
		// the papers put on an empty guest shelf
		route("/apis/newspaper/getNpsScs.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<String> items = new ArrayList<String>();
				for (String[] p : rows("np_papers.tsv")) {
					if (p[6].equals("1")) {
						items.add(npJson(p));
					}
				}
				return page(items, 1, Math.max(items.size(), 1));
			}
		});
		// the articles of a paper, newest issue, by page (revision narrows to one page of the paper)
		route("/apis/newspaper/getNpDetailList.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String[] paper = paper(r.param("dxid", ""));
				if (paper == null) {
					return fail("没有这份报纸");
				}
				String revision = r.param("revision", "");
				List<String> items = new ArrayList<String>();
				for (String[] a : rows("np_articles.tsv")) {
					if (a[0].equals(paper[0]) && (revision.length() == 0 || a[2].equals(revision))) {
						items.add(npItemJson(a, paper[2]));
					}
				}
				return page(items, r.intParam("page", 1), r.intParam("pageSize", 20));
			}
		});
		// a newspaper article by id (and its paper's dxid, where given)
		final StubServer.Handler npArticle = new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				for (String[] a : rows("np_articles.tsv")) {
					if (a[1].equals(r.param("id")) && (r.param("dxid", "").length() == 0 || a[0].equals(r.param("dxid")))) {
						String[] paper = paper(a[0]);
						return StubServer.Reply.json("{\"result\":1,\"msg\":" + npItemJson(a, paper == null ? "" : paper[2]) + "}");
					}
				}
				return fail("没有这篇文章");
			}
		};
		route("/apis/newspaper/getDetailContent.jspx", npArticle);
		route("/np/article.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				for (String[] a : rows("np_articles.tsv")) {
					if (a[1].equals(r.param("id"))) {
						return StubServer.Reply.text("text/html;charset=UTF-8", a[6]);
					}
				}
				return StubServer.Reply.status(404, "no such article");
			}
		});
		route("/np/cover.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws IOException {
				if (paper(r.param("dxid", "")) == null) {
					return StubServer.Reply.status(404, "no such paper");
				}
				return StubServer.Reply.bytes("image/png", bytes("cover.png"));
			}
		});

		// ---------------- RSS catalogue, channels, items ----------------
		// root of the resource catalogue (the content centre's "Rss" tab); childUrl keeps the page placeholder
		route("/api/app/resouceCatas.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<String> items = new ArrayList<String>();
				for (String[] c : rows("rss_catas.tsv")) {
					items.add(obj("cataId", c[0], "cataName", c[1], "intro", c[2], "resourceType", Integer.valueOf(c[3]),
							"sorder", Integer.valueOf(c[4]), "childUrl", "http://m.campusdocs.example/api/rss/rssCataChannelList.jspx?cataid="
									+ c[0] + "&cpage=p_a_g_e"));
				}
				return page(items, r.intParam("page", 1), 20);
			}
		});
		route("/api/rss/resourceCataList.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<String> items = new ArrayList<String>();
				for (String[] c : rows("rss_catas.tsv")) {
					items.add(obj("cataId", c[0], "cataName", c[1], "intro", c[2], "resourceType", Integer.valueOf(c[3]),
							"sorder", Integer.valueOf(c[4])));
				}
				return page(items, 1, Math.max(items.size(), 1));
			}
		});
		route("/api/rss/rssCataChannelList.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<String> items = new ArrayList<String>();
				for (String[] c : rows("rss_channels.tsv")) {
					if (c[1].equals(r.param("cataid"))) {
						items.add(obj("uuid", c[0], "channel", c[2], "cataId", c[1], "imgUrl", "/rss/icon.jspx?uuid=" + c[0],
								"resourceType", 5, "available", 1));
					}
				}
				return page(items, r.intParam("cpage", 1), r.intParam("pagesHelper.pageSize", 20));
			}
		});
		route("/rss/channel.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String[] ch = channel(r.param("uuid", ""));
				if (ch == null) {
					return fail("没有这个频道");
				}
				List<String> items = new ArrayList<String>();
				for (String[] it : rows("rss_items.tsv")) {
					if (it[0].equals(ch[0])) {
						items.add(rssItemJson(it, ch[2]));
					}
				}
				return page(items, r.intParam("cpage", 1), r.intParam("pageSize", 20));
			}
		});
		route("/apis/rss/rssChannelItemInfo.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				for (String[] it : rows("rss_items.tsv")) {
					if (it[1].equals(r.param("id"))) {
						String[] ch = channel(it[0]);
						return StubServer.Reply.json("{\"result\":1,\"msg\":" + rssItemJson(it, ch == null ? "" : ch[2]) + "}");
					}
				}
				// an article shared from a newspaper comes here too (the share hands on only its id)
				return npArticle.handle(r);
			}
		});
		route("/rss/item.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				for (String[] it : rows("rss_items.tsv")) {
					if (it[1].equals(r.param("id"))) {
						return StubServer.Reply.text("text/html;charset=UTF-8", it[6]);
					}
				}
				return StubServer.Reply.status(404, "no such item");
			}
		});
		route("/rss/channelNewCover.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String uuid = r.param("uuid", "");
				if (channel(uuid) == null && paper(uuid) == null) {
					return fail("没有这个频道");
				}
				String cover = CONTENT + "/rss/cover.jspx?uuid=" + uuid;
				return StubServer.Reply.json("{\"result\":1,\"msg\":" + obj("channelUuid", uuid, "iphCover", cover, "adrCover", cover) + "}");
			}
		});
		// an article's picture (id), a channel's or newspaper's cover (uuid), a channel's icon (uuid): the sample with the id in it
		StubServer.Handler image = new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws IOException {
				boolean picture = r.path.endsWith("image.jspx");
				String id = r.param(picture ? "id" : "uuid", "");
				boolean known = !picture && (channel(id) != null || r.path.endsWith("cover.jspx") && paper(id) != null);
				for (String[] it : rows("rss_items.tsv")) {
					known |= picture && it[1].equals(id);
				}
				if (!known) {
					return StubServer.Reply.status(404, "no such picture: " + id);
				}
				return StubServer.Reply.bytes("image/png", StubServer.sample(picture ? "rss/image.png" : "rss/cover.png", id));
			}
		};
		route("/rss/cover.jspx", image);
		route("/rss/icon.jspx", image);
		route("/rss/image.jspx", image);

		// the audio albums put on an empty guest shelf
		route("/apis/audio/audioPresetList.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<String> items = new ArrayList<String>();
				for (String[] a : rows("audio_presets.tsv")) {
					items.add(obj("dxid", a[0], "name", a[1], "author", a[2], "cataid", a[3], "itemCount", Integer.valueOf(a[4])));
				}
				return page(items, 1, Math.max(items.size(), 1));
			}
		});

		// ---------------- cloud subscriptions ----------------
		// type=rss|srss|urss with cataid and uuid, or another type (np, video, audio...) with dxid
		route("/api/ird/addScribe.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String user = user(r);
				if (user == null) {
					return StubServer.Reply.json("{\"result\":2,\"errorMsg\":\"未登录\"}");
				}
				String type = r.param("type", "");
				String id = r.param("uuid", r.param("dxid", ""));
				if (type.length() == 0 || id.length() == 0) {
					return fail("参数错误");
				}
				synchronized (subscriptions) {
					Map<String, Map<String, String>> mine = subscriptions.get(user);
					if (mine == null) {
						mine = new LinkedHashMap<String, Map<String, String>>();
						subscriptions.put(user, mine);
					}
					if (mine.containsKey(type + ":" + id)) {
						return StubServer.Reply.json("{\"result\":3,\"errorMsg\":\"已订阅\"}");
					}
					Map<String, String> s = new LinkedHashMap<String, String>();
					s.put("type", type);
					s.put(r.param("uuid") != null ? "uuid" : "dxid", id);
					s.put("cataId", r.param("cataid", ""));
					String[] ch = channel(id);
					String[] p = paper(id);
					s.put("name", ch != null ? ch[2] : p != null ? p[2] : id);
					if (p != null) {
						s.put("cover", NP_HOST + "/np/cover.jspx?dxid=" + id);
					}
					s.put("insertTime", String.valueOf(System.currentTimeMillis()));
					mine.put(type + ":" + id, s);
				}
				return StubServer.Reply.json("{\"result\":1,\"msg\":\"订阅成功\"}");
			}
		});
		route("/api/ird/cancelScribe.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String user = user(r);
				if (user == null) {
					return StubServer.Reply.json("{\"result\":2,\"errorMsg\":\"未登录\"}");
				}
				String key = r.param("type", "") + ":" + r.param("uuid", r.param("dxid", ""));
				Map<String, Map<String, String>> mine = subscriptions.get(user);
				if (mine != null) {
					mine.remove(key);
				}
				return StubServer.Reply.json("{\"result\":1,\"msg\":\"已取消订阅\"}");
			}
		});
		route("/api/ird/showUserScribes.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String user = user(r);
				if (user == null) {
					return StubServer.Reply.json("{\"result\":2,\"errorMsg\":\"未登录\"}");
				}
				List<String> items = new ArrayList<String>();
				Map<String, Map<String, String>> mine = subscriptions.get(user);
				if (mine != null) {
					synchronized (subscriptions) {
						for (Map<String, String> s : mine.values()) {
							StringBuilder b = new StringBuilder("{");
							for (Map.Entry<String, String> e : s.entrySet()) {
								if (b.length() > 1) {
									b.append(',');
								}
								b.append(StubServer.q(e.getKey())).append(':').append(StubServer.q(e.getValue()));
							}
							items.add(b.append('}').toString());
						}
					}
				}
				return page(items, 1, Math.max(items.size(), 1));
			}
		});
		route("/api/app/bindApp.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String username = r.param("username", "");
				String appId = r.param("appId", "");
				if (username.length() == 0 || username.equals("guest")) {
					return StubServer.Reply.json("{\"result\":2,\"errorMsg\":\"未登录\"}");
				}
				synchronized (boundApps) {
					List<String> apps = boundApps.get(username);
					if (apps == null) {
						apps = new ArrayList<String>();
						boundApps.put(username, apps);
					}
					if (apps.contains(appId)) {
						return StubServer.Reply.json("{\"result\":3,\"errorMsg\":\"已添加\"}");
					}
					apps.add(appId);
				}
				return StubServer.Reply.json("{\"result\":1}");
			}
		});
		route("/api/app/unBindApp.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<String> apps = boundApps.get(r.param("username", ""));
				if (apps != null) {
					apps.remove(r.param("appId", ""));
				}
				return StubServer.Reply.json("{\"result\":1}");
			}
		});

		// ---------------- the library page (SubscriptionActivity's rows) ----------------
		// 地方文献: library.example/node/<n>.jspx for each node in library_docs.tsv
		List<String> nodes = new ArrayList<String>();
		for (String[] d : rows("library_docs.tsv")) {
			if (!nodes.contains(d[0])) {
				nodes.add(d[0]);
			}
		}
		for (final String node : nodes) {
			route("library.example", "/node/" + node + ".jspx", new StubServer.Handler() {
				public StubServer.Reply handle(StubServer.Request r) {
					StringBuilder b = new StringBuilder();
					String library = "";
					for (String[] d : rows("library_docs.tsv")) {
						if (d[0].equals(node)) {
							library = d[1];
							b.append("<div class=\"doc\"><h4>").append(d[2]).append("</h4><p>").append(d[3]).append("</p></div>");
						}
					}
					return html(library + "地方文献", "<h3>" + library + "地方文献</h3>" + b);
				}
			});
		}
		// the search box of the home tiles: library.example/search.jspx?q=
		route("library.example", "/search.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String q = r.param("q", "").trim();
				StringBuilder b = new StringBuilder();
				int n = 0;
				for (String[] book : rows("library_books.tsv")) {
					if (q.length() > 0 && (book[0].contains(q) || book[1].contains(q))) {
						n++;
						b.append("<li class=\"book\">").append(book[0]).append(" / ").append(book[1]).append(" 索书号 ")
								.append(book[2]).append(" ").append(book[3]).append("</li>");
					}
				}
				return html("检索结果", "<p>检索“" + q + "”，共 " + n + " 条</p><ul>" + b + "</ul>");
			}
		});
		// 馆藏查询: a library's catalogue page (SchoolInfo.opacUrl: http://library.example/opac/<schoolId>.jspx), searched by q
		route("library.example", "/opac/*", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String q = r.param("q", "").trim();
				String id = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".jspx", "");
				org.json.JSONObject school = id.matches("\\d+") ? SchoolApi.schoolById(Integer.parseInt(id)) : null;
				if (school == null) {
					return StubServer.Reply.status(404, "no such library");
				}
				StringBuilder b = new StringBuilder("<h3>").append(school.optString("name")).append("馆藏查询</h3><form action=\"")
						.append(r.path).append("\"><input name=\"q\" value=\"").append(q)
						.append("\"/><input type=\"submit\" value=\"检索\"/></form><ul>");
				for (String[] book : rows("library_books.tsv")) {
					if (q.length() > 0 && (book[0].contains(q) || book[1].contains(q))) {
						b.append("<li class=\"book\">").append(book[0]).append(" / ").append(book[1]).append(" 索书号 ")
								.append(book[2]).append(" ").append(book[3]).append("</li>");
					}
				}
				return html("馆藏查询", b.append("</ul>").toString());
			}
		});
		// 文化信息: the news list of one column of a library
		route("/weixin/customize_showListBySnatch.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String uuid = r.param("uuid", "");
				StringBuilder b = new StringBuilder();
				for (String[] n : rows("library_news.tsv")) {
					if (n[0].equals(uuid)) {
						b.append("<li class=\"news\"><span>").append(n[2]).append("</span> ").append(n[1]).append("<p>")
								.append(n[3]).append("</p></li>");
					}
				}
				return html("文化信息", b.length() == 0 ? "<p>暂无内容</p>" : "<ul>" + b + "</ul>");
			}
		});
	}
}
