package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Routes of the stand-in server for: push registration, message centre, best-libraries contest.
 * Data: stubs/data/message/. The contest knows the user by the session of {@link SchoolApi}.
 */
public class MessageApi {

	private static JSONObject messageData;
	private static JSONObject bestLibsData;
	private static final List<JSONObject> posters = new ArrayList<JSONObject>();
	/** reader (uid or client id) -> ids of messages read */
	private static final Map<String, Set<Integer>> readMessages = new ConcurrentHashMap<String, Set<Integer>>();
	/** poster id -> voters */
	private static final Map<Integer, Set<String>> praises = new ConcurrentHashMap<Integer, Set<String>>();
	/** poster id -> uploaded image */
	private static final Map<Integer, byte[]> uploadedImages = new ConcurrentHashMap<Integer, byte[]>();
	/** push token -> registration (productId, areaId, schoolId, opacCode) */
	private static final Map<String, JSONObject> pushClients = new ConcurrentHashMap<String, JSONObject>();
	private static int nextPosterId;
	/** 每人最多上传的作品数 */
	private static final int MAX_POSTERS_PER_USER = 5;
	private static final long MAX_FILE_LENGTH = 5 * 1024 * 1024;

	/** While true, the message-list route answers 503, as when the network fails during a load. */
	public static volatile boolean listDown;

	static synchronized void load() {
		if (messageData != null) {
			return;
		}
		try {
			messageData = new JSONObject(StubServer.data("message/messages.json"));
			bestLibsData = new JSONObject(StubServer.data("message/bestlibs.json"));
			JSONArray ja = bestLibsData.getJSONArray("posters");
			for (int i = 0; i < ja.length(); i++) {
				posters.add(ja.getJSONObject(i));
				nextPosterId = Math.max(nextPosterId, ja.getJSONObject(i).optInt("id") + 1);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Push clients registered with the server: token -> registration. */
	public static Map<String, JSONObject> pushClients() {
		return pushClients;
	}

	/** Whether the server got a read receipt for a message from a user (uid) or, without one, from a client id. */
	public static boolean isRead(String uid, String clientId, int messageId) {
		return readSet(readerOf(uid, clientId)).contains(messageId);
	}

	/** One message of the data as the XG pass-through text carries it (a message-list item plus cataname). */
	public static String pushTextOf(int messageId) throws Exception {
		load();
		JSONObject m = messageOf(messageId);
		JSONObject push = new JSONObject(m.toString());
		push.put("body", m.opt("body").toString());
		push.put("unread", 1);
		JSONArray cats = messageData.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.getJSONObject(i).optInt("id") == m.optInt("cataid")) {
				push.put("cataname", cats.getJSONObject(i).optString("name"));
			}
		}
		return push.toString();
	}

	private static JSONObject messageOf(int id) {
		JSONArray ja = messageData.optJSONArray("messages");
		for (int i = 0; i < ja.length(); i++) {
			if (ja.optJSONObject(i).optInt("id") == id) {
				return ja.optJSONObject(i);
			}
		}
		return null;
	}

	private static Set<Integer> readSet(String reader) {
		Set<Integer> set = readMessages.get(reader);
		if (set == null) {
			set = Collections.synchronizedSet(new HashSet<Integer>());
			readMessages.put(reader, set);
		}
		return set;
	}

	private static String readerOf(String uid, String clientId) {
		return uid != null && uid.length() > 0 ? "uid:" + uid : "client:" + clientId;
	}

	private static JSONObject page(List<JSONObject> list, int page, int pageSize, boolean rank) throws Exception {
		JSONObject msg = new JSONObject();
		JSONArray items = new JSONArray();
		int from = Math.max(0, (page - 1) * pageSize);
		for (int i = from; i < list.size() && i < from + pageSize; i++) {
			JSONObject item = new JSONObject(list.get(i).toString());
			if (rank) {
				item.put("orders", String.valueOf(i + 1));
			}
			items.put(item);
		}
		msg.put("page", page);
		msg.put("pageSize", pageSize);
		msg.put("allCount", list.size());
		msg.put("pageCount", pageSize <= 0 ? 0 : (list.size() + pageSize - 1) / pageSize);
		msg.put("list", items);
		return msg;
	}

	private static List<JSONObject> passedPosters() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		synchronized (posters) {
			for (JSONObject p : posters) {
				if (p.optInt("isCheck") == 1) {
					list.add(p);
				}
			}
		}
		return list;
	}

	private static Comparator<JSONObject> newestFirst = new Comparator<JSONObject>() {
		public int compare(JSONObject a, JSONObject b) {
			return Long.compare(b.optLong("insertTime"), a.optLong("insertTime"));
		}
	};

	private static boolean isOwner(JSONObject poster, JSONObject user) {
		return user != null && user.optString("username").equals(poster.optString("owner"))
				&& user.optInt("schoolId") == poster.optInt("ownerSchool");
	}

	/** A picture for a poster: the uploaded one, or one drawn from its number. */
	private static byte[] posterImage(int id, String type) throws Exception {
		byte[] uploaded = uploadedImages.get(id);
		if (uploaded != null) {
			return uploaded;
		}
		int size = "small".equals(type) ? 120 : "mid".equals(type) ? 320 : 640;
		BufferedImage img = new BufferedImage(size, size * 3 / 4, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((id * 0.13f) % 1f, 0.5f, 0.9f)));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.WHITE);
		g.fillRect(8, 8, 8 + (id % 10) * 4, 8);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	static void register() {
		load();

		// ---- push ----
		StubServer.route("/apis/push/xinAddClient.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				String token = r.param("token", "");
				if (token.length() == 0) {
					return StubServer.Reply.json(SchoolApi.error("token 为空"));
				}
				JSONObject reg = new JSONObject();
				reg.put("productId", r.param("productId", ""));
				reg.put("areaId", r.param("areaId", ""));
				reg.put("schoolId", r.param("schoolId", ""));
				reg.put("opacCode", r.param("opacCode", ""));
				pushClients.put(token, reg);
				return StubServer.Reply.json(SchoolApi.ok(null));
			}
		});
		StubServer.route("/apis/push/xinCancelClient.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				JSONObject reg = pushClients.get(r.param("token", ""));
				if (reg == null) {
					return StubServer.Reply.json(SchoolApi.error("该设备未注册"));
				}
				// 退出登录：设备仍接收公共消息，不再属于该用户
				reg.put("opacCode", "");
				return StubServer.Reply.json(SchoolApi.ok(null));
			}
		});

		// ---- message centre ----
		StubServer.route("/apis/message/menus.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				return StubServer.Reply.json(SchoolApi.ok(messageData.getJSONArray("categories")));
			}
		});
		StubServer.route("/apis/message/messageList.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				if (listDown) {
					return StubServer.Reply.status(503, "service unavailable");
				}
				int cataid = r.intParam("cataid", -1);
				String uid = r.param("uid", "");
				JSONArray cats = messageData.getJSONArray("categories");
				for (int i = 0; i < cats.length(); i++) {
					if (cats.getJSONObject(i).optInt("id") == cataid && cats.getJSONObject(i).optInt("needLogin") == 1
							&& uid.length() == 0) {
						return StubServer.Reply.json(SchoolApi.error("请先登录"));
					}
				}
				List<JSONObject> list = new ArrayList<JSONObject>();
				JSONArray all = messageData.getJSONArray("messages");
				for (int i = 0; i < all.length(); i++) {
					if (all.getJSONObject(i).optInt("cataid") == cataid) {
						list.add(all.getJSONObject(i));
					}
				}
				Collections.sort(list, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(b.optLong("sendtime"), a.optLong("sendtime"));
					}
				});
				Set<Integer> read = readSet(readerOf(uid, r.param("clientid", "")));
				int cpage = Math.max(1, r.intParam("cpage", 1));
				int pageSize = Math.max(1, r.intParam("pageSize", 20));
				JSONArray results = new JSONArray();
				for (int i = (cpage - 1) * pageSize; i < list.size() && i < cpage * pageSize; i++) {
					JSONObject item = new JSONObject(list.get(i).toString());
					item.put("body", list.get(i).opt("body").toString());
					item.put("unread", read.contains(item.optInt("id")) ? 0 : 1);
					results.put(item);
				}
				JSONObject msg = new JSONObject();
				msg.put("totalCount", list.size());
				msg.put("results", results);
				return StubServer.Reply.json(SchoolApi.ok(msg));
			}
		});
		StubServer.route("/apis/message/messageDetail.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				JSONObject m = messageOf(r.intParam("id", -1));
				if (m == null) {
					return StubServer.Reply.json(SchoolApi.error("消息不存在"));
				}
				JSONObject msg = new JSONObject();
				msg.put("id", m.optInt("id"));
				msg.put("body", m.opt("body").toString());
				return StubServer.Reply.json(SchoolApi.ok(msg));
			}
		});
		// a book by dxid (the body of a type 6 message): one of the messages' epubs, or a bookstore book
		StubServer.route("/apis/bookrack/epubBookDetail.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				String dxid = r.param("dxid", "");
				JSONObject book = messageData.getJSONObject("epubs").optJSONObject(dxid);
				for (String[] b : StoreApi.rows("books.tsv")) {
					if (book == null && dxid.length() > 0 && b[5].equals(dxid)) {
						book = new JSONObject(StoreApi.bookJson(r, b, 0));
					}
				}
				return StubServer.Reply.json(book == null ? SchoolApi.error("图书不存在") : SchoolApi.ok(book));
			}
		});
		StubServer.route("/apis/message/readReceipts.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				Set<Integer> read = readSet(readerOf(r.param("receiver", ""), r.param("clientid", "")));
				for (String id : r.param("msgids", "").split(",")) {
					if (id.trim().matches("\\d+")) {
						read.add(Integer.valueOf(id.trim()));
					}
				}
				return StubServer.Reply.json(SchoolApi.ok(null));
			}
		});
		StubServer.route("/apis/message/unreadCount.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				String uid = r.param("uid", "");
				Set<Integer> read = readSet(readerOf(uid, r.param("clientid", "")));
				Set<Integer> needLogin = new HashSet<Integer>();
				JSONArray cats = messageData.getJSONArray("categories");
				for (int i = 0; i < cats.length(); i++) {
					if (cats.getJSONObject(i).optInt("needLogin") == 1) {
						needLogin.add(cats.getJSONObject(i).optInt("id"));
					}
				}
				int count = 0;
				JSONArray all = messageData.getJSONArray("messages");
				for (int i = 0; i < all.length(); i++) {
					JSONObject m = all.getJSONObject(i);
					if (!read.contains(m.optInt("id")) && (uid.length() > 0 || !needLogin.contains(m.optInt("cataid")))) {
						count++;
					}
				}
				return StubServer.Reply.json(SchoolApi.ok(count));
			}
		});

		// ---- best libraries contest ----
		StubServer.route("/apis/activity/newPosters.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				List<JSONObject> list = passedPosters();
				Collections.sort(list, newestFirst);
				return StubServer.Reply.json(SchoolApi.ok(page(list, r.intParam("page", 1), r.intParam("pageSize", 15), false)));
			}
		});
		StubServer.route("/apis/activity/superPosters.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				List<JSONObject> list = passedPosters();
				Collections.sort(list, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return b.optInt("goodSize") - a.optInt("goodSize");
					}
				});
				return StubServer.Reply.json(SchoolApi.ok(page(list, r.intParam("page", 1), r.intParam("pageSize", 15), true)));
			}
		});
		StubServer.route("/apis/activity/searchPosters.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				String sw = r.param("sw", "").trim();
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject p : passedPosters()) {
					if (sw.length() > 0 && (p.optString("content").contains(sw) || p.optString("schoolName").contains(sw)
							|| p.optString("userName").contains(sw) || p.optString("number").contains(sw))) {
						list.add(p);
					}
				}
				Collections.sort(list, newestFirst);
				return StubServer.Reply.json(SchoolApi.ok(page(list, r.intParam("page", 1), r.intParam("pageSize", 15), false)));
			}
		});
		StubServer.route("/apis/activity/myPosters.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				JSONObject user = SchoolApi.userOf(r);
				if (user == null) {
					return StubServer.Reply.json(SchoolApi.error("请先登录"));
				}
				List<JSONObject> list = new ArrayList<JSONObject>();
				synchronized (posters) {
					for (JSONObject p : posters) {
						if (isOwner(p, user)) {
							list.add(p);
						}
					}
				}
				Collections.sort(list, newestFirst);
				return StubServer.Reply.json(SchoolApi.ok(page(list, r.intParam("page", 1), r.intParam("pageSize", 10), false)));
			}
		});
		StubServer.route("/apis/activity/canUpload.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				JSONObject user = SchoolApi.userOf(r);
				if (user == null) {
					return StubServer.Reply.json(SchoolApi.error("请先登录"));
				}
				int count = 0;
				synchronized (posters) {
					for (JSONObject p : posters) {
						if (isOwner(p, user)) {
							count++;
						}
					}
				}
				JSONObject msg = new JSONObject();
				long fileLength = Long.parseLong(r.param("fileLength", "0"));
				if (count >= MAX_POSTERS_PER_USER) {
					msg.put("can", 0).put("info", "每人最多上传" + MAX_POSTERS_PER_USER + "件作品");
				} else if (fileLength > MAX_FILE_LENGTH) {
					msg.put("can", 0).put("info", "图片不能超过5M");
				} else {
					msg.put("can", 1).put("info", "");
				}
				return StubServer.Reply.json(SchoolApi.ok(msg));
			}
		});
		StubServer.route("/apis/activity/uploadPoster.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				JSONObject user = SchoolApi.userOf(r);
				if (user == null) {
					return StubServer.Reply.json(SchoolApi.error("请先登录"));
				}
				Object[] file = r.files.get("file");
				String content = r.param("content", "");
				if (file == null && content.length() == 0) {
					return StubServer.Reply.json(SchoolApi.error("图片文字请至少其一"));
				}
				if (content.length() > 300) {
					return StubServer.Reply.json(SchoolApi.error("文字不能超过300字"));
				}
				JSONObject school = SchoolApi.schoolById(user.optInt("schoolId"));
				JSONObject p = new JSONObject();
				int id;
				synchronized (posters) {
					id = nextPosterId++;
					p.put("id", id);
					p.put("number", String.format("NO.%04d", id));
					p.put("userName", r.param("displayName", user.optString("name")));
					p.put("phone", r.param("phone", ""));
					p.put("schoolName", school == null ? "" : school.optString("name"));
					p.put("schoolId", user.optInt("schoolId"));
					p.put("imageUrl", file == null ? "" : "http://pic.example/bestlibs/{type}/" + id + ".jpg");
					p.put("goodSize", 0);
					p.put("content", content);
					p.put("insertTime", System.currentTimeMillis());
					p.put("isCheck", 0);
					p.put("checkMsg", "");
					p.put("owner", user.optString("username"));
					p.put("ownerSchool", user.optInt("schoolId"));
					posters.add(p);
				}
				if (file != null) {
					uploadedImages.put(id, (byte[]) file[1]);
				}
				JSONObject msg = new JSONObject();
				msg.put("number", p.optString("number"));
				msg.put("image", file == null ? "" : "http://pic.example/bestlibs/big/" + id + ".jpg");
				return StubServer.Reply.json(SchoolApi.ok(msg));
			}
		});
		StubServer.route("/apis/activity/delMyPoster.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				JSONObject user = SchoolApi.userOf(r);
				if (user == null) {
					return StubServer.Reply.json(SchoolApi.error("请先登录"));
				}
				int id = r.intParam("id", -1);
				synchronized (posters) {
					for (JSONObject p : posters) {
						if (p.optInt("id") == id) {
							if (!isOwner(p, user)) {
								return StubServer.Reply.json(SchoolApi.error("只能删除自己的作品"));
							}
							posters.remove(p);
							uploadedImages.remove(id);
							return StubServer.Reply.json(SchoolApi.ok("删除成功"));
						}
					}
				}
				return StubServer.Reply.json(SchoolApi.error("作品不存在"));
			}
		});
		StubServer.route("/apis/activity/addGoodPoster.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				JSONObject user = SchoolApi.userOf(r);
				String voter = user != null ? "uid:" + user.optString("uid") : "guest";
				int id = r.intParam("posterId", -1);
				synchronized (posters) {
					for (JSONObject p : posters) {
						if (p.optInt("id") == id && p.optInt("isCheck") == 1) {
							Set<String> voters = praises.get(id);
							if (voters == null) {
								voters = new HashSet<String>();
								praises.put(id, voters);
							}
							if (!voters.add(voter)) {
								return StubServer.Reply.json(SchoolApi.error("您已经赞过了"));
							}
							p.put("goodSize", p.optInt("goodSize") + 1);
							return StubServer.Reply.json(SchoolApi.ok("点赞成功"));
						}
					}
				}
				return StubServer.Reply.json(SchoolApi.error("作品不存在"));
			}
		});
		StubServer.route("/apis/activity/rewards.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				return StubServer.Reply.json(SchoolApi.ok(bestLibsData.optString("rewards")));
			}
		});
		StubServer.route("/apis/activity/describe.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				return StubServer.Reply.json(SchoolApi.ok(bestLibsData.getJSONObject("describe")));
			}
		});
		StubServer.route("activity.example", "/rule.html", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return StubServer.Reply.text("text/html;charset=UTF-8", bestLibsData.optString("ruleHtml"));
			}
		});
		StubServer.route("activity.example", "/publish.html", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return StubServer.Reply.text("text/html;charset=UTF-8", bestLibsData.optString("publishHtml"));
			}
		});
		for (final String type : new String[] { "small", "mid", "big" }) {
			for (int i = 1; i < 200; i++) {
				final int id = i;
				StubServer.route("pic.example", "/bestlibs/" + type + "/" + i + ".jpg", new StubServer.Handler() {
					public StubServer.Reply handle(StubServer.Request r) throws Exception {
						return StubServer.Reply.bytes("image/jpeg", posterImage(id, type));
					}
				});
			}
		}
	}
}
