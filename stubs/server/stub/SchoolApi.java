/*
 * Serves the library-side routes from state held in memory: load() reads the school and user data
 * once and makes a fresh RSA key pair, register() calls it before binding the handlers, and
 * schoolById also calls it, so lookups work before registration. A successful login stores the
 * user under a new JSESSIONID, which userOf and the later routes use to find the user again. Check
 * codes and dynamic passwords are kept in maps, not delivered anywhere, so tests read them through
 * checkCodeOf and randomPasswordOf. Profile edits change the loaded user objects in place, so
 * other routes see the new values.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Routes of the stand-in server for: library list, login key, login, complete phone/email, check code, dynamic
 * password, bound apps, profile edit, personal centre (borrowing), nearby libraries, feedback, avatar upload.
 * Data: stubs/data/school/. Sessions: the login sets a JSESSIONID cookie; other areas find the user with {@link #userOf}.
 */
public class SchoolApi {

	private static KeyPair keyPair;
	private static JSONObject schoolData;
	private static List<JSONObject> users;
	/** session id -> user */
	private static final Map<String, JSONObject> sessions = new ConcurrentHashMap<String, JSONObject>();
	/** phone -> check code sent by "SMS" */
	private static final Map<String, String> checkCodes = new ConcurrentHashMap<String, String>();
	/** user key -> dynamic password sent by "SMS" */
	private static final Map<String, String> randomPasswords = new ConcurrentHashMap<String, String>();
	/** feedback owner -> messages */
	private static final Map<String, List<JSONObject>> feedbacks = new ConcurrentHashMap<String, List<JSONObject>>();
	private static final Map<String, byte[]> avatars = new ConcurrentHashMap<String, byte[]>();
	private static int nextFeedbackId = 1;
	private static final Random random = new Random();

	static synchronized void load() {
		if (schoolData != null) {
			return;
		}
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			keyPair = gen.generateKeyPair();
			schoolData = new JSONObject(StubServer.data("school/schools.json"));
			JSONArray ja = new JSONArray(StubServer.data("school/users.json"));
			users = new ArrayList<JSONObject>();
			for (int i = 0; i < ja.length(); i++) {
				users.add(ja.getJSONObject(i));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- helpers other areas use ----

	/** The logged-in user of the request (by its session cookie), or null. */
	public static JSONObject userOf(StubServer.Request r) {
		String sid = r.cookies.get("JSESSIONID");
		return sid == null ? null : sessions.get(sid);
	}

	/** The check code last "sent by SMS" to a phone (tests read it as the user reads the SMS). */
	public static String checkCodeOf(String phone) {
		return checkCodes.get(phone);
	}

	/** The dynamic password last "sent by SMS" to a user of a library. */
	public static String randomPasswordOf(int schoolId, String username) {
		return randomPasswords.get(schoolId + "/" + username);
	}

	/** The library (school) of the data by id, or null. */
	public static JSONObject schoolById(int id) {
		load();
		JSONArray ja = schoolData.optJSONArray("schools");
		for (int i = 0; i < ja.length(); i++) {
			if (ja.optJSONObject(i).optInt("id") == id) {
				return ja.optJSONObject(i);
			}
		}
		return null;
	}

	static String ok(Object msg) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("result", 1);
			if (msg != null) {
				jo.put("msg", msg);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return jo.toString();
	}

	static String error(String msg) {
		return "{\"result\":0,\"errorMsg\":" + StubServer.q(msg) + "}";
	}

	private static JSONObject findUser(int schoolId, String username) {
		for (JSONObject u : users) {
			if (u.optInt("schoolId") == schoolId && u.optString("username").equals(username)) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject userInfo(JSONObject u) throws Exception {
		JSONObject msg = new JSONObject();
		msg.put("phone", u.optString("phone"));
		msg.put("email", u.optString("email"));
		msg.put("name", u.optString("name"));
		msg.put("department", u.optString("department"));
		msg.put("uid", u.optString("uid"));
		msg.put("accountId", u.optInt("schoolId"));
		String avatar = avatars.containsKey(u.optString("uid"))
				? "http://" + schoolAreaWap(u) + "/apis/user/headpic/" + u.optString("uid") + ".jpg" : "";
		msg.put("headpic", avatar);
		msg.put("minheadpic", avatar);
		return msg;
	}

	private static String schoolAreaWap(JSONObject u) {
		JSONObject school = schoolById(u.optInt("schoolId"));
		JSONArray areas = schoolData.optJSONArray("areas");
		for (int i = 0; i < areas.length(); i++) {
			if (school != null && areas.optJSONObject(i).optInt("id") == school.optInt("areaId")) {
				return areas.optJSONObject(i).optString("wapDomain");
			}
		}
		return "mc.m.campusdocs.example";
	}

	/** Areas, cities and schools, limited to one area when areaId is given. */
	private static JSONObject schoolsOf(String areaId) throws Exception {
		JSONObject msg = new JSONObject();
		JSONArray areas = new JSONArray();
		JSONArray schools = new JSONArray();
		JSONArray citys = new JSONArray();
		java.util.Set<Integer> cityIds = new java.util.HashSet<Integer>();
		JSONArray all = schoolData.getJSONArray("schools");
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			if (areaId == null || String.valueOf(s.optInt("areaId")).equals(areaId)) {
				schools.put(s);
				cityIds.add(s.optInt("cityId"));
			}
		}
		JSONArray allAreas = schoolData.getJSONArray("areas");
		for (int i = 0; i < allAreas.length(); i++) {
			if (areaId == null || String.valueOf(allAreas.getJSONObject(i).optInt("id")).equals(areaId)) {
				areas.put(allAreas.getJSONObject(i));
			}
		}
		JSONArray allCitys = schoolData.getJSONArray("citys");
		for (int i = 0; i < allCitys.length(); i++) {
			JSONObject c = allCitys.getJSONObject(i);
			boolean used = cityIds.contains(c.optInt("id"));
			for (Integer cid : cityIds) {
				JSONObject city = null;
				for (int j = 0; j < allCitys.length(); j++) {
					if (allCitys.getJSONObject(j).optInt("id") == cid) {
						city = allCitys.getJSONObject(j);
					}
				}
				if (city != null && city.optInt("parentId") == c.optInt("id")) {
					used = true;
				}
			}
			if (used) {
				JSONObject copy = new JSONObject(c.toString());
				int num = 0;
				for (int j = 0; j < schools.length(); j++) {
					if (schools.getJSONObject(j).optInt("cityId") == c.optInt("id")) {
						num++;
					}
				}
				copy.put("schoolNum", num);
				citys.put(copy);
			}
		}
		msg.put("areas", areas);
		msg.put("schools", schools);
		msg.put("citys", citys);
		return msg;
	}

	/** The version of a list: changes when its content changes. */
	private static String versionOf(JSONObject list) {
		return Integer.toHexString(list.toString().hashCode());
	}

	private static String decryptPassword(String encoded) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
		byte[] data = Base64.getMimeDecoder().decode(encoded.trim());
		return new String(cipher.doFinal(data), "UTF-8");
	}

	private static String newSession(StubServer.Reply reply, JSONObject user) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, user);
		reply.headers.put("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		return sid;
	}

	private static String feedbackOwner(StubServer.Request r) {
		JSONObject user = userOf(r);
		return user != null ? "user:" + user.optString("uid") : "device:" + r.param("ssid", "");
	}

	static void register() {
		load();

		// ---- library list ----
		StubServer.Handler schoolList = new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				JSONObject list = schoolsOf(r.param("areaId"));
				if ("true".equals(r.param("vs")) || "true".equals(r.param("vsAll"))) {
					JSONObject v = new JSONObject();
					v.put("version", versionOf(list));
					return StubServer.Reply.json(ok(v));
				}
				return StubServer.Reply.json(ok(list));
			}
		};
		StubServer.route("/apis/unit/schools4Area.jspx", schoolList);
		StubServer.route("/apis/unit/appSchools.jspx", schoolList);
		StubServer.route("/apis/unit/schools4Mobile.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				JSONObject list = schoolsOf(null);
				String version = versionOf(list);
				if (version.equals(r.param("version"))) {
					return StubServer.Reply.json(error("数据为变化"));
				}
				list.put("version", version);
				return StubServer.Reply.json(ok(list));
			}
		});
		StubServer.route("/apis/unit/schools4Locate.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				String[] loc = r.param("location", "").split(",");
				if (loc.length != 2) {
					return StubServer.Reply.json(error("位置错误"));
				}
				final double lat = Double.parseDouble(loc[0]);
				final double lng = Double.parseDouble(loc[1]);
				JSONArray all = schoolData.getJSONArray("schools");
				List<JSONObject> near = new ArrayList<JSONObject>();
				for (int i = 0; i < all.length(); i++) {
					JSONObject s = all.getJSONObject(i);
					double d = Math.hypot(s.optDouble("lat") - lat, s.optDouble("lng") - lng);
					if (d < 0.5) {
						near.add(s);
					}
				}
				java.util.Collections.sort(near, new java.util.Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Double.compare(Math.hypot(a.optDouble("lat") - lat, a.optDouble("lng") - lng),
								Math.hypot(b.optDouble("lat") - lat, b.optDouble("lng") - lng));
					}
				});
				return StubServer.Reply.json(ok(new JSONArray(near)));
			}
		});

		// ---- login ----
		StubServer.route("/apis/user/getLoginKey.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				JSONObject msg = new JSONObject();
				msg.put("key", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
				return StubServer.Reply.json(ok(msg));
			}
		});
		StubServer.route("/apis/user/userLogin.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				int schoolId = r.intParam("schoolid", -1);
				String username = r.param("username", "");
				String password = r.param("password", "");
				if ("1".equals(r.param("encPwd"))) {
					try {
						password = decryptPassword(password);
					} catch (Exception e) {
						return StubServer.Reply.json(error("密码解密失败"));
					}
				}
				JSONObject user = findUser(schoolId, username);
				String dynamic = randomPasswords.get(schoolId + "/" + username);
				boolean passwordOk = user != null && ((user.optString("password").length() > 0 && user.optString("password").equals(password))
						|| (dynamic != null && dynamic.equals(password)));
				if (!passwordOk) {
					return StubServer.Reply.json(error("用户名或密码错误"));
				}
				StubServer.Reply reply = StubServer.Reply.json("");
				newSession(reply, user);
				JSONObject jo = new JSONObject();
				boolean incomplete = user.optString("phone").length() == 0 || user.optString("email").length() == 0;
				jo.put("result", incomplete ? 2 : 1);
				jo.put("msg", userInfo(user));
				reply.body = jo.toString().getBytes("UTF-8");
				return reply;
			}
		});
		StubServer.route("/apis/user/sendCheckCode.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				String phone = r.param("userinfo.phone", "");
				if (!phone.matches("1\\d{10}")) {
					return StubServer.Reply.json(error("手机号码不正确"));
				}
				String code = String.format("%06d", random.nextInt(1000000));
				checkCodes.put(phone, code);
				return StubServer.Reply.json(ok("验证码已发送"));
			}
		});
		StubServer.route("/apis/user/userPerfect.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				String regtype = r.param("regtype", "");
				String phone = r.param("userinfo.phone", "");
				String email = r.param("userinfo.email", "");
				String code = r.param("code", "");
				if ("1".equals(regtype)) {
					// 登录时补全手机和邮箱
					JSONObject user = findUser(r.intParam("schoolid", -1), r.param("userinfo.opacCode", ""));
					if (user == null || !user.optString("password").equals(r.param("userinfo.opacPin", ""))) {
						return StubServer.Reply.json(error("用户名或密码错误"));
					}
					if (!code.equals(checkCodes.get(phone))) {
						return StubServer.Reply.json(error("验证码错误"));
					}
					user.put("phone", phone);
					user.put("email", email);
					return StubServer.Reply.json(ok(userInfo(user)));
				}
				JSONObject user = userOf(r);
				if (user == null) {
					return StubServer.Reply.json(error("请先登录"));
				}
				if ("3".equals(regtype)) {
					user.put("email", email);
					return StubServer.Reply.json(ok("邮箱已保存"));
				}
				// regtype 2：修改个人信息，改手机号要验证码
				if (!phone.equals(user.optString("phone")) && phone.length() > 0) {
					if (code.length() == 0) {
						return StubServer.Reply.json("{\"result\":3,\"errorMsg\":\"修改手机号需要验证码\"}");
					}
					if (!code.equals(checkCodes.get(phone))) {
						return StubServer.Reply.json(error("验证码错误"));
					}
					user.put("phone", phone);
				}
				user.put("email", email);
				user.put("name", r.param("userinfo.displayname", user.optString("name")));
				user.put("department", r.param("userinfo.department", user.optString("department")));
				return StubServer.Reply.json(ok(userInfo(user)));
			}
		});
		StubServer.route("/apis/user/sendRandomPwd.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				int schoolId = r.intParam("schoolid", -1);
				String uname = r.param("uname", "");
				JSONObject user = findUser(schoolId, uname);
				if (user == null) {
					return StubServer.Reply.json(error("该用户不存在"));
				}
				String pwd = String.format("%06d", random.nextInt(1000000));
				randomPasswords.put(schoolId + "/" + uname, pwd);
				return StubServer.Reply.json(ok("动态密码已发送到手机" + user.optString("phone")));
			}
		});

		// ---- after login ----
		StubServer.route("/api/app/boundApps.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				int schoolId = r.intParam("schoolId", -1);
				String username = r.param("username", "guest");
				boolean guest = "guest".equals(username) || username.length() == 0;
				JSONArray all = new JSONArray(StubServer.data("school/bound_apps.json"));
				JSONArray apps = new JSONArray();
				for (int i = 0; i < all.length(); i++) {
					JSONObject app = all.getJSONObject(i);
					if (app.optInt("schoolId") == schoolId && (!guest || app.optInt("needLogin") == 0)) {
						apps.put(app);
					}
				}
				JSONObject msg = new JSONObject();
				msg.put("apps", apps);
				msg.put("accounts", new JSONArray());
				return StubServer.Reply.json(ok(msg));
			}
		});
		StubServer.route("/api/opac/showOpacLink.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				JSONObject user = userOf(r);
				if (user == null) {
					return StubServer.Reply.json(error("请先登录"));
				}
				JSONArray links = new JSONObject(StubServer.data("school/opac_links.json"))
						.optJSONArray(String.valueOf(user.optInt("schoolId")));
				return StubServer.Reply.json(ok(links == null ? new JSONArray() : links));
			}
		});
		StubServer.route("/apis/user/uploadHeadPic.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				JSONObject user = userOf(r);
				if (user == null) {
					return StubServer.Reply.json(error("请先登录"));
				}
				Object[] file = r.files.get("file");
				if (file == null) {
					return StubServer.Reply.json(error("没有图片"));
				}
				avatars.put(user.optString("uid"), (byte[]) file[1]);
				JSONObject msg = new JSONObject();
				String url = "http://" + r.host + "/apis/user/headpic/" + user.optString("uid") + ".jpg";
				msg.put("headpic", url);
				msg.put("minheadpic", url);
				return StubServer.Reply.json(ok(msg));
			}
		});
		for (JSONObject u : users) {
			final String uid = u.optString("uid");
			StubServer.route("/apis/user/headpic/" + uid + ".jpg", new StubServer.Handler() {
				public StubServer.Reply handle(StubServer.Request r) {
					byte[] data = avatars.get(uid);
					return data == null ? StubServer.Reply.status(404, "no avatar") : StubServer.Reply.bytes("image/jpeg", data);
				}
			});
		}

		// ---- feedback ----
		StubServer.route("/apis/feedback/upFeedback.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				String content = r.param("content", "").trim();
				if (content.length() == 0) {
					return StubServer.Reply.json(error("反馈内容不能为空"));
				}
				String owner = feedbackOwner(r);
				List<JSONObject> list = feedbacks.get(owner);
				if (list == null) {
					list = new ArrayList<JSONObject>();
					feedbacks.put(owner, list);
				}
				JSONObject sent = new JSONObject();
				JSONObject reply = new JSONObject();
				synchronized (SchoolApi.class) {
					long now = System.currentTimeMillis();
					sent.put("id", nextFeedbackId++).put("type", 1).put("content", content).put("inserttime", now);
					reply.put("id", nextFeedbackId++).put("type", 2).put("content", "您的意见已收到，我们会尽快处理：" + content)
							.put("inserttime", now + 1).put("read", false);
				}
				list.add(sent);
				list.add(reply);
				return StubServer.Reply.json(ok(new JSONObject().put("id", sent.optInt("id")).put("inserttime", sent.optLong("inserttime"))));
			}
		});
		StubServer.route("/apis/feedback/getFeeds.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				List<JSONObject> list = feedbacks.get(feedbackOwner(r));
				if (list == null) {
					list = new ArrayList<JSONObject>();
				}
				if ("-1".equals(r.param("pageSize"))) {
					int count = 0;
					for (JSONObject fm : list) {
						if (fm.optInt("type") == r.intParam("type", 2) && !fm.optBoolean("read", true)) {
							count++;
						}
					}
					return StubServer.Reply.json("{\"result\":1,\"count\":" + count + "}");
				}
				int after = r.intParam("id", 0);
				JSONArray msg = new JSONArray();
				for (JSONObject fm : list) {
					if (fm.optInt("id") > after) {
						msg.put(fm);
					}
				}
				return StubServer.Reply.json(ok(msg));
			}
		});
		StubServer.route("/apis/feedback/mark.jspx", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				List<JSONObject> list = feedbacks.get(feedbackOwner(r));
				int upTo = r.intParam("id", 0);
				if (list != null) {
					for (JSONObject fm : list) {
						if (fm.optInt("id") <= upTo) {
							fm.put("read", true);
						}
					}
				}
				return StubServer.Reply.json(ok(null));
			}
		});
	}
}
