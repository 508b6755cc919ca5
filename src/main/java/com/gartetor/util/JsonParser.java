/*
 * Fetches server replies with NetUtil.getString and turns the JSON into the app's info objects.
 * Depending on the endpoint it fills lists supplied by the caller and returns a status code, page
 * info or a message. Private helpers stack the common checks: objectOf parses, okOf also requires
 * "result" 1, msgOf then takes the "msg" object, and listOf and the pageOf variants read list and
 * paging fields from it. RSS, newspaper and resource calls go through rssListOf, which also
 * accepts bare arrays and replies without "result". When parsing fails partway, many methods keep
 * the entries already added to the caller's list.
 */
package com.gartetor.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elnoren.core.util.StringUtil;
import com.elnoren.document.Global;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.PageInfo;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.IResourceInfo;
import com.gartetor.document.LoginResultInfo;
import com.gartetor.document.MicroVideoInfo;
import com.gartetor.document.NPAreaInfo;
import com.gartetor.document.NPChannelInfo;
import com.gartetor.document.NamedInfo;
import com.gartetor.document.OpenCourseRecommendInfo;
import com.gartetor.document.PersonalCenterInfo;
import com.gartetor.document.PersonalInfoModifyResult;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelCoverInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssCloudSubscriptionInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.RssSubscriptionType;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.document.UpdateSchDelInfo;
import com.gartetor.document.VideoChannelInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.school.AccountInfo;
import com.gartetor.school.UpdateSchoolsOnlineTask;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.CityInfo;
import com.gartetor.school.document.SchoolInfo;

/**
 * 取服务器数据并解析 json。服务器的回复多为 {"result":1,"msg":...}，失败时 {"result":0,"errorMsg":"..."}；
 * 列表为 {"result":1,"msg":{"list":[...],"pageCount","allCount","page","pageSize"}}
 */
public class JsonParser {

	/** 解析 json 对象；json 为 null 或不是对象时为 null */
	private static JSONObject objectOf(String json) {
		// A null body is treated like malformed text and yields null, so callers can pass the
		// NetUtil.getString result straight in.
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** result 为 1 的回复；取不到、不是对象或 result 不为 1 时为 null */
	private static JSONObject okOf(String json) {
		JSONObject jo = objectOf(json);
		// A missing "result" counts as 0, so a reply such as {"msg":{}} is rejected.
		return jo == null || jo.optInt("result", 0) != 1 ? null : jo;
	}

	/** result 为 1 的回复中的 msg 对象，否则为 null */
	private static JSONObject msgOf(String json) {
		JSONObject jo = okOf(json);
		// A "msg" that is an array or a string yields null here. Endpoints whose msg is an array
		// use okOf instead.
		return jo == null ? null : jo.optJSONObject("msg");
	}

	/** msg 中 "list" 数组里的对象(不是对象的项跳过) */
	private static List<JSONObject> listOf(JSONObject msg) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray ja = msg.optJSONArray("list");
		// A missing or non-array "list" gives an empty result, never null.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			// Entries that are not objects, such as bare numbers, are skipped, so the per-item
			// parsers never see them.
			if (ja.optJSONObject(i) != null) {
				items.add(ja.optJSONObject(i));
			}
		}
		return items;
	}

	/** msg 中的分页：page(缺时为 noPage)、pageCount、allCount */
	private static PageInfo pageOf(JSONObject msg, int noPage) {
		PageInfo pageInfo = new PageInfo();
		// The counts default to 0. Only the current page takes the caller's fallback, which is 0
		// or 1 depending on the endpoint.
		pageInfo.setCpage(msg.optInt("page", noPage));
		pageInfo.setTotalPage(msg.optInt("pageCount"));
		pageInfo.setCount(msg.optInt("allCount"));
		return pageInfo;
	}

	/** msg 中的分页：pageCount/allCount/page/pageSize，缺的按本页的 listSize 条算 */
	private static RssPageInfo rssPageOf(JSONObject msg, int listSize) {
		RssPageInfo pageInfo = new RssPageInfo();
		// The fallbacks describe a single page holding listSize items. With 12 items and no paging
		// fields the result is 1 page, 12 in total, page 1 and 12 per page. With no items it is 0
		// pages.
		pageInfo.setTotalPage(msg.optInt("pageCount", listSize > 0 ? 1 : 0));
		pageInfo.setCount(msg.optInt("allCount", listSize));
		pageInfo.setCpage(msg.optInt("page", 1));
		pageInfo.setNumPerPage(msg.optInt("pageSize", listSize));
		return pageInfo;
	}

	// ---- 启动、升级、统计 ----

	/**
	 * 取服务器上的最新版本：{"result":1,"msg":{"version":"6.2.6","info":"更新说明","url":"下载地址"}}，
	 * 结果放入 Global.verName / updateInfo / downloadUrl
	 */
	public static void getUpdateVersion(String url) {
		// On any failure the Global fields keep their previous values.
		JSONObject msg = msgOf(NetUtil.getString(url));
		if (msg == null) {
			return;
		}
		// Whitespace around the version string is removed before it is stored.
		Global.verName = msg.optString("version", "").trim();
		Global.updateInfo = msg.optString("info", "");
		Global.downloadUrl = msg.optString("url", "");
	}

	// ---- 图书馆、登录、个人中心 ----

	private static AreaInfo parseArea(JSONObject jo) {
		AreaInfo area = new AreaInfo();
		area.setId(jo.optInt("id"));
		// uuid falls back to id when the server omits it.
		area.setUuid(jo.optInt("uuid", jo.optInt("id")));
		area.setName(jo.optString("name"));
		area.setLogo(jo.optString("logo"));
		area.setDomain(jo.optString("domain"));
		area.setBookDomain(jo.optString("bookDomain"));
		area.setEngDomain(jo.optString("engDomain"));
		area.setJourDomain(jo.optString("jourDomain"));
		area.setNpDomain(jo.optString("npDomain"));
		area.setQwDomain(jo.optString("qwDomain"));
		area.setWapDomain(jo.optString("wapDomain"));
		// type defaults to "add" when absent, as in the school and city parsers.
		area.setType(jo.optString("type", "add"));
		return area;
	}

	private static SchoolInfo parseSchool(JSONObject jo) {
		SchoolInfo school = new SchoolInfo();
		school.setId(jo.optInt("id"));
		school.setUuid(jo.optInt("uuid", jo.optInt("id")));
		school.setName(jo.optString("name"));
		school.setLogo(jo.optString("logo"));
		school.setOpacUrl(jo.optString("opacUrl"));
		school.setDomain(jo.optString("domain"));
		school.setAreaId(jo.optInt("areaId"));
		school.setCityId(jo.optInt("cityId"));
		school.setUsernameNote(jo.optString("usernameNote"));
		school.setPasswordNote(jo.optString("passwordNote"));
		school.setLoginNote(jo.optString("loginNote"));
		school.setExtendfield(jo.optString("extendfield"));
		school.setLoginWay(jo.optInt("loginWay", 0));
		String pinyin = jo.optString("pinyin", "");
		// A missing or empty pinyin is derived from the name with PinYinUtil. simPin below falls
		// back to the head characters of the name in the same way.
		school.setPinyin(pinyin.length() > 0 ? pinyin : PinYinUtil.getPinYin(school.getName()));
		String simPin = jo.optString("simPin", "");
		school.setSimPin(simPin.length() > 0 ? simPin : PinYinUtil.getPinYinHeadChar(school.getName()));
		school.setType(jo.optString("type", "add"));
		return school;
	}

	private static CityInfo parseCity(JSONObject jo) {
		CityInfo city = new CityInfo();
		city.setId(jo.optInt("id"));
		city.setUuid(jo.optInt("uuid", jo.optInt("id")));
		city.setName(jo.optString("name"));
		String pinyin = jo.optString("pinyin", "");
		city.setPinyin(pinyin.length() > 0 ? pinyin : PinYinUtil.getPinYin(city.getName()));
		String simPin = jo.optString("simPin", "");
		city.setSimPin(simPin.length() > 0 ? simPin : PinYinUtil.getPinYinHeadChar(city.getName()));
		city.setLevel(jo.optInt("level"));
		city.setParentId(jo.optInt("parentId"));
		city.setSchoolNum(jo.optInt("schoolNum"));
		city.setType(jo.optString("type", "add"));
		return city;
	}

	/** msg 中的 areas、schools、citys */
	private static void addSchools(JSONObject msg, ArrayList<AreaInfo> areas, ArrayList<SchoolInfo> schools,
			ArrayList<CityInfo> cities) throws JSONException {
		// Each of the three arrays may be absent. getJSONObject throws on a non-object entry,
		// which ends the whole call and leaves the entries parsed so far in the lists.
		JSONArray ja = msg.optJSONArray("areas");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			areas.add(parseArea(ja.getJSONObject(i)));
		}
		ja = msg.optJSONArray("schools");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			schools.add(parseSchool(ja.getJSONObject(i)));
		}
		ja = msg.optJSONArray("citys");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			cities.add(parseCity(ja.getJSONObject(i)));
		}
	}

	/**
	 * 学校列表的版本号；取不到时返回 "0"
	 */
	public static String getVersionCode(String url) {
		JSONObject msg = msgOf(NetUtil.getString(url));
		// "0" is returned both on failure and when the version field is missing, so callers cannot
		// tell the two apart.
		return msg == null ? "0" : msg.optString("version", "0");
	}

	/**
	 * 全部地区、学校、城市：{"result":1,"msg":{"areas":[...],"schools":[...],"citys":[...]}}
	 */
	public static void getSchoolsAllNew(String url, ArrayList<AreaInfo> areas, ArrayList<SchoolInfo> schools,
			ArrayList<CityInfo> cities) {
		JSONObject msg = msgOf(NetUtil.getString(url));
		if (msg == null) {
			return;
		}
		try {
			addSchools(msg, areas, schools, cities);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按本地版本号增量更新学校；返回错误信息，"数据为变化" 表示没有变化，null 表示成功
	 */
	public static String updateSchool(String url, ArrayList<AreaInfo> areas, ArrayList<SchoolInfo> schools,
			ArrayList<UpdateSchDelInfo> deletes, ArrayList<CityInfo> cities,
			UpdateSchoolsOnlineTask.VersionInfor version) {
		// Returns null on success; otherwise it returns a message text. A missing body gives a
		// network-error text. A result other than 1 gives the server's errorMsg, or a data-error
		// text. Any exception gives the data-error text.
		String json = NetUtil.getString(url);
		if (json == null) {
			return "网络错误";
		}
		try {
			JSONObject jo = new JSONObject(json);
			if (jo.optInt("result", 0) != 1) {
				return jo.optString("errorMsg", "数据错误");
			}
			JSONObject msg = jo.getJSONObject("msg");
			// The version is stored before the lists are parsed, so it is already set if parsing
			// fails afterwards.
			version.verion = msg.optString("version", "");
			addSchools(msg, areas, schools, cities);
			JSONArray ja = msg.optJSONArray("deletes");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject d = ja.getJSONObject(i);
				UpdateSchDelInfo del = new UpdateSchDelInfo("delete", d.optInt("id"));
				// sign defaults to "School" and must match a Sign constant name exactly. An
				// unknown value makes valueOf throw, and the catch below handles it.
				del.setSign(UpdateSchDelInfo.Sign.valueOf(d.optString("sign", "School")));
				deletes.add(del);
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return "数据错误";
		}
	}

	/**
	 * 附近的学校：{"result":1,"msg":[学校,...]}；返回 1 成功，0 失败
	 */
	public static int parseSchoolLocation(String json, List<NamedInfo> units) {
		// okOf is used because msg here is an array, which msgOf would reject.
		JSONObject jo = okOf(json);
		if (jo == null) {
			return 0;
		}
		try {
			JSONArray ja = jo.optJSONArray("msg");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				units.add(parseSchool(ja.getJSONObject(i)));
			}
			// A missing msg array still counts as success, with nothing added.
			return 1;
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 登录用的 RSA 公钥(Base64 的 X.509)；失败时返回 null
	 */
	public static String getLoginKey(String url, String errorMsg) {
		JSONObject jo = objectOf(NetUtil.getString(url));
		if (jo == null) {
			return null;
		}
		// Only result 1 with a msg object holding "key" gives a value. optString with a null
		// fallback returns null when the key is absent.
		if (jo.optInt("result", 0) == 1) {
			JSONObject msg = jo.optJSONObject("msg");
			return msg == null ? null : msg.optString("key", null);
		}
		return null;
	}

	/**
	 * 登录结果：result 1 成功，2 需补全手机/邮箱，其余失败(errorCode 为 timeout、error 或服务器的提示)；不返回 null
	 */
	public static LoginResultInfo getLoginResultInfo(String url) {
		LoginResultInfo info = new LoginResultInfo();
		String json = NetUtil.getString(url);
		if (json == null) {
			// "timeout" marks a missing body; the "error" code below marks text that is not a JSON
			// object.
			info.setResult(0);
			info.setErrorCode("timeout");
			return info;
		}
		// The raw reply is kept before parsing, so it is available even when parsing fails.
		info.setStringResult(json);
		JSONObject jo = objectOf(json);
		if (jo == null) {
			info.setResult(0);
			info.setErrorCode("error");
			return info;
		}
		info.setResult(jo.optInt("result", 0));
		// Results 1 and 2 carry no error code. Any other value, including a missing result read as
		// 0, takes errorMsg, or "error" if there is none.
		if (info.getResult() != 1 && info.getResult() != 2) {
			info.setErrorCode(jo.optString("errorMsg", "error"));
		}
		// Profile fields are read whenever msg exists, whatever the result code.
		JSONObject msg = jo.optJSONObject("msg");
		if (msg != null) {
			String phone = msg.optString("phone", "");
			// Only all-digit strings are converted. A value with a plus sign, spaces or no text
			// leaves the number unset.
			if (phone.matches("\\d+")) {
				info.setPhoneNumber(Long.parseLong(phone));
			}
			info.setEmail(msg.optString("email", ""));
			info.setHeadpic(msg.optString("headpic", ""));
			info.setMinheadpic(msg.optString("minheadpic", ""));
			info.setDepartment(msg.optString("department", ""));
			info.setName(msg.optString("name", ""));
			// The editable flags default to true when the server omits them.
			info.setNameEditable(msg.optBoolean("nameEditable", true));
			info.setPhoneEditable(msg.optBoolean("phoneEditable", true));
			info.setEmailEditable(msg.optBoolean("emailEditable", true));
			info.setDepartmentEditable(msg.optBoolean("departmentEditable", true));
			info.setUid(msg.optString("uid", null));
			info.setAccountId(msg.optInt("accountId"));
		}
		return info;
	}

	/**
	 * 补全信息的结果，格式同登录结果；不返回 null
	 */
	public static LoginResultInfo getCompleteResultInfo(String url) {
		// Completing the profile returns the same reply format as login, so the same parser
		// handles both.
		return getLoginResultInfo(url);
	}

	/**
	 * 修改个人信息：{"result":1} 成功，{"result":3} 需要验证码；取不到时返回 null
	 */
	public static PersonalInfoModifyResult getPersonInfoModifyResult(String url) {
		// Returns null only when the body is missing or is not an object. Otherwise the result
		// code is passed on as it is, defaulting to 0.
		JSONObject jo = objectOf(NetUtil.getString(url));
		if (jo == null) {
			return null;
		}
		PersonalInfoModifyResult result = new PersonalInfoModifyResult();
		result.setResult(jo.optInt("result", 0));
		return result;
	}

	/**
	 * 借阅信息的链接：{"result":1,"msg":[{"opaclendurl":"","showName":""}]}；返回 1 成功，0 失败
	 */
	public static int getPersonalCenterUrl(String url, ArrayList<PersonalCenterInfo> list) {
		// okOf is used rather than msgOf because msg is an array here.
		JSONObject jo = okOf(NetUtil.getString(url));
		if (jo == null) {
			return 0;
		}
		try {
			JSONArray ja = jo.optJSONArray("msg");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject item = ja.getJSONObject(i);
				PersonalCenterInfo info = new PersonalCenterInfo();
				info.setOpaclendurl(item.optString("opaclendurl"));
				info.setShowName(item.optString("showName"));
				list.add(info);
			}
			// On a non-object entry the catch returns 0, but the entries added before it stay in
			// list.
			return 1;
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 已绑定的网页应用和账号：{"result":1,"msg":{"apps":[...],"accounts":[...]}}；返回 1 成功，0 失败
	 */
	public static int getWebAppsAndAccounts(String json, List<WebAppInfo> webApps, List<AccountInfo> accounts) {
		JSONObject msg = msgOf(json);
		if (msg == null) {
			return 0;
		}
		try {
			JSONArray ja = msg.optJSONArray("apps");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				WebAppInfo app = new WebAppInfo();
				app.setId(jo.optString("id"));
				// appId falls back to id, and available and bind default to 1. webApp is always
				// set to true, unlike getResourceList, where bind defaults to 0.
				app.setAppId(jo.optString("appId", jo.optString("id")));
				app.setName(jo.optString("name"));
				app.setUrl(jo.optString("url"));
				app.setLoginUrl(jo.optString("loginUrl"));
				app.setPhoneLogo(jo.optString("phoneLogo"));
				app.setPhoneIcon(jo.optString("phoneIcon"));
				app.setProperties(jo.optString("properties"));
				app.setAvailable(jo.optInt("available", 1));
				app.setNeedLogin(jo.optInt("needLogin"));
				app.setNeedRegist(jo.optInt("needRegist"));
				app.setUseClientTool(jo.optInt("useClientTool"));
				app.setFocus(jo.optInt("focus"));
				app.setBind(jo.optInt("bind", 1));
				app.setMsg(jo.optString("msg"));
				app.setAccountId(jo.optInt("accountId"));
				app.setProductId(jo.optInt("productId"));
				app.setUnitId(jo.optInt("unitId"));
				app.setWebApp(true);
				webApps.add(app);
			}
			ja = msg.optJSONArray("accounts");
			// Accounts are read only after all apps have parsed, so a non-object app entry means
			// no accounts are read.
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				AccountInfo account = new AccountInfo();
				account.setId(jo.optInt("id"));
				account.setSchoolId(jo.optInt("schoolId"));
				account.setUsername(jo.optString("username"));
				account.setLoginUrl(jo.optString("loginUrl"));
				account.setDisplayName(jo.optString("displayName"));
				accounts.add(account);
			}
			return 1;
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	// ---- 书架 ----

	// ---- 书城、云盘、上传 ----

	/**
	 * 上传历史(BOOK_UPLOAD_HISTORY_URL)：{"result":1,"msg":{"list":[{id,title,author,abstracts,type,uploadTime}],
	 * "page","pageCount","allCount"}}，result 不为 1 时返回 null
	 */
	public static PageInfo getUploadBookList(String url, List<UploadFileInfo> list) {
		JSONObject msg = msgOf(NetUtil.getString(url));
		if (msg == null) {
			return null;
		}
		try {
			JSONArray ja = msg.optJSONArray("list");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject item = ja.getJSONObject(i);
				UploadFileInfo info = new UploadFileInfo();
				info.setUpid(item.optString("id"));
				info.setTitle(item.optString("title"));
				info.setAutor(item.optString("author"));
				info.setAbstracts(item.optString("abstracts"));
				info.setFileType(item.optInt("type"));
				info.setUploadTime(item.optLong("uploadTime"));
				// Every entry in the history is marked completed.
				info.setCompleted(1);
				list.add(info);
			}
			// The page defaults to 0 when absent, unlike the list endpoints that default to 1.
			return pageOf(msg, 0);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---- 报纸、RSS、收藏、订阅 ----

	/**
	 * 取"list"数组：{"result":1,"msg":{"list":[...]}}，也接受{"list":[...]}或直接是数组
	 */
	private static JSONArray rssListOf(String json) throws JSONException {
		// Accepts three shapes: a bare array "[...]", {"msg":{"list":[...]}} and {"list":[...]}. A
		// reply whose "result" is not 1 gives null, while a reply with no "result" is accepted.
		// Malformed text throws JSONException, which the caller must catch.
		if (json == null) {
			return null;
		}
		json = json.trim();
		if (json.startsWith("[")) {
			return new JSONArray(json);
		}
		JSONObject jo = new JSONObject(json);
		if (jo.has("result") && jo.optInt("result") != 1) {
			return null;
		}
		JSONObject msg = jo.optJSONObject("msg");
		// When msg exists but has no list, the top-level "list" is tried next.
		if (msg != null && msg.has("list")) {
			return msg.optJSONArray("list");
		}
		return jo.optJSONArray("list");
	}

	/** 分页信息：msg(或没有 msg 时整个回复)中的分页，取不到时按本页的 listSize 条算 */
	private static RssPageInfo rssPageOf(String json, int listSize) {
		// Starts from an empty object, so any parse failure, including a null body or a bare-array
		// reply, leaves all paging to the listSize fallbacks.
		JSONObject msg = new JSONObject();
		try {
			JSONObject jo = new JSONObject(json);
			// Paging is read from msg when present, else from the top level, matching where
			// rssListOf looked for the list.
			msg = jo.optJSONObject("msg") != null ? jo.optJSONObject("msg") : jo;
		} catch (Exception e) {
		}
		return rssPageOf(msg, listSize);
	}

	private static RssChannelItemInfo rssItemOf(JSONObject jo) {
		RssChannelItemInfo item = new RssChannelItemInfo();
		item.setId(jo.optString("id", null));
		item.setTitle(jo.optString("title", null));
		item.setDescription(jo.optString("description", null));
		item.setLink(jo.optString("link", null));
		item.setPubDate(jo.optString("pubDate", null));
		item.setAdrCover(jo.optString("adrCover", null));
		item.setIphCover(jo.optString("iphCover", null));
		item.setChnlUuid(jo.optString("chnlUuid", null));
		item.setAuthor(jo.optString("author", null));
		item.setInsertTime(jo.optLong("insertTime", 0));
		item.setSource(jo.optString("source", null));
		item.setSourceUrl(jo.optString("sourceUrl", null));
		item.setCataId(jo.optString("cataId", null));
		item.setReVersion(jo.optString("reVersion", null));
		item.setIsbn(jo.optString("isbn", null));
		item.setDeatilUrl(jo.optString("detailUrl", null));
		// resourceType defaults to 5 when the item omits it.
		item.setResourceType(jo.optInt("resourceType", 5));
		return item;
	}

	/**
	 * RSS 频道的文章列表
	 * @return 分页信息，取不到时总数为0
	 */
	public static RssPageInfo getRssChannelItems(String url, List<RssChannelItemInfo> list) {
		// Parse failures are swallowed, and the page info is still built from whatever landed in
		// list.
		String json = NetUtil.getString(url);
		try {
			JSONArray ja = rssListOf(json);
			for (int i = 0; ja != null && i < ja.length(); i++) {
				list.add(rssItemOf(ja.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// listSize is the size of the whole list, so entries the caller added before the call
		// count toward the fallback total.
		return rssPageOf(json, list.size());
	}

	/**
	 * 一份报纸的文章列表(文章 link 为正文地址)
	 */
	public static RssPageInfo getNPChannelItems(String url, List<RssChannelItemInfo> list) {
		String json = NetUtil.getString(url);
		try {
			JSONArray ja = rssListOf(json);
			for (int i = 0; ja != null && i < ja.length(); i++) {
				RssChannelItemInfo item = rssItemOf(ja.getJSONObject(i));
				// Newspaper articles are always marked resource type 2, whatever the reply says.
				item.setResourceType(2);
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rssPageOf(json, list.size());
	}

	private static RssCataInfo rssCataOf(JSONObject jo) {
		RssCataInfo cata = new RssCataInfo();
		// Both "cataId" and "cataid" are accepted, and the name may come as "cataName" or "name".
		cata.setCataId(jo.optString("cataId", jo.optString("cataid", null)));
		cata.setCataName(jo.optString("cataName", jo.optString("name", null)));
		cata.setIntro(jo.optString("intro", null));
		cata.setResourceType(jo.optInt("resourceType", 0));
		cata.setChildUrl(jo.optString("childUrl", null));
		cata.setSorder(jo.optInt("sorder", 0));
		cata.setInsertTime(jo.optInt("insertTime", 0));
		return cata;
	}

	/**
	 * 分类列表(资源分类、视频分类、音频分类)
	 */
	public static void getRssCataList(String url, List<RssCataInfo> list) {
		try {
			JSONArray ja = rssListOf(NetUtil.getString(url));
			for (int i = 0; ja != null && i < ja.length(); i++) {
				// A parse failure ends the loop silently, and the categories parsed before it stay
				// in list.
				list.add(rssCataOf(ja.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static RssChannelInfo rssChannelOf(JSONObject jo, int resType) {
		RssChannelInfo channel = new RssChannelInfo();
		channel.setUuid(jo.optString("uuid", null));
		channel.setChannel(jo.optString("channel", null));
		channel.setImgUrl(jo.optString("imgUrl", null));
		channel.setCataName(jo.optString("cataName", null));
		channel.setCataId(jo.optString("cataId", null));
		channel.setSorder(jo.optInt("sorder", 0));
		// The item's resourceType wins; resType only fills in when it is missing.
		channel.setResourceType(jo.optInt("resourceType", resType));
		channel.setUrl(jo.optString("url", null));
		// available defaults to 1; the other flags and counters default to 0.
		channel.setAvailable(jo.optInt("available", 1));
		channel.setFocus(jo.optInt("focus", 0));
		channel.setNeedLogin(jo.optInt("needLogin", 0));
		channel.setNeedRegist(jo.optInt("needRegist", 0));
		channel.setAccountId(jo.optInt("accountId", 0));
		channel.setUseClientTool(jo.optInt("useClientTool", 0));
		channel.setEpisode(jo.optInt("episode", 0));
		channel.setMsg(jo.optString("msg", null));
		return channel;
	}

	/**
	 * 某分类下的RSS频道
	 * @return 总页数
	 */
	public static int getRssChannelList(String url, List<RssChannelInfo> list) {
		String json = NetUtil.getString(url);
		try {
			JSONArray ja = rssListOf(json);
			// A rejected or list-less reply gives 0 pages.
			if (ja == null) {
				return 0;
			}
			for (int i = 0; i < ja.length(); i++) {
				// Channels here default to resource type 5 when the item omits it.
				list.add(rssChannelOf(ja.getJSONObject(i), 5));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		// The reply is parsed a second time to read its paging fields.
		return rssPageOf(json, list.size()).getTotalPage();
	}

	/**
	 * 资源目录：resType 为 -1 时是根目录(全是分类)；否则是一个分类的子项，
	 * 带 childUrl 的是子分类，应用类(0 本地应用、10 网页应用、15 应用)是 WebAppInfo，其余是频道
	 * @return 总页数
	 */
	public static int getResourceList(String url, List<IResourceInfo> list, int resType) {
		String json = NetUtil.getString(url);
		try {
			JSONArray ja = rssListOf(json);
			if (ja == null) {
				return 0;
			}
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				// The item's own resourceType decides the branch; resType is only its fallback.
				int type = jo.optInt("resourceType", resType);
				// Example with resType 3: an item with a childUrl becomes a category. One with
				// resourceType 10 becomes a WebAppInfo marked as a web app, and one with 0 or 15
				// becomes an unmarked WebAppInfo. Any other type becomes a channel. With resType
				// -1, every item is a category.
				if (resType == -1 || jo.optString("childUrl", "").length() > 0) {
					list.add(rssCataOf(jo));
				} else if (type == 0 || type == 10 || type == 15) {
					WebAppInfo app = new WebAppInfo();
					app.setId(jo.optString("id", null));
					app.setName(jo.optString("name", null));
					app.setUrl(jo.optString("url", null));
					app.setLoginUrl(jo.optString("loginUrl", null));
					app.setProperties(jo.optString("properties", null));
					app.setPhoneIcon(jo.optString("phoneIcon", null));
					app.setPhoneLogo(jo.optString("phoneLogo", null));
					app.setAvailable(jo.optInt("available", 1));
					app.setNeedLogin(jo.optInt("needLogin", 0));
					app.setNeedRegist(jo.optInt("needRegist", 0));
					app.setAccountId(jo.optInt("accountId", 0));
					// bind defaults to 0 here, unlike getWebAppsAndAccounts, where it defaults to
					// 1.
					app.setBind(jo.optInt("bind", 0));
					app.setFocus(jo.optInt("focus", 0));
					app.setAppId(jo.optString("appId", null));
					app.setWebApp(type == 10);
					app.setProductId(jo.optInt("productId", 0));
					app.setUnitId(jo.optInt("unitId", 0));
					app.setUseClientTool(jo.optInt("useClientTool", 0));
					app.setMsg(jo.optString("msg", null));
					list.add(app);
				} else {
					list.add(rssChannelOf(jo, type));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		return rssPageOf(json, list.size()).getTotalPage();
	}

	private static NPChannelInfo npChannelOf(JSONObject jo) {
		NPChannelInfo np = new NPChannelInfo();
		np.setDxid(jo.optString("dxid", null));
		np.setNpName(jo.optString("npName", null));
		np.setCover(jo.optString("cover", null));
		np.setPubDate(jo.optString("pubDate", null));
		np.setInsertTime(jo.optString("insertTime", null));
		np.setMark(jo.optString("mark", null));
		np.setSorder(jo.optInt("sorder", 0));
		np.setUrl(jo.optString("url", null));
		return np;
	}

	/**
	 * 报纸列表(按地区、全部、热门、搜索)
	 * @return 分页信息，取不到时为 null
	 */
	public static RssPageInfo getNPChannelPageList(String url, List<NPChannelInfo> list) {
		String json = NetUtil.getString(url);
		try {
			JSONArray ja = rssListOf(json);
			if (ja == null) {
				// Returns null rather than empty page info, so callers can tell a failed fetch
				// from an empty list.
				return null;
			}
			for (int i = 0; i < ja.length(); i++) {
				list.add(npChannelOf(ja.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rssPageOf(json, list.size());
	}

	/**
	 * 报纸地区列表
	 * @return 地区数
	 */
	public static int getNPAreaIdList(String url, List<NPAreaInfo> list) {
		try {
			JSONArray ja = rssListOf(NetUtil.getString(url));
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				NPAreaInfo area = new NPAreaInfo();
				area.setAreaId(jo.optInt("areaId"));
				area.setAreaName(jo.optString("areaName", null));
				area.setPaperSize(jo.optInt("paperSize"));
				list.add(area);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Counts the whole list, including entries the caller added before the call. After a parse
		// failure it counts whatever was added before the failure.
		return list.size();
	}

	/**
	 * 推荐的报纸
	 */
	public static void getRecommentNp(String url, List<RssChannelInfo> list) {
		try {
			JSONArray ja = rssListOf(NetUtil.getString(url));
			for (int i = 0; ja != null && i < ja.length(); i++) {
				// Each newspaper is converted by ClassBridge so it fits a list of RssChannelInfo.
				list.add(ClassBridge.NPChannelInfo2RssChannelInfo(npChannelOf(ja.getJSONObject(i))));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 游客书架为空时预置的报纸订阅
	 */
	public static List<RssCollectionsInfo> getPreNpList(String url) {
		// A fresh list is returned even on failure, so callers never receive null.
		List<RssCollectionsInfo> list = new ArrayList<RssCollectionsInfo>();
		try {
			JSONArray ja = rssListOf(NetUtil.getString(url));
			for (int i = 0; ja != null && i < ja.length(); i++) {
				NPChannelInfo np = npChannelOf(ja.getJSONObject(i));
				RssCollectionsInfo c = new RssCollectionsInfo();
				c.setSiteId(np.getDxid());
				c.setSiteName(np.getNpName());
				c.setCover(np.getCover());
				// Every preset newspaper gets category "-2" and resource type 2.
				c.setCataId("-2");
				c.setResourceType(2);
				list.add(c);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 游客书架为空时预置的音频订阅
	 */
	public static List<RssCollectionsInfo> getPreAudioList(String url) {
		List<RssCollectionsInfo> list = new ArrayList<RssCollectionsInfo>();
		try {
			JSONArray ja = rssListOf(NetUtil.getString(url));
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				RssCollectionsInfo c = new RssCollectionsInfo();
				c.setSiteId(jo.optString("dxid", null));
				c.setSiteName(jo.optString("name", null));
				c.setCover(jo.optString("cover", null));
				c.setCataId(jo.optString("cataid", null));
				c.setAudioEpisode(jo.optInt("itemCount", 0));
				// Preset audio entries get resource type 4, and their episode count comes from
				// itemCount.
				c.setResourceType(4);
				list.add(c);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析固定频道(raw/fixed_channels)
	 */
	public static List<RssCollectionsInfo> parseFixedChannels(String json) {
		// Accepts the same shapes as rssListOf, so the fixed-channel data may be a bare array.
		List<RssCollectionsInfo> list = new ArrayList<RssCollectionsInfo>();
		try {
			JSONArray ja = rssListOf(json);
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				RssCollectionsInfo c = new RssCollectionsInfo();
				c.setSiteId(jo.optString("siteId", null));
				c.setSiteName(jo.optString("siteName", null));
				c.setCover(jo.optString("cover", null));
				c.setCataId(jo.optString("cataId", null));
				c.setUrl(jo.optString("url", null));
				// order falls back to the entry's position in the array, so entries without an
				// order keep their array order. focus and available default to 1.
				c.setOrder(jo.optInt("order", i));
				c.setResourceType(jo.optInt("resourceType", 5));
				c.setAvailable(jo.optInt("available", 1));
				c.setFocus(jo.optInt("focus", 1));
				list.add(c);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 用详情接口的数据补全文章的地址等 */
	private static boolean rssFillItem(String url, RssChannelItemInfo item) throws JSONException {
		// A JSONException from a malformed body propagates to the caller. A missing body, a result
		// other than 1 or a missing msg returns false.
		String json = NetUtil.getString(url);
		if (json == null) {
			return false;
		}
		JSONObject jo = new JSONObject(json);
		JSONObject msg = jo.optInt("result") == 1 ? jo.optJSONObject("msg") : null;
		if (msg == null) {
			return false;
		}
		RssChannelItemInfo detail = rssItemOf(msg);
		// The link is always replaced by the detail's value. The other fields are copied only
		// where the item has none.
		item.setLink(detail.getLink());
		if (StringUtil.isEmpty(item.getTitle())) {
			item.setTitle(detail.getTitle());
		}
		if (StringUtil.isEmpty(item.getPubDate())) {
			item.setPubDate(detail.getPubDate());
		}
		if (StringUtil.isEmpty(item.getDescription())) {
			item.setDescription(detail.getDescription());
		}
		if (StringUtil.isEmpty(item.getAuthor())) {
			item.setAuthor(detail.getAuthor());
		}
		if (StringUtil.isEmpty(item.getSource())) {
			// The source and its URL are taken together so they come from the same reply.
			item.setSource(detail.getSource());
			item.setSourceUrl(detail.getSourceUrl());
		}
		if (StringUtil.isEmpty(item.getChnlUuid())) {
			item.setChnlUuid(detail.getChnlUuid());
		}
		// Success means the item ends up with a non-empty link, whatever happened to the other
		// fields.
		return !StringUtil.isEmpty(item.getLink());
	}

	/**
	 * 取RSS文章的详情，补上正文地址
	 */
	public static boolean loadRss(RssChannelItemInfo item) throws JSONException {
		// A missing channel uuid is sent as an empty parameter, and the article id is encoded as
		// given. Only the URL template differs from loadNp.
		return rssFillItem(String.format(WebInterfaces.RSS_LOAD_MESSAGE,
				NetUtil.encodeParamter(item.getChnlUuid() == null ? "" : item.getChnlUuid()),
				NetUtil.encodeParamter(item.getId())), item);
	}

	/**
	 * 取报纸文章的详情，补上正文地址
	 */
	public static boolean loadNp(RssChannelItemInfo item) throws JSONException {
		return rssFillItem(String.format(WebInterfaces.NP_LOAD_MESSAGE,
				NetUtil.encodeParamter(item.getChnlUuid() == null ? "" : item.getChnlUuid()),
				NetUtil.encodeParamter(item.getId())), item);
	}

	/**
	 * 频道的最新封面
	 */
	public static RssChannelCoverInfo getChannelNewCoverInfo(String url) {
		// Returns null when the reply fails the result check or msg is not an object.
		JSONObject msg = msgOf(NetUtil.getString(url));
		if (msg == null) {
			return null;
		}
		RssChannelCoverInfo cover = new RssChannelCoverInfo();
		cover.setChannelUuid(msg.optString("channelUuid", null));
		cover.setAdrCover(msg.optString("adrCover", null));
		cover.setIphCover(msg.optString("iphCover", null));
		return cover;
	}

	/**
	 * 取文章正文(网页)
	 */
	public static RssNewsDetailInfo getNewsDetailOnline(RssChannelItemInfo item, String url) {
		// The metadata is copied from the list item; only the link and the article come from url.
		RssNewsDetailInfo detail = new RssNewsDetailInfo();
		detail.setId(item.getId());
		detail.setTitle(item.getTitle());
		detail.setDescription(item.getDescription());
		detail.setPubDate(item.getPubDate());
		detail.setAuthor(item.getAuthor());
		detail.setAdrCover(item.getAdrCover());
		detail.setIphCover(item.getIphCover());
		detail.setInsertTime(item.getInsertTime());
		detail.setChnlUuid(item.getChnlUuid());
		detail.setCataId(item.getCataId());
		detail.setSource(item.getSource());
		detail.setSourceUrl(item.getSourceUrl());
		detail.setResourceType(item.getResourceType());
		detail.setVersion(item.getVersion());
		detail.setLink(url);
		// The article body is stored exactly as fetched, without JSON parsing.
		detail.setArticle(NetUtil.getString(url));
		return detail;
	}

	/**
	 * 访问一个操作接口，返回 result：0 失败，1 成功，2 未登录，3 已存在
	 */
	public static int visitForResult(String url) {
		JSONObject jo = objectOf(NetUtil.getString(url));
		// An unreachable or unparseable reply, or one without a result, yields 0.
		return jo == null ? 0 : jo.optInt("result", 0);
	}

	/**
	 * 用户在云端的订阅
	 * @return 1 成功，2 未登录，0 失败
	 */
	public static int getCloudSubscriptions(String url, List<RssCloudSubscriptionInfo> list) {
		JSONObject jo = objectOf(NetUtil.getString(url));
		if (jo == null) {
			return 0;
		}
		// A result other than 1, such as 2, is passed back unchanged. Result 1 without a msg
		// object returns 1 with nothing added.
		int result = jo.optInt("result", 0);
		JSONObject msg = jo.optJSONObject("msg");
		if (result != 1 || msg == null) {
			return result;
		}
		try {
			JSONArray ja = msg.optJSONArray("list");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject item = ja.getJSONObject(i);
				RssCloudSubscriptionInfo info = new RssCloudSubscriptionInfo();
				info.setId(item.optString("id", null));
				info.setUuid(item.optString("uuid", null));
				info.setDxid(item.optString("dxid", null));
				info.setName(item.optString("name", null));
				info.setCover(item.optString("cover", null));
				info.setCataId(item.optString("cataId", null));
				// The type text is mapped to a subscription type through
				// RssSubscriptionType.getType.
				info.setScribeType(RssSubscriptionType.getType(item.optString("type", null)));
				info.setPubDate(item.optString("pubDate", null));
				info.setInsertTime(item.optLong("insertTime", 0));
				info.setUnread(item.optInt("unread", 0));
				info.setUserId(item.optString("userId", null));
				info.setItemCount(item.optInt("itemCount", 0));
				info.setLinkUrl(item.optString("linkUrl", null));
				list.add(info);
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			// On a non-object entry the method returns 0 but keeps the entries already added.
			return 0;
		}
	}

	// ---- 视频、音频、公开课 ----

	/**
	 * 某视频分类下的视频
	 * @return 分页信息，取不到时为null
	 */
	public static RssPageInfo getVideoChannelList(String url, List<VideoChannelInfo> list) {
		// Unlike the RSS lists, this and the audio, course and micro-video endpoints require
		// result 1 and a msg object holding the list.
		JSONObject msg = msgOf(NetUtil.getString(url));
		if (msg == null) {
			return null;
		}
		// listOf has already skipped non-object entries, so this loop cannot throw JSONException.
		for (JSONObject jo : listOf(msg)) {
			VideoChannelInfo video = new VideoChannelInfo();
			video.setDxid(jo.optString("dxid", null));
			video.setVideoName(jo.optString("videoName", null));
			video.setAuthor(jo.optString("author", null));
			video.setCover(jo.optString("cover", null));
			video.setInserttime(jo.optString("inserttime", null));
			video.setKeyword(jo.optString("keyword", null));
			video.setSeriesId(jo.optString("seriesId", null));
			list.add(video);
		}
		// With listSize 0, missing paging fields give 0 pages, 0 in total, page 1 and 0 per page.
		return rssPageOf(msg, 0);
	}

	/**
	 * 某音频分类下的专辑(或音频搜索结果)
	 * @return 分页信息，取不到时为null
	 */
	public static RssPageInfo getAudioChannelList(String url, List<AudioChannelInfo> list) {
		JSONObject msg = msgOf(NetUtil.getString(url));
		if (msg == null) {
			return null;
		}
		for (JSONObject jo : listOf(msg)) {
			AudioChannelInfo audio = new AudioChannelInfo();
			audio.setDxid(jo.optString("dxid", null));
			audio.setName(jo.optString("name", null));
			audio.setCataid(jo.optString("cataid", null));
			audio.setAuthor(jo.optString("author", null));
			audio.setItemCount(jo.optInt("itemCount"));
			list.add(audio);
		}
		return rssPageOf(msg, 0);
	}

	/**
	 * 公开课分类
	 * @return 分页信息，取不到时为null
	 */
	public static PageInfo getOpenCourseCata(String url, List<NamedInfo> list) {
		JSONObject msg = msgOf(NetUtil.getString(url));
		if (msg == null) {
			return null;
		}
		for (JSONObject jo : listOf(msg)) {
			NamedInfo cata = new NamedInfo();
			cata.setId(jo.optInt("id"));
			cata.setName(jo.optString("name", null));
			list.add(cata);
		}
		// The current page defaults to 1 here, as in the other course and micro-video lists.
		return pageOf(msg, 1);
	}

	/**
	 * 公开课列表(推荐、某分类下、搜索结果)
	 * @return 分页信息，取不到时为null
	 */
	public static PageInfo getOpenCourseRecommendList(String url, List<OpenCourseRecommendInfo> list) {
		JSONObject msg = msgOf(NetUtil.getString(url));
		if (msg == null) {
			return null;
		}
		for (JSONObject jo : listOf(msg)) {
			OpenCourseRecommendInfo course = new OpenCourseRecommendInfo();
			course.setVideoid(jo.optInt("videoid"));
			course.setVideoname(jo.optString("videoname", null));
			course.setCollege(jo.optString("college", null));
			course.setKeyword(jo.optString("keyword", null));
			course.setLecturer(jo.optString("lecturer", null));
			course.setLecturerCover(jo.optString("lecturercover", null));
			course.setPeriod(jo.optInt("period"));
			course.setPosition(jo.optString("position", null));
			course.setSearchtag(jo.optString("searchtag", null));
			course.setSort(jo.optString("sort", null));
			course.setSource(jo.optString("source", null));
			course.setSummary(jo.optString("summary", null));
			course.setVideobigcover(jo.optString("videobigcover", null));
			course.setVideocover(jo.optString("videocover", null));
			course.setInstructors(jo.optString("instructors", null));
			list.add(course);
		}
		return pageOf(msg, 1);
	}

	/**
	 * 微视频列表
	 * @return 分页信息，取不到时为null
	 */
	public static PageInfo getMicroVideoList(String url, List<MicroVideoInfo> list) {
		JSONObject msg = msgOf(NetUtil.getString(url));
		if (msg == null) {
			return null;
		}
		for (JSONObject jo : listOf(msg)) {
			MicroVideoInfo video = new MicroVideoInfo();
			video.setVideodxid(jo.optString("videodxid", null));
			video.setVideoName(jo.optString("videoName", null));
			video.setAuthor(jo.optString("author", null));
			video.setAuthorIntroductor(jo.optString("authorIntroductor", null));
			video.setIphoneAddr(jo.optString("iphoneAddr", null));
			video.setKeyword(jo.optString("keyword", null));
			video.setCover(jo.optString("cover", null));
			video.setDownloadTimes(jo.optInt("downloadTimes"));
			video.setInserttime(jo.optLong("inserttime"));
			video.setLonger(jo.optString("longer", null));
			video.setPath(jo.optString("path", null));
			video.setSource(jo.optString("source", null));
			video.setSummary(jo.optString("summary", null));
			video.setPlaytimes(jo.optInt("playtimes"));
			video.setUnit(jo.optString("unit", null));
			list.add(video);
		}
		return pageOf(msg, 1);
	}

	// ---- 学术资源、搜索、ISBN、分享 ----

	/**
	 * 二维码图书信息：成功填入书名、下载地址、封面、ss号并返回 1；失败返回 0，服务器的提示放在 qiHao 中
	 */
	public static int parseQRCode(String url, SearchResultInfo searchResultInfo) {
		// A missing or non-object reply returns 0 without touching searchResultInfo.
		JSONObject jo = objectOf(NetUtil.getString(url));
		if (jo == null) {
			return 0;
		}
		JSONObject msg = jo.optJSONObject("msg");
		// Any failure copies errorMsg, or an empty string when it is absent, into the qiHao field.
		if (jo.optInt("result") != 1 || msg == null) {
			searchResultInfo.setQiHao(jo.optString("errorMsg"));
			return 0;
		}
		searchResultInfo.setTitle(msg.optString("title"));
		searchResultInfo.setPdfUrl(msg.optString("pdfurl"));
		searchResultInfo.setCoverUrl(msg.optString("coverurl"));
		searchResultInfo.setSsnum(msg.optString("ssnum"));
		// The other fields are filled even when pdfurl is empty, but only a non-empty pdfurl
		// counts as success.
		return searchResultInfo.getPdfUrl().length() > 0 ? 1 : 0;
	}

	/**
	 * 完善邮箱：code 为服务器的 result（1 成功，0 失败），message 为提示
	 */
	public static DocumentTransferInfo getCompleteEmail(String url) {
		DocumentTransferInfo info = new DocumentTransferInfo();
		JSONObject jo = objectOf(NetUtil.getString(url));
		// When the reply is missing or malformed, the info is returned as constructed.
		if (jo != null) {
			info.setCode(jo.optInt("result"));
			// errorMsg wins whenever it is present; otherwise msg is used as the text.
			info.setMessage(jo.has("errorMsg") ? jo.optString("errorMsg") : jo.optString("msg"));
		}
		return info;
	}

	/**
	 * 图书下载信息：json 中的各种链接加入 list；服务器直接给出下载地址时返回该地址
	 */
	public static String getBookDetailUrl(String url, List<BookDetailUrlInfo> list) {
		// Returns null without touching list when nothing was fetched.
		String content = NetUtil.getString(url);
		if (content == null) {
			return null;
		}
		content = content.trim();
		// A reply that is itself an http or https URL is returned directly, and nothing is added
		// to list.
		if (content.startsWith("http://") || content.startsWith("https://")) {
			return content;
		}
		// The IPHONE_COMMENT text is removed before parsing. When "bookinfo" is a non-empty array,
		// the whole object is handed to the scholarship parser once.
		JSONObject jo = objectOf(content.replace(com.gartetor.scholarship.util.JsonParser.IPHONE_COMMENT, ""));
		JSONArray books = jo == null ? null : jo.optJSONArray("bookinfo");
		if (books != null && books.length() > 0) {
			list.add(com.gartetor.scholarship.util.JsonParser.getBookDetailUrlInfo(jo));
		}
		// Returns null both when links were added to list and when nothing was found.
		return null;
	}

	// ---- 消息、推送、最美图书馆 ----

	/**
	 * 最美图书馆作品列表：{"result":1,"msg":{"page":1,"pageCount":3,"allCount":40,"list":[作品,...]}}；
	 * 每个作品放进 key 为 "bestLibsInfo" 的 Map。失败返回 null
	 */
	public static PageInfo getBestLibsRankInfo(String url, List<Map<String, BestLibsInfo>> list) {
		JSONObject msg = msgOf(NetUtil.getString(url));
		if (msg == null) {
			return null;
		}
		try {
			JSONArray ja = msg.optJSONArray("list");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject item = ja.getJSONObject(i);
				BestLibsInfo info = new BestLibsInfo();
				info.setId(item.optInt("id"));
				info.setNumber(item.optString("number"));
				info.setUserName(item.optString("userName"));
				info.setPhone(item.optString("phone"));
				info.setSchoolName(item.optString("schoolName"));
				info.setImageUrl(item.optString("imageUrl"));
				info.setGoodSize(item.optInt("goodSize"));
				info.setContent(item.optString("content"));
				info.setInsertTime(item.optLong("insertTime"));
				info.setSchoolId(item.optInt("schoolId"));
				info.setIsCheck(item.optInt("isCheck"));
				info.setCheckMsg(item.optString("checkMsg"));
				info.setOrders(item.optString("orders"));
				Map<String, BestLibsInfo> map = new HashMap<String, BestLibsInfo>();
				// Each work is wrapped in a single-entry map, so callers read it back under the
				// key "bestLibsInfo".
				map.put("bestLibsInfo", info);
				list.add(map);
			}
			// The current page defaults to 1.
			return pageOf(msg, 1);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 点赞、删除作品等操作：成功返回 "$" + 服务器的提示，失败返回错误信息
	 */
	public static String addToPraise(String url) {
		// A missing body and an unparseable reply each return a fixed failure text.
		String json = NetUtil.getString(url);
		if (json == null) {
			return "网络连接失败";
		}
		JSONObject jo = objectOf(json);
		if (jo == null) {
			return "操作失败";
		}
		if (jo.optInt("result", 0) == 1) {
			// The "$" prefix is how a success is told apart from an error text; for example, a
			// server msg "ok" becomes "$ok".
			return "$" + jo.optString("msg", "");
		}
		return jo.optString("errorMsg", "操作失败");
	}

	/**
	 * 获奖信息(HTML)写入 info；返回 1 有获奖信息，0 没有或失败
	 */
	public static int getAwardsInfo(String url, StringBuffer info) {
		JSONObject jo = okOf(NetUtil.getString(url));
		// A missing reply, a failed result and an empty msg all return 0 and leave info untouched.
		String content = jo == null ? "" : jo.optString("msg", "");
		if (content.length() == 0) {
			return 0;
		}
		// The content is appended rather than replacing anything, so text already in info stays in
		// front.
		info.append(content);
		return 1;
	}

	/**
	 * 活动说明：des(HTML)、reward、startTime、endTime、image 写入 map；返回 1 成功，0 失败
	 */
	public static int getBestLibrariesAboutnfo(String url, HashMap<String, StringBuffer> info) {
		JSONObject msg = msgOf(NetUtil.getString(url));
		if (msg == null) {
			return 0;
		}
		String[] keys = { "des", "reward", "startTime", "endTime", "image" };
		for (String key : keys) {
			// All five keys are always written, with an empty buffer for any that are absent, and
			// they replace earlier values under the same keys.
			info.put(key, new StringBuffer(msg.optString(key, "")));
		}
		return 1;
	}

}
