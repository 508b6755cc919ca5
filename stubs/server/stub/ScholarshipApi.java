package stub;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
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
 * Routes of the stand-in server for: e-book channel, search, ISBN, share links, WeChat/Weibo sharing.
 * Data: stubs/data/scholarship/*.tsv (tab separated, '#' lines are comments).
 * - hot books, book categories and category lists: {"result":1,"msg":[...]} (com.gartetor.scholarship.util.JsonParser)
 * - the book search (/search: by ISBN with Field=4, by keyword sw in GBK, by category fenlei) and the book detail page
 *   answer in the mobile json of the book site read by ISBNSearcher: {"bookinfo":[..],"others":[..],"gcurl",...}
 * - journal and newspaper articles, QR-code books: {"result":1,"msg":{...}} / {"result":0,"errorMsg":...}
 * - short share links: {"result":"1","msg":{"paras":...}} (OpenShareActivity)
 * - Weibo, Tencent Weibo, Renren: sign-in (password grant) gives a token; a status update needs a valid token.
 */
public class ScholarshipApi {

	static final String COMMENT = "<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->";
	static final int PAGE_SIZE = 10;

	/** Weibo tokens given by the sign-in routes: token -> "platform:account". */
	public static final Map<String, String> weiboTokens = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	/** Weibo statuses received: "platform:account" -> texts, oldest first. */
	public static final Map<String, List<String>> weiboPosts = Collections.synchronizedMap(new LinkedHashMap<String, List<String>>());

	static List<String[]> rows(String name) {
		return StubServer.rows("scholarship/" + name);
	}

	static String[] row(String name, String id) {
		return StubServer.row("scholarship/" + name, id);
	}

	static StubServer.Reply html(String title, String body) {
		return StubServer.Reply.text("text/html;charset=UTF-8", "<html><head><meta charset=\"utf-8\"/><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
	}

	/** A raw query parameter decoded as GBK (the app encodes search words so). */
	static String gbkParam(StubServer.Request r, String name) throws IOException {
		if (r.query != null) {
			for (String pair : r.query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), "GBK");
				}
			}
		}
		return "";
	}

	// books.tsv: dxid d title author isbn publisher year pages ssnum cata hot lang introduce
	static String detailUrl(String host, String[] b) {
		return "http://" + host + "/views/specific/mobilejson/searchbookforiphone.jsp?json=mjson&dxNumber=" + b[0] + "&d=" + b[1];
	}

	static String bookJson(String host, String[] b) {
		return obj("title", b[2], "author", b[3], "isbn", b[4], "dxid", b[0], "ssnum", b[8], "publisher", b[5],
				"year", b[6], "pages", b[7], "introduce", b[12],
				"coverurl", "http://" + host + "/apis/ird/cover.jspx?dxid=" + b[0],
				"readurl", "http://" + host + "/apis/ird/read.jspx?dxid=" + b[0],
				"interfdetailurl", detailUrl(host, b));
	}

	/** The book site's mobile json: the first hit in bookinfo, the rest in others, and the links of the first. */
	static StubServer.Reply bookReply(String host, List<String[]> hits, String isbn, String gcdomain, String more) {
		List<String> first = new ArrayList<String>();
		List<String> others = new ArrayList<String>();
		for (String[] b : hits) {
			(first.isEmpty() ? first : others).add(bookJson(host, b));
		}
		String gcurl = "";
		String readurl = "";
		String errorurl = "";
		if (!hits.isEmpty()) {
			gcurl = "http://" + host + "/apis/ird/holdings.jspx?dxid=" + hits.get(0)[0] + "&gcdomain=" + gcdomain;
			readurl = "http://" + host + "/apis/ird/read.jspx?dxid=" + hits.get(0)[0];
		} else if (isbn != null) {
			errorurl = "http://" + host + "/apis/ird/notfound.jspx?isbn=" + isbn;
		}
		return StubServer.Reply.json(COMMENT + "{\"bookinfo\":" + array(first) + ",\"others\":" + array(others)
				+ ",\"gcurl\":" + StubServer.q(gcurl) + ",\"readurl\":" + StubServer.q(readurl)
				+ ",\"downurl\":\"\",\"epuburl\":\"\",\"firsturl\":\"\",\"othergcurl\":\"\",\"wenzhaiurl\":\"\",\"commenturl\":\"\""
				+ ",\"recommendbuy\":\"\",\"errorurl\":" + StubServer.q(errorurl) + more + "}");
	}

	static boolean isLeaf(String cataId) {
		for (String[] c : rows("categories.tsv")) {
			if (c[1].equals(cataId)) {
				return false;
			}
		}
		return true;
	}

	static void register() {
		// hot books of the e-book channel
		StubServer.route("/apis/ird/reco.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				if (!"book".equals(r.param("channel"))) {
					return fail("unknown channel: " + r.param("channel"));
				}
				List<String> items = new ArrayList<String>();
				for (String[] b : rows("books.tsv")) {
					if ("1".equals(b[10])) {
						items.add(obj("title", b[2], "author", b[3], "isbn", b[4], "dxid", b[0], "ssnum", b[8],
								"imgLink", "http://" + r.host + "/apis/ird/cover.jspx?dxid=" + b[0], "href", detailUrl(r.host, b)));
					}
				}
				return StubServer.Reply.json("{\"result\":1,\"msg\":" + array(items) + "}");
			}
		});

		// book categories: the top level, or the children of cataid
		StubServer.route("/apis/ird/bookCatas.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String parent = r.param("cataid", "");
				List<String> items = new ArrayList<String>();
				for (String[] c : rows("categories.tsv")) {
					if (c[1].equals(parent)) {
						items.add("{\"id\":" + StubServer.q(c[0]) + ",\"name\":" + StubServer.q(c[2]) + ",\"leaf\":" + isLeaf(c[0]) + "}");
					}
				}
				if (items.isEmpty()) {
					return fail("没有这个分类");
				}
				return StubServer.Reply.json("{\"result\":1,\"msg\":" + array(items) + "}");
			}
		});

		// book search: by ISBN (Field=4), by category (fenlei) or by keyword (sw, GBK); Pages counts from 1
		StubServer.route("/search", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws IOException {
				String sw = gbkParam(r, "sw").trim();
				List<String[]> hits = new ArrayList<String[]>();
				if ("4".equals(r.param("Field"))) {
					String isbn = sw.replace("-", "");
					for (String[] b : rows("books.tsv")) {
						if (b[4].equals(isbn)) {
							hits.add(b);
						}
					}
					return bookReply(r.host, hits, isbn, r.param("gcdomain", ""), "");
				}
				String fenlei = r.param("fenlei", "");
				for (String[] b : rows("books.tsv")) {
					if (fenlei.length() > 0 ? b[9].startsWith(fenlei)
							: sw.length() > 0 && (b[2].contains(sw) || b[3].contains(sw) || b[5].contains(sw))) {
						hits.add(b);
					}
				}
				int pages = (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE;
				int page = Math.max(1, r.intParam("Pages", 1));
				List<String[]> onPage = hits.subList(Math.min(hits.size(), (page - 1) * PAGE_SIZE), Math.min(hits.size(), page * PAGE_SIZE));
				List<String> items = new ArrayList<String>();
				for (String[] b : onPage) {
					items.add(bookJson(r.host, b));
				}
				return StubServer.Reply.json(COMMENT + "{\"bookinfo\":" + array(items) + ",\"others\":[],\"pages\":" + pages
						+ ",\"total\":" + hits.size() + "}");
			}
		});

		// book detail (also the download variant with showdown=1): the book of dxNumber when d matches
		StubServer.route("/views/specific/mobilejson/searchbookforiphone.jsp", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String[] b = row("books.tsv", r.param("dxNumber", ""));
				List<String[]> hits = new ArrayList<String[]>();
				if (b != null && b[1].equals(r.param("d"))) {
					hits.add(b);
				}
				return bookReply(r.host, hits, null, r.param("unitid", ""), "");
			}
		});

		StubServer.route("/apis/ird/cover.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws IOException {
				if (row("books.tsv", r.param("dxid", "")) == null) {
					return StubServer.Reply.status(404, "no such book");
				}
				return StubServer.Reply.bytes("image/png",
						Files.readAllBytes(new File(StubServer.dataDir(), "scholarship/cover.png").toPath()));
			}
		});
		StubServer.route("/apis/ird/read.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String[] b = row("books.tsv", r.param("dxid", ""));
				return b == null ? StubServer.Reply.status(404, "no such book") : html(b[2], "<p>" + b[3] + "</p><p>" + b[12] + "</p>");
			}
		});
		StubServer.route("/apis/ird/holdings.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String[] b = row("books.tsv", r.param("dxid", ""));
				return b == null ? StubServer.Reply.status(404, "no such book")
						: html("馆藏信息", "<p>" + b[2] + "</p><p>" + r.param("gcdomain", "") + "：在架 1 册，索书号 " + b[9] + "/" + b[8] + "</p>");
			}
		});
		StubServer.route("/apis/ird/notfound.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return html("查询结果", "<p>没有找到 ISBN 为 " + r.param("isbn", "") + " 的图书，可向图书馆荐购。</p>");
			}
		});

		// journal articles: journals.tsv dxid d title author kname year qihao introduce
		StubServer.route("/views/specific/mobilejson/searchjourdetailjson.jsp", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String[] j = row("journals.tsv", r.param("dxNumber", ""));
				if (j == null || !j[1].equals(r.param("d"))) {
					return fail("没有找到这篇文章");
				}
				return StubServer.Reply.json("{\"result\":1,\"msg\":" + obj("dxid", j[0], "title", j[2], "author", j[3],
						"kname", j[4], "year", j[5], "qihao", j[6], "introduce", j[7],
						"readurl", "http://" + r.host + "/apis/jour/read.jspx?dxid=" + j[0]) + "}");
			}
		});
		StubServer.route("/apis/jour/read.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String[] j = row("journals.tsv", r.param("dxid", ""));
				return j == null ? StubServer.Reply.status(404, "no such article") : html(j[2], "<p>" + j[3] + "</p><p>" + j[7] + "</p>");
			}
		});

		// newspaper articles: newspapers.tsv dxid d title from date content
		StubServer.route("/views/specific/mobilejson/searchnpdetailjson.jsp", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String[] n = row("newspapers.tsv", r.param("dxNumber", ""));
				if (n == null || !n[1].equals(r.param("d"))) {
					return fail("没有找到这篇文章");
				}
				return StubServer.Reply.json("{\"result\":1,\"msg\":" + obj("dxid", n[0], "title", n[2], "from", n[3],
						"year", n[4], "content", n[5]) + "}");
			}
		});

		// short share links
		StubServer.route("/apis/other/getUrlParas.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String[] s = row("shares.tsv", r.param("id", ""));
				if (s == null) {
					return StubServer.Reply.json("{\"result\":\"0\",\"errorMsg\":\"链接已失效\"}");
				}
				return StubServer.Reply.json("{\"result\":\"1\",\"msg\":{\"paras\":" + StubServer.q(s[1]) + "}}");
			}
		});

		// books of QR codes (borrowing machines): qrbooks.tsv id title ssnum error; the file is behind a redirect
		StubServer.route("/apis/borrow/qrBook.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String[] q = row("qrbooks.tsv", r.param("id", ""));
				if (q == null) {
					return fail("二维码无效");
				}
				if (q[3].length() > 0) {
					return fail(q[3]);
				}
				return StubServer.Reply.json("{\"result\":1,\"msg\":" + obj("title", q[1], "ssnum", q[2],
						"pdfurl", "http://" + r.host + "/apis/borrow/download.jspx?id=" + q[0],
						"coverurl", "http://" + r.host + "/apis/borrow/cover.jspx?id=" + q[0]) + "}");
			}
		});
		StubServer.route("/apis/borrow/download.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				StubServer.Reply reply = StubServer.Reply.status(302, "");
				reply.headers.put("Location", "http://" + r.host + "/apis/borrow/" + r.param("id", "") + ".pdf");
				return reply;
			}
		});
		for (final String[] q : rows("qrbooks.tsv")) {
			StubServer.route("/apis/borrow/" + q[0] + ".pdf", new StubServer.Handler() {
				public StubServer.Reply handle(StubServer.Request r) {
					// The file served here is a minimal PDF whose page tree is empty (Count 0),
					// with the row's ssnum column as its Title, so a reader opening it gets a
					// valid document with no pages rather than the pages of a book.
					String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[]/Count 0>>endobj\n"
							+ "trailer<</Root 1 0 R/Title(" + q[2] + ")>>\n%%EOF\n";
					return StubServer.Reply.bytes("application/pdf", pdf.getBytes());
				}
			});
		}
		StubServer.route("/apis/borrow/cover.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws IOException {
				return StubServer.Reply.bytes("image/png",
						Files.readAllBytes(new File(StubServer.dataDir(), "scholarship/cover.png").toPath()));
			}
		});

		// Weibo sign-in (password grant) on each platform's host: weibo_accounts.tsv platform account password
		String[] oauthHosts = { "api.weibo.example", "open.t.qq.example", "graph.renren.example" };
		String[] oauthPaths = { "/oauth2/access_token", "/cgi-bin/oauth2/access_token", "/oauth/token" };
		for (int i = 0; i < oauthHosts.length; i++) {
			final String platform = String.valueOf(i + 1);
			StubServer.route(oauthHosts[i], oauthPaths[i], new StubServer.Handler() {
				public StubServer.Reply handle(StubServer.Request r) {
					for (String[] a : rows("weibo_accounts.tsv")) {
						if (a[0].equals(platform) && a[1].equals(r.param("username")) && a[2].equals(r.param("password"))) {
							String token = "t" + platform + "-" + Long.toHexString(System.nanoTime());
							// Each token stays in weiboTokens and is never removed, so it keeps
							// working for status updates as long as the server runs, even though
							// the reply gives an expires_in of 86400 seconds; under OAuth 2.0 an
							// access token is meant to stop working once that lifetime has passed.
							weiboTokens.put(token, platform + ":" + a[1]);
							return StubServer.Reply.json(obj("access_token", token, "expires_in", "86400", "uid", a[1]));
						}
					}
					return StubServer.Reply.json(obj("error", "invalid_grant", "error_description", "账号或密码错误"));
				}
			});
		}

		// status updates: Sina /2/statuses/update.json, Tencent /api/t/add
		StubServer.Handler update = new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String user = weiboTokens.get(r.param("access_token", ""));
				String status = r.param("status", "");
				if (user == null) {
					return new StubServer.Reply(401, "application/json;charset=UTF-8",
							obj("error", "invalid_access_token").getBytes(java.nio.charset.StandardCharsets.UTF_8));
				}
				if (status.length() == 0) {
					return StubServer.Reply.json(obj("error", "content is empty"));
				}
				List<String> posts = weiboPosts.get(user);
				if (posts == null) {
					posts = Collections.synchronizedList(new ArrayList<String>());
					weiboPosts.put(user, posts);
				}
				posts.add(status);
				return StubServer.Reply.json("{\"ret\":0,\"id\":" + posts.size() + ",\"text\":" + StubServer.q(status) + "}");
			}
		};
		StubServer.route("api.weibo.example", "/2/statuses/update.json", update);
		StubServer.route("open.t.qq.example", "/api/t/add", update);
	}
}
