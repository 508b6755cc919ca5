package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static stub.StubServer.array;
import static stub.StubServer.enc;
import static stub.StubServer.fail;
import static stub.StubServer.obj;

/**
 * Routes of the stand-in server for: online bookstore, OPDS catalogues, cloud disk, uploads.
 *
 * Bookstore (any host, /apis/bookrack/*): the books of stubs/data/store/books.tsv, listed and paged (10 a page) by
 * category, keyword, series and hot group; a book's bookPath answers 302 to its file, a generated EPUB.
 * OPDS (/opds/*, also /lucicat.php): an Atom catalogue from opds.tsv, 5 entries a page with a next link, a search
 * link, and one folder behind HTTP basic authentication (opds_users.tsv).
 * Cloud disk (/apis/yunfile/*): the public disks of disks.tsv / cloud_files.tsv and, per logged-in user (the session
 * cookie, see SchoolApi.userOf), one own disk: state, open/close, upload, crc check, delete; open disks are listed and
 * searched with the public ones. Local uploads (/apis/custom/*) are kept per user and listed by the upload history.
 */
class StoreApi {

	static final int BOOK_PAGE_SIZE = 10;
	static final int OPDS_PAGE_SIZE = 5;
	/** Files above this size are refused by the crc check (state 2). */
	static final long MAX_UPLOAD = 50L * 1024 * 1024;

	/** A disk, folder or file of the cloud. */
	static class CloudEntry {
		String id, disk, parent, name, suffix, description, from, crc;
		boolean directory;
		byte[] data;
		long time;
	}

	/** A user's own disk. */
	static class MyDisk {
		String id, owner, name = "";
		boolean open;
		final List<CloudEntry> files = new ArrayList<CloudEntry>();
	}

	/** A file uploaded through /apis/custom/upload.jspx. */
	static class CustomUpload {
		String id, title, author, abstracts, fileName;
		int type;
		long time;
		byte[] data;
	}

	/** Own disks by user. */
	static final Map<String, MyDisk> myDisks = Collections.synchronizedMap(new LinkedHashMap<String, MyDisk>());
	/** Local uploads by user. */
	static final Map<String, List<CustomUpload>> customUploads =
			Collections.synchronizedMap(new LinkedHashMap<String, List<CustomUpload>>());
	private static List<CloudEntry> publicEntries;
	private static int nextId = 1;

	static void register() {
		registerBookstore();
		registerOpds();
		registerCloud();
		registerCustomUpload();
	}

	// ------------------------------------------------------------------ bookstore

	static void registerBookstore() {
		StubServer.route("/apis/bookrack/recommendBooks.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<String> list = new ArrayList<String>();
				for (String[] s : rows("series.tsv")) {
					String firstCover = null;
					for (String[] b : rows("books.tsv")) {
						if (b[7].equals(s[0]) && firstCover == null) {
							firstCover = coverUrl(r, b[0]);
						}
					}
					list.add("{\"type\":2,\"series\":" + obj("id", Integer.valueOf(s[0]), "name", s[1], "description", s[2],
							"image2", firstCover) + "}");
				}
				for (String[] b : rows("books.tsv")) {
					if (b[9].equals("1")) {
						list.add(bookJson(r, b, 1));
					}
				}
				return ok("{\"name\":\"编辑推荐\",\"image\":" + StubServer.q(iconUrl(r, "recommend")) + ",\"list\":"
						+ array(list) + "}");
			}
		});

		StubServer.route("/apis/bookrack/hotBooks.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String cataId = r.param("cataId");
				if (cataId != null) {
					List<String> books = new ArrayList<String>();
					for (String[] b : rows("books.tsv")) {
						if (b[8].equals(cataId)) {
							books.add(bookJson(r, b, 0));
						}
					}
					return ok(page(books, r.intParam("page", 1), BOOK_PAGE_SIZE));
				}
				List<String> groups = new ArrayList<String>();
				for (String[] h : rows("hot.tsv")) {
					List<String> books = new ArrayList<String>();
					for (String[] b : rows("books.tsv")) {
						if (b[8].equals(h[0]) && books.size() < 6) {
							books.add(bookJson(r, b, 0));
						}
					}
					groups.add("{\"cataId\":" + h[0] + ",\"name\":" + StubServer.q(h[1]) + ",\"description\":"
							+ StubServer.q(h[2]) + ",\"image\":" + StubServer.q(iconUrl(r, "hot" + h[0])) + ",\"list\":"
							+ array(books) + "}");
				}
				return ok("{\"list\":" + array(groups) + "}");
			}
		});

		StubServer.route("/apis/bookrack/epubBookCategory.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String bookType = r.param("bookType", "1");
				Set<String> names = new LinkedHashSet<String>();
				for (String[] b : rows("books.tsv")) {
					if (b[1].equals(bookType)) {
						names.add(StubServer.q(b[2]));
					}
				}
				return ok("{\"list\":" + array(new ArrayList<String>(names)) + "}");
			}
		});

		StubServer.route("/apis/bookrack/epubBookCateSearch.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String bookType = r.param("bookType", "1");
				String category = r.param("category", "");
				List<String> books = new ArrayList<String>();
				for (String[] b : rows("books.tsv")) {
					if (b[1].equals(bookType) && b[2].equals(category)) {
						books.add(bookJson(r, b, 0));
					}
				}
				return ok(page(books, r.intParam("page", 1), BOOK_PAGE_SIZE));
			}
		});

		StubServer.route("/apis/bookrack/epubBookSearch.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String bookType = r.param("bookType", "1");
				String kw = r.param("kw", "").trim();
				List<String> books = new ArrayList<String>();
				for (String[] b : rows("books.tsv")) {
					if (b[1].equals(bookType) && kw.length() > 0 && (b[3].contains(kw) || b[4].contains(kw))) {
						books.add(bookJson(r, b, 0));
					}
				}
				return ok(page(books, r.intParam("page", 1), BOOK_PAGE_SIZE));
			}
		});

		StubServer.route("/apis/bookrack/seriesBooks.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String seriesId = r.param("seriesId", "");
				List<String> books = new ArrayList<String>();
				for (String[] b : rows("books.tsv")) {
					if (b[7].equals(seriesId)) {
						books.add(bookJson(r, b, 0));
					}
				}
				return ok(page(books, r.intParam("page", 1), BOOK_PAGE_SIZE));
			}
		});

		// bookPath: the file's address comes back as a redirect (the app reads the extension from it)
		StubServer.route("/apis/bookrack/download.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String[] b = book(r.param("id", ""));
				if (b == null) {
					return StubServer.Reply.status(404, "no such book");
				}
				StubServer.Reply reply = new StubServer.Reply(302, "text/plain", new byte[0]);
				reply.headers.put("Location", "http://" + r.host + "/apis/bookrack/bookfile.jspx?id=" + b[0] + "&f=" + b[0] + ".epub");
				return reply;
			}
		});

		StubServer.route("/apis/bookrack/bookfile.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws IOException {
				String[] b = book(r.param("id", ""));
				if (b == null) {
					return StubServer.Reply.status(404, "no such book");
				}
				return StubServer.Reply.bytes("application/epub+zip", epub("store-" + b[0], b[3], b[4], b[10]));
			}
		});

		StubServer.route("/apis/bookrack/cover.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws IOException {
				return StubServer.Reply.bytes("image/png", png(r.param("id", ""), 120, 160));
			}
		});
	}

	static String[] book(String id) {
		return StubServer.row("store/books.tsv", id);
	}

	static String bookJson(StubServer.Request r, String[] b, int type) {
		String json = obj("author", b[4], "bookPath", "http://" + r.host + "/apis/bookrack/download.jspx?id=" + b[0],
				"bookCover", coverUrl(r, b[0]), "issued", b[6], "dxid", b[5], "summary", b[10], "title", b[3],
				"category", b[2]);
		if (type > 0) {
			json = "{\"type\":" + type + "," + json.substring(1);
		}
		return json;
	}

	static String coverUrl(StubServer.Request r, String id) {
		return "http://" + r.host + "/apis/bookrack/cover.jspx?id=" + id;
	}

	static String iconUrl(StubServer.Request r, String id) {
		return "http://" + r.host + "/apis/bookrack/cover.jspx?id=icon-" + id;
	}

	// ------------------------------------------------------------------ OPDS

	static void registerOpds() {
		StubServer.Handler catalog = new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String id = r.param("id", "root");
				String[] dir = opdsRow(id);
				if (dir == null || !dir[2].equals("dir")) {
					return StubServer.Reply.status(404, "no such folder");
				}
				if (dir[6].equals("1") && !authorized(r)) {
					return unauthorized();
				}
				List<String[]> children = new ArrayList<String[]>();
				for (String[] row : rows("opds.tsv")) {
					if (row[1].equals(id)) {
						children.add(row);
					}
				}
				return feed(r, dir[3], "catalog.xml?id=" + id, children, r.intParam("page", 1), id.equals("root"));
			}
		};
		StubServer.route("/opds/catalog.xml", catalog);
		StubServer.route("/lucicat.php", catalog);

		StubServer.route("/opds/search.xml", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String q = r.param("q", "").trim();
				List<String[]> found = new ArrayList<String[]>();
				for (String[] row : rows("opds.tsv")) {
					if (row[2].equals("book") && row[6].equals("0") && q.length() > 0
							&& (row[3].contains(q) || row[4].contains(q))) {
						found.add(row);
					}
				}
				return feed(r, "搜索：" + q, "search.xml?q=" + enc(q), found, r.intParam("page", 1), false);
			}
		});

		StubServer.route("/opds/book.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws IOException {
				String[] row = opdsRow(r.param("id", ""));
				if (row == null || !row[2].equals("book")) {
					return StubServer.Reply.status(404, "no such book");
				}
				if (row[6].equals("1") && !authorized(r)) {
					return unauthorized();
				}
				return StubServer.Reply.bytes("application/epub+zip", epub("opds-" + row[0], row[3], row[4], row[5]));
			}
		});

		StubServer.route("/opds/cover.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws IOException {
				return StubServer.Reply.bytes("image/png", png("opds-" + r.param("id", ""), 120, 160));
			}
		});
	}

	static String[] opdsRow(String id) {
		return StubServer.row("store/opds.tsv", id);
	}

	/**
	 * One page of an Atom feed: feed links first (search on every page, next when there is one), then the entries,
	 * each ending with its link. Folders link relative to the feed ("catalog.xml?id="), books absolute from the root.
	 */
	static StubServer.Reply feed(StubServer.Request r, String title, String self, List<String[]> rows, int page,
			boolean isRoot) {
		int from = Math.max(0, (page - 1) * OPDS_PAGE_SIZE);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		x.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:dc=\"http://purl.org/dc/terms/\"")
				.append(" xmlns:opds=\"http://opds-spec.org/2010/catalog\">\n");
		x.append("<id>urn:opds:").append(xml(self)).append("</id>\n");
		x.append("<title>").append(xml(title)).append("</title>\n");
		x.append("<link rel=\"search\" type=\"application/atom+xml\" href=\"/opds/search.xml?q={searchTerms}\"/>\n");
		if (from + OPDS_PAGE_SIZE < rows.size()) {
			x.append("<link rel=\"next\" type=\"application/atom+xml;profile=opds-catalog\" href=\"")
					.append(xml(self + "&page=" + (page + 1))).append("\"/>\n");
		}
		for (int i = from; i < rows.size() && i < from + OPDS_PAGE_SIZE; i++) {
			String[] row = rows.get(i);
			x.append("<entry>\n<title>").append(xml(row[3])).append("</title>\n<id>urn:opds:").append(row[0]).append("</id>\n");
			if (row[4].length() > 0) {
				x.append("<author><name>").append(xml(row[4])).append("</name></author>\n");
			}
			if (row[5].length() > 0) {
				x.append("<summary>").append(xml(row[5])).append("</summary>\n");
			}
			if (row[2].equals("dir")) {
				x.append("<link rel=\"subsection\" type=\"application/atom+xml;profile=opds-catalog;kind=navigation\" href=\"")
						.append("catalog.xml?id=").append(row[0]).append("\"/>\n");
			} else {
				x.append("<link rel=\"http://opds-spec.org/image\" type=\"image/png\" href=\"/opds/cover.jspx?id=")
						.append(row[0]).append("\"/>\n");
				x.append("<link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"")
						.append(xml("/opds/book.jspx?id=" + row[0] + "&f=" + row[0] + ".epub")).append("\"/>\n");
			}
			x.append("</entry>\n");
		}
		x.append("</feed>\n");
		return StubServer.Reply.text("application/atom+xml;charset=UTF-8", x.toString());
	}

	static boolean authorized(StubServer.Request r) {
		String auth = r.headers.get("authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return false;
		}
		String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		for (String[] u : rows("opds_users.tsv")) {
			if (pair.equals(u[0] + ":" + u[1])) {
				return true;
			}
		}
		return false;
	}

	static StubServer.Reply unauthorized() {
		StubServer.Reply reply = StubServer.Reply.status(401, "login required");
		reply.headers.put("WWW-Authenticate", "Basic realm=\"opds\"");
		return reply;
	}

	// ------------------------------------------------------------------ cloud disk

	static void registerCloud() {
		StubServer.route("/apis/yunfile/hotYunFileList.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<String> list = new ArrayList<String>();
				for (CloudEntry disk : publicDisks()) {
					list.add(entryJson(r, disk));
				}
				return ok(page(list, r.intParam("page", 1), r.intParam("pageSize", 20)));
			}
		});

		StubServer.route("/apis/yunfile/yunResourceList.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String diskId = r.param("fid", "");
				String dirId = r.param("rid", "");
				String sw = r.param("sw", "");
				List<CloudEntry> files = diskFiles(diskId, user(r));
				if (files == null) {
					return fail("没有这个网盘");
				}
				List<String> list = new ArrayList<String>();
				for (CloudEntry e : files) {
					if (e.parent.equals(dirId) && e.name.contains(sw)) {
						list.add(entryJson(r, e));
					}
				}
				return ok(page(list, r.intParam("page", 1), r.intParam("pageSize", 20)));
			}
		});

		StubServer.route("/apis/yunfile/iYunResourceList.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				MyDisk disk = myDisk(r);
				if (disk == null) {
					return fail("请先登录");
				}
				String dirId = r.param("id", "");
				String sw = r.param("sw", "");
				List<String> list = new ArrayList<String>();
				synchronized (disk.files) {
					for (CloudEntry e : disk.files) {
						if (e.parent.equals(dirId) && e.name.contains(sw)) {
							list.add(entryJson(r, e));
						}
					}
				}
				return ok(page(list, r.intParam("page", 1), r.intParam("pageSize", 20)));
			}
		});

		StubServer.route("/apis/yunfile/iYunFileState.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				MyDisk disk = myDisk(r);
				return disk == null ? fail("请先登录") : ok(diskState(disk));
			}
		});

		StubServer.route("/apis/yunfile/iYunFileOpen.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				MyDisk disk = myDisk(r);
				if (disk == null) {
					return fail("请先登录");
				}
				String name = r.param("name", "").trim();
				if (name.length() == 0) {
					return fail("请输入网盘名称");
				}
				disk.name = name;
				disk.open = true;
				return ok(diskState(disk));
			}
		});

		StubServer.route("/apis/yunfile/iYunFileClose.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				MyDisk disk = myDisk(r);
				if (disk == null) {
					return fail("请先登录");
				}
				disk.open = false;
				return ok(diskState(disk));
			}
		});

		StubServer.route("/apis/yunfile/iDeleteFiles.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				MyDisk disk = myDisk(r);
				if (disk == null) {
					return fail("请先登录");
				}
				int deleted = 0;
				for (String id : r.param("id", "").split(",")) {
					synchronized (disk.files) {
						for (int i = 0; i < disk.files.size(); i++) {
							if (disk.files.get(i).id.equals(id.trim())) {
								disk.files.remove(i);
								deleted++;
								break;
							}
						}
					}
				}
				return deleted == 0 ? fail("文件不存在") : ok(StubServer.q("删除成功"));
			}
		});

		// res: url-encoded JSON [{"crc","name","filesize"}]; the app encodes it before posting, so it may come encoded twice
		StubServer.route("/apis/yunfile/yunCrcsState.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				MyDisk disk = myDisk(r);
				if (disk == null) {
					return fail("请先登录");
				}
				String res = r.param("res", "").trim();
				while (res.startsWith("%")) {
					res = URLDecoder.decode(res, "UTF-8");
				}
				List<String> states = new ArrayList<String>();
				for (String item : res.split("\\}")) {
					String crc = field(item, "crc");
					if (crc == null) {
						continue;
					}
					String size = field(item, "filesize");
					if (findByCrc(disk, crc) != null) {
						states.add(obj("crc", crc, "state", Integer.valueOf(1)));
					} else if (size != null && Long.parseLong(size) > MAX_UPLOAD) {
						states.add(obj("crc", crc, "state", Integer.valueOf(2)));
					}
				}
				return ok(array(states));
			}
		});

		StubServer.route("/apis/yunfile/iUploadFiles.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				MyDisk disk = myDisk(r);
				if (disk == null) {
					return fail("请先登录");
				}
				Object[] file = r.files.get("file");
				if (file == null) {
					return fail("没有文件");
				}
				String fileName = (String) file[0];
				CloudEntry e = new CloudEntry();
				e.id = "u" + (nextId++);
				e.disk = disk.id;
				e.parent = "";
				e.data = (byte[]) file[1];
				// the app names a file by its own checksum (form field crc); without it, by the bytes' md5
				e.crc = r.param("crc", "").length() > 0 ? r.param("crc", "") : md5(e.data);
				e.name = r.param("title", stem(fileName));
				e.suffix = suffix(fileName);
				e.description = r.param("abstracts", "");
				e.from = disk.owner;
				e.time = System.currentTimeMillis();
				synchronized (disk.files) {
					CloudEntry old = findByCrc(disk, e.crc);
					if (old != null) {
						disk.files.remove(old);
					}
					disk.files.add(0, e);
				}
				return ok(obj("id", e.id, "name", e.name, "crc", e.crc));
			}
		});

		StubServer.route("/apis/yunfile/yunSearch.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String sw = r.param("sw", "").trim();
				int type = r.intParam("type", 1);
				List<String> list = new ArrayList<String>();
				if (sw.length() > 0) {
					for (CloudEntry disk : publicDisks()) {
						if (type == 2) {
							if (disk.name.contains(sw)) {
								list.add(entryJson(r, disk));
							}
						} else {
							for (CloudEntry e : diskFiles(disk.id, null)) {
								if (!e.directory && e.name.contains(sw)) {
									list.add(entryJson(r, e));
								}
							}
						}
					}
				}
				return ok(page(list, r.intParam("page", 1), r.intParam("pageSize", 20)));
			}
		});

		StubServer.route("/apis/yunfile/file.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String id = r.param("id", "");
				String user = user(r);
				for (CloudEntry disk : allDisks()) {
					List<CloudEntry> files = diskFiles(disk.id, user);
					for (CloudEntry e : files == null ? new ArrayList<CloudEntry>() : files) {
						if (e.id.equals(id) && !e.directory) {
							return StubServer.Reply.bytes(contentType(e.suffix), e.data);
						}
					}
				}
				return StubServer.Reply.status(404, "no such file");
			}
		});
	}

	/** The logged-in user as the app names a disk's owner: "schoolId_username"; null without a session. */
	static String user(StubServer.Request r) {
		org.json.JSONObject u = SchoolApi.userOf(r);
		return u == null ? null : u.optInt("schoolId") + "_" + u.optString("username");
	}

	/** The user's own disk (made on first use), or null when the request has no session. */
	static MyDisk myDisk(StubServer.Request r) {
		String user = user(r);
		if (user == null) {
			return null;
		}
		synchronized (myDisks) {
			MyDisk disk = myDisks.get(user);
			if (disk == null) {
				disk = new MyDisk();
				disk.id = "my" + Math.abs(user.hashCode());
				disk.owner = user;
				myDisks.put(user, disk);
			}
			return disk;
		}
	}

	static String diskState(MyDisk disk) {
		return "{\"id\":" + StubServer.q(disk.id) + ",\"name\":" + StubServer.q(disk.name) + ",\"open\":" + disk.open + "}";
	}

	/** The disks of the data and the users' disks that are open. */
	static List<CloudEntry> publicDisks() {
		List<CloudEntry> disks = new ArrayList<CloudEntry>();
		for (CloudEntry d : allDisks()) {
			if (d.directory && isOpen(d.id)) {
				disks.add(d);
			}
		}
		return disks;
	}

	static boolean isOpen(String diskId) {
		synchronized (myDisks) {
			for (MyDisk disk : myDisks.values()) {
				if (disk.id.equals(diskId)) {
					return disk.open;
				}
			}
		}
		return true;
	}

	static List<CloudEntry> allDisks() {
		List<CloudEntry> disks = new ArrayList<CloudEntry>();
		for (String[] d : rows("disks.tsv")) {
			CloudEntry e = new CloudEntry();
			e.id = d[0];
			e.name = d[1];
			e.from = d[2];
			e.description = d[3];
			e.directory = true;
			e.parent = "";
			e.suffix = "";
			disks.add(e);
		}
		synchronized (myDisks) {
			for (MyDisk disk : myDisks.values()) {
				CloudEntry e = new CloudEntry();
				e.id = disk.id;
				e.name = disk.name;
				e.from = disk.owner;
				e.description = "";
				e.directory = true;
				e.parent = "";
				e.suffix = "";
				disks.add(e);
			}
		}
		return disks;
	}

	/** The content of a disk that the user may see (a user's disk: its owner, or anyone when open); null if none. */
	static List<CloudEntry> diskFiles(String diskId, String user) {
		synchronized (myDisks) {
			for (Map.Entry<String, MyDisk> m : myDisks.entrySet()) {
				MyDisk disk = m.getValue();
				if (disk.id.equals(diskId)) {
					if (!disk.open && !m.getKey().equals(user)) {
						return null;
					}
					synchronized (disk.files) {
						return new ArrayList<CloudEntry>(disk.files);
					}
				}
			}
		}
		List<CloudEntry> files = new ArrayList<CloudEntry>();
		boolean found = false;
		for (String[] d : rows("disks.tsv")) {
			found |= d[0].equals(diskId);
		}
		if (!found) {
			return null;
		}
		for (CloudEntry e : publicEntries()) {
			if (e.disk.equals(diskId)) {
				files.add(e);
			}
		}
		return files;
	}

	static synchronized List<CloudEntry> publicEntries() {
		if (publicEntries == null) {
			publicEntries = new ArrayList<CloudEntry>();
			Map<String, String> owners = new LinkedHashMap<String, String>();
			for (String[] d : rows("disks.tsv")) {
				owners.put(d[0], d[2]);
			}
			for (String[] f : rows("cloud_files.tsv")) {
				CloudEntry e = new CloudEntry();
				e.id = f[0];
				e.disk = f[1];
				e.parent = f[2];
				e.directory = f[3].equals("1");
				e.name = f[4];
				e.suffix = f[5];
				e.description = f[6];
				e.from = owners.get(e.disk);
				if (!e.directory) {
					try {
						e.data = e.suffix.equals("epub") ? epub("cloud-" + e.id, e.name, e.description, e.description)
								: (e.name + "\n\n" + e.description + "\n").getBytes(StandardCharsets.UTF_8);
					} catch (IOException ex) {
						throw new RuntimeException(ex);
					}
					e.crc = md5(e.data);
				}
				publicEntries.add(e);
			}
		}
		return publicEntries;
	}

	static CloudEntry findByCrc(MyDisk disk, String crc) {
		synchronized (disk.files) {
			for (CloudEntry e : disk.files) {
				if (crc.equalsIgnoreCase(e.crc)) {
					return e;
				}
			}
		}
		return null;
	}

	static String entryJson(StubServer.Request r, CloudEntry e) {
		String size = "";
		if (e.directory && e.parent.length() == 0 && e.disk == null) {
			List<CloudEntry> files = diskFiles(e.id, user(r));
			size = (files == null ? 0 : files.size()) + "个文件";
		} else if (!e.directory) {
			size = formatSize(e.data.length);
		}
		return "{\"id\":" + StubServer.q(e.id) + ",\"name\":" + StubServer.q(e.name) + ",\"path\":"
				+ StubServer.q(e.directory ? "" : "http://" + r.host + "/apis/yunfile/file.jspx?id=" + e.id)
				+ ",\"suffix\":" + StubServer.q(e.suffix) + ",\"description\":" + StubServer.q(e.description)
				+ ",\"cover\":" + StubServer.q(e.directory && e.disk == null ? "http://" + r.host
						+ "/apis/bookrack/cover.jspx?id=disk-" + e.id : "")
				+ ",\"directory\":" + e.directory + ",\"root\":" + (e.disk == null) + ",\"open\":" + isOpen(e.id)
				+ ",\"size\":" + StubServer.q(size) + ",\"crc\":" + StubServer.q(e.crc == null ? "" : e.crc)
				+ ",\"from\":" + StubServer.q(e.from == null ? "" : e.from) + "}";
	}

	// ------------------------------------------------------------------ local uploads

	static void registerCustomUpload() {
		StubServer.route("/apis/custom/upload.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String user = user(r);
				if (user == null) {
					return fail("请先登录");
				}
				Object[] file = r.files.get("file");
				if (file == null) {
					return fail("没有文件");
				}
				String title = r.param("title", "").trim();
				if (title.length() == 0) {
					return fail("请填写标题");
				}
				CustomUpload u = new CustomUpload();
				u.id = "c" + (nextId++);
				u.title = title;
				u.author = r.param("author", "");
				u.abstracts = r.param("abstracts", "");
				u.type = r.intParam("fileType", 1);
				u.fileName = (String) file[0];
				u.data = (byte[]) file[1];
				u.time = System.currentTimeMillis();
				synchronized (customUploads) {
					List<CustomUpload> list = customUploads.get(user);
					if (list == null) {
						list = new ArrayList<CustomUpload>();
						customUploads.put(user, list);
					}
					list.add(0, u);
				}
				return ok(obj("id", u.id, "title", u.title));
			}
		});

		StubServer.route("/apis/custom/uploadHistory.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String user = user(r);
				if (user == null) {
					return fail("请先登录");
				}
				int type = r.intParam("restype", 0);
				List<String> list = new ArrayList<String>();
				synchronized (customUploads) {
					List<CustomUpload> mine = customUploads.get(user);
					for (CustomUpload u : mine == null ? new ArrayList<CustomUpload>() : mine) {
						if (type == 0 || u.type == type) {
							list.add("{\"id\":" + StubServer.q(u.id) + ",\"title\":" + StubServer.q(u.title) + ",\"author\":"
									+ StubServer.q(u.author) + ",\"abstracts\":" + StubServer.q(u.abstracts) + ",\"type\":"
									+ u.type + ",\"uploadTime\":" + u.time + "}");
						}
					}
				}
				return ok(page(list, r.intParam("cpage", 1), BOOK_PAGE_SIZE));
			}
		});
	}

	// ------------------------------------------------------------------ helpers

	static List<String[]> rows(String name) {
		return StubServer.rows("store/" + name);
	}

	static StubServer.Reply ok(String msg) {
		return StubServer.Reply.json("{\"result\":1,\"msg\":" + msg + "}");
	}

	/** {"list":[...],"allCount","pageCount","page","pageSize"} for one page of already-made JSON items. */
	static String page(List<String> items, int page, int pageSize) {
		if (pageSize <= 0) {
			pageSize = 20;
		}
		int pageCount = Math.max(1, (items.size() + pageSize - 1) / pageSize);
		page = Math.max(1, page);
		int from = (page - 1) * pageSize;
		List<String> slice = from >= items.size() ? new ArrayList<String>()
				: items.subList(from, Math.min(items.size(), from + pageSize));
		return "{\"list\":" + array(slice) + ",\"allCount\":" + items.size() + ",\"pageCount\":" + pageCount + ",\"page\":"
				+ page + ",\"pageSize\":" + pageSize + "}";
	}

	/** A string or number field of a flat JSON object text. */
	static String field(String json, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String md5(byte[] data) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder b = new StringBuilder();
			for (byte x : d) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String stem(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	static String suffix(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(dot + 1).toLowerCase() : "";
	}

	static String contentType(String suffix) {
		if (suffix.equals("epub")) {
			return "application/epub+zip";
		} else if (suffix.equals("pdf")) {
			return "application/pdf";
		} else if (suffix.equals("txt")) {
			return "text/plain;charset=UTF-8";
		}
		return "application/octet-stream";
	}

	static String formatSize(long bytes) {
		if (bytes >= 1024 * 1024) {
			return String.format("%.1fMB", bytes / 1024.0 / 1024.0);
		} else if (bytes >= 1024) {
			return String.format("%.1fKB", bytes / 1024.0);
		}
		return bytes + "B";
	}

	/** A small but complete EPUB 2 book: mimetype (stored first), container, OPF, NCX and one chapter. */
	static byte[] epub(String id, String title, String author, String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
		ZipEntry m = new ZipEntry("mimetype");
		m.setMethod(ZipEntry.STORED);
		m.setSize(mimetype.length);
		CRC32 crc = new CRC32();
		crc.update(mimetype);
		m.setCrc(crc.getValue());
		zip.putNextEntry(m);
		zip.write(mimetype);
		zip.closeEntry();
		put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n"
				+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>\n"
				+ "</container>\n");
		put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">\n"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">\n"
				+ "<dc:title>" + xml(title) + "</dc:title>\n<dc:creator opf:role=\"aut\">" + xml(author) + "</dc:creator>\n"
				+ "<dc:language>zh-CN</dc:language>\n<dc:identifier id=\"bookid\">urn:stub:" + xml(id) + "</dc:identifier>\n"
				+ "</metadata>\n<manifest>\n"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n"
				+ "<item id=\"chapter1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/>\n"
				+ "</manifest>\n<spine toc=\"ncx\"><itemref idref=\"chapter1\"/></spine>\n</package>\n");
		put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n"
				+ "<head><meta name=\"dtb:uid\" content=\"urn:stub:" + xml(id) + "\"/></head>\n"
				+ "<docTitle><text>" + xml(title) + "</text></docTitle>\n"
				+ "<navMap><navPoint id=\"p1\" playOrder=\"1\"><navLabel><text>第一章</text></navLabel>"
				+ "<content src=\"chapter1.xhtml\"/></navPoint></navMap>\n</ncx>\n");
		put(zip, "OEBPS/chapter1.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + xml(title) + "</title></head>\n"
				+ "<body><h1>" + xml(title) + "</h1><p>" + xml(author) + "</p><p>" + xml(text) + "</p></body></html>\n");
		zip.close();
		return out.toByteArray();
	}

	static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/** A plain cover: a colour picked from the id, with a lighter band. */
	static byte[] png(String id, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		int h = Math.abs(id.hashCode());
		Color color = Color.getHSBColor((h % 360) / 360f, 0.5f, 0.8f);
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.setColor(color.brighter());
		g.fillRect(0, height / 3, width, height / 4);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
