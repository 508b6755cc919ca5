package com.gartetor.util;

/**
 * 取服务器数据并解析 json
 */
public class JsonParser {

	// ---- 启动、升级、统计 ----

	/**
	 * 取服务器上的最新版本：{"result":1,"msg":{"version":"6.2.6","info":"更新说明","url":"下载地址"}}，
	 * 结果放入 Global.verName / updateInfo / downloadUrl
	 */
	public static void getUpdateVersion(String url) {
		String json = NetUtil.getString(url);
		if (json == null) {
			return;
		}
		try {
			org.json.JSONObject jo = new org.json.JSONObject(json);
			if (jo.optInt("result") != 1) {
				return;
			}
			org.json.JSONObject msg = jo.optJSONObject("msg");
			if (msg == null) {
				return;
			}
			com.elnoren.document.Global.verName = msg.optString("version", "").trim();
			com.elnoren.document.Global.updateInfo = msg.optString("info", "");
			com.elnoren.document.Global.downloadUrl = msg.optString("url", "");
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	// visitForResult(String) 写在「报纸、RSS、收藏、订阅」一节(两处需要的是同一个方法)

	// ---- 图书馆、登录、个人中心 ----

	/** 取 {"result":1,"msg":...} 的 msg 对象；result 不为 1 时返回 null */
	private static org.json.JSONObject schoolMsgOf(String json) throws org.json.JSONException {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		org.json.JSONObject jo = new org.json.JSONObject(json);
		if (jo.optInt("result", 0) != 1) {
			return null;
		}
		return jo.optJSONObject("msg");
	}

	private static com.gartetor.school.document.AreaInfo parseArea(org.json.JSONObject jo) {
		com.gartetor.school.document.AreaInfo area = new com.gartetor.school.document.AreaInfo();
		area.setId(jo.optInt("id"));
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
		area.setType(jo.optString("type", "add"));
		return area;
	}

	private static com.gartetor.school.document.SchoolInfo parseSchool(org.json.JSONObject jo) {
		com.gartetor.school.document.SchoolInfo school = new com.gartetor.school.document.SchoolInfo();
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
		school.setPinyin(pinyin.length() > 0 ? pinyin : PinYinUtil.getPinYin(school.getName()));
		String simPin = jo.optString("simPin", "");
		school.setSimPin(simPin.length() > 0 ? simPin : PinYinUtil.getPinYinHeadChar(school.getName()));
		school.setType(jo.optString("type", "add"));
		return school;
	}

	private static com.gartetor.school.document.CityInfo parseCity(org.json.JSONObject jo) {
		com.gartetor.school.document.CityInfo city = new com.gartetor.school.document.CityInfo();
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

	/**
	 * 学校列表的版本号；取不到时返回 "0"
	 */
	public static String getVersionCode(String url) {
		try {
			org.json.JSONObject msg = schoolMsgOf(NetUtil.getString(url));
			if (msg != null) {
				return msg.optString("version", "0");
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return "0";
	}

	/**
	 * 全部地区、学校、城市：{"result":1,"msg":{"areas":[...],"schools":[...],"citys":[...]}}
	 */
	public static void getSchoolsAllNew(String url, java.util.ArrayList<com.gartetor.school.document.AreaInfo> areas,
			java.util.ArrayList<com.gartetor.school.document.SchoolInfo> schools,
			java.util.ArrayList<com.gartetor.school.document.CityInfo> cities) {
		try {
			org.json.JSONObject msg = schoolMsgOf(NetUtil.getString(url));
			if (msg == null) {
				return;
			}
			org.json.JSONArray ja = msg.optJSONArray("areas");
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
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按本地版本号增量更新学校；返回错误信息，"数据为变化" 表示没有变化，null 表示成功
	 */
	public static String updateSchool(String url, java.util.ArrayList<com.gartetor.school.document.AreaInfo> areas,
			java.util.ArrayList<com.gartetor.school.document.SchoolInfo> schools,
			java.util.ArrayList<com.gartetor.document.UpdateSchDelInfo> deletes,
			java.util.ArrayList<com.gartetor.school.document.CityInfo> cities,
			com.gartetor.school.UpdateSchoolsOnlineTask.VersionInfor version) {
		String json = NetUtil.getString(url);
		if (json == null) {
			return "网络错误";
		}
		try {
			org.json.JSONObject jo = new org.json.JSONObject(json);
			if (jo.optInt("result", 0) != 1) {
				return jo.optString("errorMsg", "数据错误");
			}
			org.json.JSONObject msg = jo.getJSONObject("msg");
			version.verion = msg.optString("version", "");
			org.json.JSONArray ja = msg.optJSONArray("areas");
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
			ja = msg.optJSONArray("deletes");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				org.json.JSONObject d = ja.getJSONObject(i);
				com.gartetor.document.UpdateSchDelInfo del = new com.gartetor.document.UpdateSchDelInfo("delete", d.optInt("id"));
				del.setSign(com.gartetor.document.UpdateSchDelInfo.Sign.valueOf(d.optString("sign", "School")));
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
	public static int parseSchoolLocation(String json, java.util.List<com.gartetor.document.NamedInfo> units) {
		try {
			org.json.JSONObject jo = new org.json.JSONObject(json);
			if (jo.optInt("result", 0) != 1) {
				return 0;
			}
			org.json.JSONArray ja = jo.optJSONArray("msg");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				units.add(parseSchool(ja.getJSONObject(i)));
			}
			return 1;
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 登录用的 RSA 公钥(Base64 的 X.509)；失败时返回 null，服务器的错误信息写入 errorMsg
	 */
	public static String getLoginKey(String url, StringBuffer errorMsg) {
		String json = NetUtil.getString(url);
		if (json == null) {
			return null;
		}
		try {
			org.json.JSONObject jo = new org.json.JSONObject(json);
			if (jo.optInt("result", 0) == 1) {
				org.json.JSONObject msg = jo.optJSONObject("msg");
				return msg == null ? null : msg.optString("key", null);
			}
			errorMsg.append(jo.optString("errorMsg", ""));
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void fillLoginResult(com.gartetor.document.LoginResultInfo info, String json) {
		if (json == null) {
			info.setResult(0);
			info.setErrorCode("timeout");
			return;
		}
		info.setStringResult(json);
		try {
			org.json.JSONObject jo = new org.json.JSONObject(json);
			info.setResult(jo.optInt("result", 0));
			if (info.getResult() != 1 && info.getResult() != 2) {
				info.setErrorCode(jo.optString("errorMsg", "error"));
			}
			org.json.JSONObject msg = jo.optJSONObject("msg");
			if (msg != null) {
				String phone = msg.optString("phone", "");
				if (phone.matches("\\d+")) {
					info.setPhoneNumber(Long.parseLong(phone));
				}
				info.setEmail(msg.optString("email", ""));
				info.setHeadpic(msg.optString("headpic", ""));
				info.setMinheadpic(msg.optString("minheadpic", ""));
				info.setDepartment(msg.optString("department", ""));
				info.setName(msg.optString("name", ""));
				info.setNameEditable(msg.optBoolean("nameEditable", true));
				info.setPhoneEditable(msg.optBoolean("phoneEditable", true));
				info.setEmailEditable(msg.optBoolean("emailEditable", true));
				info.setDepartmentEditable(msg.optBoolean("departmentEditable", true));
				info.setUid(msg.optString("uid", null));
				info.setAccountId(msg.optInt("accountId"));
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			info.setResult(0);
			info.setErrorCode("error");
		}
	}

	/**
	 * 登录结果：result 1 成功，2 需补全手机/邮箱，其余失败(errorCode 为 timeout、error 或服务器的提示)；不返回 null
	 */
	public static com.gartetor.document.LoginResultInfo getLoginResultInfo(String url) {
		com.gartetor.document.LoginResultInfo info = new com.gartetor.document.LoginResultInfo();
		fillLoginResult(info, NetUtil.getString(url));
		return info;
	}

	/**
	 * 补全信息的结果，格式同登录结果；不返回 null
	 */
	public static com.gartetor.document.LoginResultInfo getCompleteResultInfo(String url) {
		com.gartetor.document.LoginResultInfo info = new com.gartetor.document.LoginResultInfo();
		fillLoginResult(info, NetUtil.getString(url));
		return info;
	}

	/**
	 * 修改个人信息：{"result":1} 成功，{"result":3} 需要验证码；取不到时返回 null
	 */
	public static com.gartetor.document.PersonalInfoModifyResult getPersonInfoModifyResult(String url) {
		String json = NetUtil.getString(url);
		if (json == null) {
			return null;
		}
		try {
			com.gartetor.document.PersonalInfoModifyResult result = new com.gartetor.document.PersonalInfoModifyResult();
			result.setResult(new org.json.JSONObject(json).optInt("result", 0));
			return result;
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 借阅信息的链接：{"result":1,"msg":[{"opaclendurl":"","showName":""}]}；返回 1 成功，0 失败
	 */
	public static int getPersonalCenterUrl(String url, java.util.ArrayList<com.gartetor.document.PersonalCenterInfo> list) {
		try {
			String json = NetUtil.getString(url);
			if (json == null) {
				return 0;
			}
			org.json.JSONObject jo = new org.json.JSONObject(json);
			if (jo.optInt("result", 0) != 1) {
				return 0;
			}
			org.json.JSONArray ja = jo.optJSONArray("msg");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				org.json.JSONObject item = ja.getJSONObject(i);
				com.gartetor.document.PersonalCenterInfo info = new com.gartetor.document.PersonalCenterInfo();
				info.setOpaclendurl(item.optString("opaclendurl"));
				info.setShowName(item.optString("showName"));
				list.add(info);
			}
			return 1;
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 已绑定的网页应用和账号：{"result":1,"msg":{"apps":[...],"accounts":[...]}}；返回 1 成功，0 失败
	 */
	public static int getWebAppsAndAccounts(String json, java.util.List<com.gartetor.document.WebAppInfo> webApps,
			java.util.List<com.gartetor.school.AccountInfo> accounts) {
		if (json == null) {
			return 0;
		}
		try {
			org.json.JSONObject msg = schoolMsgOf(json);
			if (msg == null) {
				return 0;
			}
			org.json.JSONArray ja = msg.optJSONArray("apps");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				org.json.JSONObject jo = ja.getJSONObject(i);
				com.gartetor.document.WebAppInfo app = new com.gartetor.document.WebAppInfo();
				app.setId(jo.optString("id"));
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
			for (int i = 0; ja != null && i < ja.length(); i++) {
				org.json.JSONObject jo = ja.getJSONObject(i);
				com.gartetor.school.AccountInfo account = new com.gartetor.school.AccountInfo();
				account.setId(jo.optInt("id"));
				account.setSchoolId(jo.optInt("schoolId"));
				account.setUsername(jo.optString("username"));
				account.setLoginUrl(jo.optString("loginUrl"));
				account.setDisplayName(jo.optString("displayName"));
				accounts.add(account);
			}
			return 1;
		} catch (org.json.JSONException e) {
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
	public static com.elnoren.video.document.PageInfo getUploadBookList(String url,
			java.util.List<com.elnoren.upload.entity.UploadFileInfo> list) {
		String json = NetUtil.getString(url);
		if (json == null) {
			return null;
		}
		try {
			org.json.JSONObject jo = new org.json.JSONObject(json);
			org.json.JSONObject msg = jo.optJSONObject("msg");
			if (jo.optInt("result") != 1 || msg == null) {
				return null;
			}
			org.json.JSONArray ja = msg.optJSONArray("list");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				org.json.JSONObject item = ja.getJSONObject(i);
				com.elnoren.upload.entity.UploadFileInfo info = new com.elnoren.upload.entity.UploadFileInfo();
				info.setUpid(item.optString("id"));
				info.setTitle(item.optString("title"));
				info.setAutor(item.optString("author"));
				info.setAbstracts(item.optString("abstracts"));
				info.setFileType(item.optInt("type"));
				info.setUploadTime(item.optLong("uploadTime"));
				info.setCompleted(1);
				list.add(info);
			}
			com.elnoren.video.document.PageInfo pageInfo = new com.elnoren.video.document.PageInfo();
			pageInfo.setCpage(msg.optInt("page"));
			pageInfo.setTotalPage(msg.optInt("pageCount"));
			pageInfo.setCount(msg.optInt("allCount"));
			return pageInfo;
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---- 报纸、RSS、收藏、订阅 ----

	/**
	 * 取"list"数组：{"result":1,"msg":{"list":[...]}}，也接受{"list":[...]}或直接是数组
	 */
	private static org.json.JSONArray rssListOf(String json) throws org.json.JSONException {
		if (json == null) {
			return null;
		}
		json = json.trim();
		if (json.startsWith("[")) {
			return new org.json.JSONArray(json);
		}
		org.json.JSONObject jo = new org.json.JSONObject(json);
		if (jo.has("result") && jo.optInt("result") != 1) {
			return null;
		}
		org.json.JSONObject msg = jo.optJSONObject("msg");
		if (msg != null && msg.has("list")) {
			return msg.optJSONArray("list");
		}
		return jo.optJSONArray("list");
	}

	/** 取分页信息：msg 中的 pageCount/allCount/page/pageSize */
	private static com.gartetor.document.RssPageInfo rssPageOf(String json, int listSize) {
		com.gartetor.document.RssPageInfo pageInfo = new com.gartetor.document.RssPageInfo();
		pageInfo.setCpage(1);
		pageInfo.setTotalPage(listSize > 0 ? 1 : 0);
		pageInfo.setCount(listSize);
		pageInfo.setNumPerPage(listSize);
		try {
			org.json.JSONObject jo = new org.json.JSONObject(json);
			org.json.JSONObject msg = jo.optJSONObject("msg");
			if (msg == null) {
				msg = jo;
			}
			pageInfo.setTotalPage(msg.optInt("pageCount", pageInfo.getTotalPage()));
			pageInfo.setCount(msg.optInt("allCount", listSize));
			pageInfo.setCpage(msg.optInt("page", 1));
			pageInfo.setNumPerPage(msg.optInt("pageSize", listSize));
		} catch (Exception e) {
		}
		return pageInfo;
	}

	private static com.gartetor.document.RssChannelItemInfo rssItemOf(org.json.JSONObject jo) {
		com.gartetor.document.RssChannelItemInfo item = new com.gartetor.document.RssChannelItemInfo();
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
		item.setResourceType(jo.optInt("resourceType", 5));
		return item;
	}

	/**
	 * RSS 频道的文章列表
	 * @return 分页信息，取不到时总数为0
	 */
	public static com.gartetor.document.RssPageInfo getRssChannelItems(String url,
			java.util.List<com.gartetor.document.RssChannelItemInfo> list) {
		String json = NetUtil.getString(url);
		try {
			org.json.JSONArray ja = rssListOf(json);
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					list.add(rssItemOf(ja.getJSONObject(i)));
				}
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return rssPageOf(json, list.size());
	}

	/**
	 * 一份报纸的文章列表(文章 link 为正文地址)
	 */
	public static com.gartetor.document.RssPageInfo getNPChannelItems(String url,
			java.util.List<com.gartetor.document.RssChannelItemInfo> list) {
		String json = NetUtil.getString(url);
		try {
			org.json.JSONArray ja = rssListOf(json);
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					com.gartetor.document.RssChannelItemInfo item = rssItemOf(ja.getJSONObject(i));
					item.setResourceType(2);
					list.add(item);
				}
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return rssPageOf(json, list.size());
	}

	private static com.gartetor.document.RssCataInfo rssCataOf(org.json.JSONObject jo) {
		com.gartetor.document.RssCataInfo cata = new com.gartetor.document.RssCataInfo();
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
	public static void getRssCataList(String url, java.util.List<com.gartetor.document.RssCataInfo> list) {
		try {
			org.json.JSONArray ja = rssListOf(NetUtil.getString(url));
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					list.add(rssCataOf(ja.getJSONObject(i)));
				}
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	private static com.gartetor.document.RssChannelInfo rssChannelOf(org.json.JSONObject jo, int resType) {
		com.gartetor.document.RssChannelInfo channel = new com.gartetor.document.RssChannelInfo();
		channel.setUuid(jo.optString("uuid", null));
		channel.setChannel(jo.optString("channel", null));
		channel.setImgUrl(jo.optString("imgUrl", null));
		channel.setCataName(jo.optString("cataName", null));
		channel.setCataId(jo.optString("cataId", null));
		channel.setSorder(jo.optInt("sorder", 0));
		channel.setResourceType(jo.optInt("resourceType", resType));
		channel.setUrl(jo.optString("url", null));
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
	public static int getRssChannelList(String url, java.util.List<com.gartetor.document.RssChannelInfo> list) {
		String json = NetUtil.getString(url);
		try {
			org.json.JSONArray ja = rssListOf(json);
			if (ja == null) {
				return 0;
			}
			for (int i = 0; i < ja.length(); i++) {
				list.add(rssChannelOf(ja.getJSONObject(i), 5));
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return 0;
		}
		return rssPageOf(json, list.size()).getTotalPage();
	}

	/**
	 * 资源目录：resType 为 -1 时是根目录(全是分类)；否则是一个分类的子项，
	 * 带 childUrl 的是子分类，应用类(0 本地应用、10 网页应用、15 应用)是 WebAppInfo，其余是频道
	 * @return 总页数
	 */
	public static int getResourceList(String url, java.util.List<com.gartetor.document.IResourceInfo> list, int resType) {
		String json = NetUtil.getString(url);
		try {
			org.json.JSONArray ja = rssListOf(json);
			if (ja == null) {
				return 0;
			}
			for (int i = 0; i < ja.length(); i++) {
				org.json.JSONObject jo = ja.getJSONObject(i);
				int type = jo.optInt("resourceType", resType);
				if (resType == -1 || jo.optString("childUrl", "").length() > 0) {
					list.add(rssCataOf(jo));
				} else if (type == 0 || type == 10 || type == 15) {
					com.gartetor.document.WebAppInfo app = new com.gartetor.document.WebAppInfo();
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
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return 0;
		}
		return rssPageOf(json, list.size()).getTotalPage();
	}

	private static com.gartetor.document.NPChannelInfo npChannelOf(org.json.JSONObject jo) {
		com.gartetor.document.NPChannelInfo np = new com.gartetor.document.NPChannelInfo();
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
	public static com.gartetor.document.RssPageInfo getNPChannelPageList(String url,
			java.util.List<com.gartetor.document.NPChannelInfo> list) {
		String json = NetUtil.getString(url);
		try {
			org.json.JSONArray ja = rssListOf(json);
			if (ja == null) {
				return null;
			}
			for (int i = 0; i < ja.length(); i++) {
				list.add(npChannelOf(ja.getJSONObject(i)));
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return null;
		}
		return rssPageOf(json, list.size());
	}

	/**
	 * 报纸地区列表
	 * @return 地区数
	 */
	public static int getNPAreaIdList(String url, java.util.List<com.gartetor.document.NPAreaInfo> list) {
		try {
			org.json.JSONArray ja = rssListOf(NetUtil.getString(url));
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					org.json.JSONObject jo = ja.getJSONObject(i);
					com.gartetor.document.NPAreaInfo area = new com.gartetor.document.NPAreaInfo();
					area.setAreaId(jo.optInt("areaId"));
					area.setAreaName(jo.optString("areaName", null));
					area.setPaperSize(jo.optInt("paperSize"));
					list.add(area);
				}
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return list.size();
	}

	/**
	 * 推荐的报纸
	 */
	public static void getRecommentNp(String url, java.util.List<com.gartetor.document.RssChannelInfo> list) {
		try {
			org.json.JSONArray ja = rssListOf(NetUtil.getString(url));
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					list.add(com.gartetor.document.ClassBridge.NPChannelInfo2RssChannelInfo(npChannelOf(ja.getJSONObject(i))));
				}
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 游客书架为空时预置的报纸订阅
	 */
	public static java.util.List<com.gartetor.document.RssCollectionsInfo> getPreNpList(String url) {
		java.util.List<com.gartetor.document.RssCollectionsInfo> list = new java.util.ArrayList<com.gartetor.document.RssCollectionsInfo>();
		try {
			org.json.JSONArray ja = rssListOf(NetUtil.getString(url));
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					com.gartetor.document.NPChannelInfo np = npChannelOf(ja.getJSONObject(i));
					com.gartetor.document.RssCollectionsInfo c = new com.gartetor.document.RssCollectionsInfo();
					c.setSiteId(np.getDxid());
					c.setSiteName(np.getNpName());
					c.setCover(np.getCover());
					c.setCataId("-2");
					c.setResourceType(2);
					list.add(c);
				}
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 游客书架为空时预置的音频订阅
	 */
	public static java.util.List<com.gartetor.document.RssCollectionsInfo> getPreAudioList(String url) {
		java.util.List<com.gartetor.document.RssCollectionsInfo> list = new java.util.ArrayList<com.gartetor.document.RssCollectionsInfo>();
		try {
			org.json.JSONArray ja = rssListOf(NetUtil.getString(url));
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					org.json.JSONObject jo = ja.getJSONObject(i);
					com.gartetor.document.RssCollectionsInfo c = new com.gartetor.document.RssCollectionsInfo();
					c.setSiteId(jo.optString("dxid", null));
					c.setSiteName(jo.optString("name", null));
					c.setCover(jo.optString("cover", null));
					c.setCataId(jo.optString("cataid", null));
					c.setAudioEpisode(jo.optInt("itemCount", 0));
					c.setResourceType(4);
					list.add(c);
				}
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析固定频道(raw/fixed_channels)
	 */
	public static java.util.List<com.gartetor.document.RssCollectionsInfo> parseFixedChannels(String json) {
		java.util.List<com.gartetor.document.RssCollectionsInfo> list = new java.util.ArrayList<com.gartetor.document.RssCollectionsInfo>();
		try {
			org.json.JSONArray ja = rssListOf(json);
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					org.json.JSONObject jo = ja.getJSONObject(i);
					com.gartetor.document.RssCollectionsInfo c = new com.gartetor.document.RssCollectionsInfo();
					c.setSiteId(jo.optString("siteId", null));
					c.setSiteName(jo.optString("siteName", null));
					c.setCover(jo.optString("cover", null));
					c.setCataId(jo.optString("cataId", null));
					c.setUrl(jo.optString("url", null));
					c.setOrder(jo.optInt("order", i));
					c.setResourceType(jo.optInt("resourceType", 5));
					c.setAvailable(jo.optInt("available", 1));
					c.setFocus(jo.optInt("focus", 1));
					list.add(c);
				}
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 用详情接口的数据补全文章的地址等 */
	private static boolean rssFillItem(String url, com.gartetor.document.RssChannelItemInfo item)
			throws org.json.JSONException {
		String json = NetUtil.getString(url);
		if (json == null) {
			return false;
		}
		org.json.JSONObject jo = new org.json.JSONObject(json);
		if (jo.optInt("result") != 1 || jo.optJSONObject("msg") == null) {
			return false;
		}
		com.gartetor.document.RssChannelItemInfo detail = rssItemOf(jo.getJSONObject("msg"));
		item.setLink(detail.getLink());
		if (com.elnoren.core.util.StringUtil.isEmpty(item.getTitle())) {
			item.setTitle(detail.getTitle());
		}
		if (com.elnoren.core.util.StringUtil.isEmpty(item.getPubDate())) {
			item.setPubDate(detail.getPubDate());
		}
		if (com.elnoren.core.util.StringUtil.isEmpty(item.getDescription())) {
			item.setDescription(detail.getDescription());
		}
		if (com.elnoren.core.util.StringUtil.isEmpty(item.getAuthor())) {
			item.setAuthor(detail.getAuthor());
		}
		if (com.elnoren.core.util.StringUtil.isEmpty(item.getSource())) {
			item.setSource(detail.getSource());
			item.setSourceUrl(detail.getSourceUrl());
		}
		if (com.elnoren.core.util.StringUtil.isEmpty(item.getChnlUuid())) {
			item.setChnlUuid(detail.getChnlUuid());
		}
		return !com.elnoren.core.util.StringUtil.isEmpty(item.getLink());
	}

	/**
	 * 取RSS文章的详情，补上正文地址
	 */
	public static boolean loadRss(com.gartetor.document.RssChannelItemInfo item) throws org.json.JSONException {
		return rssFillItem(String.format(com.gartetor.WebInterfaces.RSS_LOAD_MESSAGE,
				NetUtil.encodeParamter(item.getChnlUuid() == null ? "" : item.getChnlUuid()),
				NetUtil.encodeParamter(item.getId())), item);
	}

	/**
	 * 取报纸文章的详情，补上正文地址
	 */
	public static boolean loadNp(com.gartetor.document.RssChannelItemInfo item) throws org.json.JSONException {
		return rssFillItem(String.format(com.gartetor.WebInterfaces.NP_LOAD_MESSAGE,
				NetUtil.encodeParamter(item.getChnlUuid() == null ? "" : item.getChnlUuid()),
				NetUtil.encodeParamter(item.getId())), item);
	}

	/**
	 * 频道的最新封面
	 */
	public static com.gartetor.document.RssChannelCoverInfo getChannelNewCoverInfo(String url) {
		try {
			String json = NetUtil.getString(url);
			if (json == null) {
				return null;
			}
			org.json.JSONObject jo = new org.json.JSONObject(json);
			org.json.JSONObject msg = jo.optJSONObject("msg");
			if (jo.optInt("result") != 1 || msg == null) {
				return null;
			}
			com.gartetor.document.RssChannelCoverInfo cover = new com.gartetor.document.RssChannelCoverInfo();
			cover.setChannelUuid(msg.optString("channelUuid", null));
			cover.setAdrCover(msg.optString("adrCover", null));
			cover.setIphCover(msg.optString("iphCover", null));
			return cover;
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 取文章正文(网页)
	 */
	public static com.gartetor.document.RssNewsDetailInfo getNewsDetailOnline(
			com.gartetor.document.RssChannelItemInfo item, String url) {
		com.gartetor.document.RssNewsDetailInfo detail = new com.gartetor.document.RssNewsDetailInfo();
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
		detail.setArticle(NetUtil.getString(url));
		return detail;
	}

	/**
	 * 访问一个操作接口，返回 result：0 失败，1 成功，2 未登录，3 已存在
	 */
	public static int visitForResult(String url) {
		String json = NetUtil.getString(url);
		if (json == null) {
			return 0;
		}
		try {
			return new org.json.JSONObject(json).optInt("result", 0);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 用户在云端的订阅
	 * @return 1 成功，2 未登录，0 失败
	 */
	public static int getCloudSubscriptions(String url, java.util.List<com.gartetor.document.RssCloudSubscriptionInfo> list) {
		String json = NetUtil.getString(url);
		if (json == null) {
			return 0;
		}
		try {
			org.json.JSONObject jo = new org.json.JSONObject(json);
			int result = jo.optInt("result", 0);
			org.json.JSONObject msg = jo.optJSONObject("msg");
			if (result != 1 || msg == null) {
				return result;
			}
			org.json.JSONArray ja = msg.optJSONArray("list");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				org.json.JSONObject item = ja.getJSONObject(i);
				com.gartetor.document.RssCloudSubscriptionInfo info = new com.gartetor.document.RssCloudSubscriptionInfo();
				info.setId(item.optString("id", null));
				info.setUuid(item.optString("uuid", null));
				info.setDxid(item.optString("dxid", null));
				info.setName(item.optString("name", null));
				info.setCover(item.optString("cover", null));
				info.setCataId(item.optString("cataId", null));
				info.setScribeType(com.gartetor.document.RssSubscriptionType.getType(item.optString("type", null)));
				info.setPubDate(item.optString("pubDate", null));
				info.setInsertTime(item.optLong("insertTime", 0));
				info.setUnread(item.optInt("unread", 0));
				info.setUserId(item.optString("userId", null));
				info.setItemCount(item.optInt("itemCount", 0));
				info.setLinkUrl(item.optString("linkUrl", null));
				list.add(info);
			}
			return result;
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}


	// ---- 视频、音频、公开课 ----

	/**
	 * 视频、音频、公开课接口的回复 {"result":1,"msg":{"list":[...],"pageCount","allCount","page","pageSize"}} 中的 msg；
	 * 取不到或 result 不为1时为null
	 */
	private static org.json.JSONObject mediaMsgOf(String json) {
		if (json == null) {
			return null;
		}
		try {
			org.json.JSONObject jo = new org.json.JSONObject(json);
			if (jo.optInt("result", 0) != 1) {
				return null;
			}
			return jo.optJSONObject("msg");
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static com.gartetor.document.RssPageInfo mediaRssPageOf(org.json.JSONObject msg) {
		com.gartetor.document.RssPageInfo pageInfo = new com.gartetor.document.RssPageInfo();
		pageInfo.setTotalPage(msg.optInt("pageCount"));
		pageInfo.setCount(msg.optInt("allCount"));
		pageInfo.setCpage(msg.optInt("page", 1));
		pageInfo.setNumPerPage(msg.optInt("pageSize"));
		return pageInfo;
	}

	private static com.elnoren.video.document.PageInfo mediaPageOf(org.json.JSONObject msg) {
		com.elnoren.video.document.PageInfo pageInfo = new com.elnoren.video.document.PageInfo();
		pageInfo.setTotalPage(msg.optInt("pageCount"));
		pageInfo.setCount(msg.optInt("allCount"));
		pageInfo.setCpage(msg.optInt("page", 1));
		return pageInfo;
	}

	/**
	 * 某视频分类下的视频
	 * @return 分页信息，取不到时为null
	 */
	public static com.gartetor.document.RssPageInfo getVideoChannelList(String url,
			java.util.List<com.gartetor.document.VideoChannelInfo> list) {
		org.json.JSONObject msg = mediaMsgOf(NetUtil.getString(url));
		if (msg == null) {
			return null;
		}
		org.json.JSONArray ja = msg.optJSONArray("list");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			org.json.JSONObject jo = ja.optJSONObject(i);
			if (jo != null) {
				com.gartetor.document.VideoChannelInfo video = new com.gartetor.document.VideoChannelInfo();
				video.setDxid(jo.optString("dxid", null));
				video.setVideoName(jo.optString("videoName", null));
				video.setAuthor(jo.optString("author", null));
				video.setCover(jo.optString("cover", null));
				video.setInserttime(jo.optString("inserttime", null));
				video.setKeyword(jo.optString("keyword", null));
				video.setSeriesId(jo.optString("seriesId", null));
				list.add(video);
			}
		}
		return mediaRssPageOf(msg);
	}

	/**
	 * 某音频分类下的专辑(或音频搜索结果)
	 * @return 分页信息，取不到时为null
	 */
	public static com.gartetor.document.RssPageInfo getAudioChannelList(String url,
			java.util.List<com.elnoren.video.document.AudioChannelInfo> list) {
		org.json.JSONObject msg = mediaMsgOf(NetUtil.getString(url));
		if (msg == null) {
			return null;
		}
		org.json.JSONArray ja = msg.optJSONArray("list");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			org.json.JSONObject jo = ja.optJSONObject(i);
			if (jo != null) {
				com.elnoren.video.document.AudioChannelInfo audio = new com.elnoren.video.document.AudioChannelInfo();
				audio.setDxid(jo.optString("dxid", null));
				audio.setName(jo.optString("name", null));
				audio.setCataid(jo.optString("cataid", null));
				audio.setAuthor(jo.optString("author", null));
				audio.setItemCount(jo.optInt("itemCount"));
				list.add(audio);
			}
		}
		return mediaRssPageOf(msg);
	}

	/**
	 * 公开课分类
	 * @return 分页信息，取不到时为null
	 */
	public static com.elnoren.video.document.PageInfo getOpenCourseCata(String url,
			java.util.List<com.gartetor.document.NamedInfo> list) {
		org.json.JSONObject msg = mediaMsgOf(NetUtil.getString(url));
		if (msg == null) {
			return null;
		}
		org.json.JSONArray ja = msg.optJSONArray("list");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			org.json.JSONObject jo = ja.optJSONObject(i);
			if (jo != null) {
				com.gartetor.document.NamedInfo cata = new com.gartetor.document.NamedInfo();
				cata.setId(jo.optInt("id"));
				cata.setName(jo.optString("name", null));
				list.add(cata);
			}
		}
		return mediaPageOf(msg);
	}

	/**
	 * 公开课列表(推荐、某分类下、搜索结果)
	 * @return 分页信息，取不到时为null
	 */
	public static com.elnoren.video.document.PageInfo getOpenCourseRecommendList(String url,
			java.util.List<com.gartetor.document.OpenCourseRecommendInfo> list) {
		org.json.JSONObject msg = mediaMsgOf(NetUtil.getString(url));
		if (msg == null) {
			return null;
		}
		org.json.JSONArray ja = msg.optJSONArray("list");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			org.json.JSONObject jo = ja.optJSONObject(i);
			if (jo != null) {
				com.gartetor.document.OpenCourseRecommendInfo course = new com.gartetor.document.OpenCourseRecommendInfo();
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
		}
		return mediaPageOf(msg);
	}

	/**
	 * 微视频列表
	 * @return 分页信息，取不到时为null
	 */
	public static com.elnoren.video.document.PageInfo getMicroVideoList(String url,
			java.util.List<com.gartetor.document.MicroVideoInfo> list) {
		org.json.JSONObject msg = mediaMsgOf(NetUtil.getString(url));
		if (msg == null) {
			return null;
		}
		org.json.JSONArray ja = msg.optJSONArray("list");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			org.json.JSONObject jo = ja.optJSONObject(i);
			if (jo != null) {
				com.gartetor.document.MicroVideoInfo video = new com.gartetor.document.MicroVideoInfo();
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
		}
		return mediaPageOf(msg);
	}

	// ---- 学术资源、搜索、ISBN、分享 ----

	/**
	 * 二维码图书信息：成功填入书名、下载地址、封面、ss号并返回 1；失败返回 0，服务器的提示放在 qiHao 中
	 */
	public static int parseQRCode(String url, com.gartetor.document.SearchResultInfo searchResultInfo) {
		String content = NetUtil.getString(url);
		if (content == null) {
			return 0;
		}
		try {
			org.json.JSONObject jo = new org.json.JSONObject(content);
			org.json.JSONObject msg = jo.optJSONObject("msg");
			if (jo.optInt("result") != 1 || msg == null) {
				searchResultInfo.setQiHao(jo.optString("errorMsg"));
				return 0;
			}
			searchResultInfo.setTitle(msg.optString("title"));
			searchResultInfo.setPdfUrl(msg.optString("pdfurl"));
			searchResultInfo.setCoverUrl(msg.optString("coverurl"));
			searchResultInfo.setSsnum(msg.optString("ssnum"));
			return searchResultInfo.getPdfUrl().length() > 0 ? 1 : 0;
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 完善邮箱：code 为服务器的 result（1 成功，0 失败），message 为提示
	 */
	public static com.gartetor.scholarship.document.DocumentTransferInfo getCompleteEmail(String url) {
		com.gartetor.scholarship.document.DocumentTransferInfo info = new com.gartetor.scholarship.document.DocumentTransferInfo();
		String content = NetUtil.getString(url);
		if (content == null) {
			return info;
		}
		try {
			org.json.JSONObject jo = new org.json.JSONObject(content);
			info.setCode(jo.optInt("result"));
			info.setMessage(jo.has("errorMsg") ? jo.optString("errorMsg") : jo.optString("msg"));
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 图书下载信息：json 中的各种链接加入 list；服务器直接给出下载地址时返回该地址
	 */
	public static String getBookDetailUrl(String url, java.util.List<com.gartetor.document.BookDetailUrlInfo> list) {
		String content = NetUtil.getString(url);
		if (content == null) {
			return null;
		}
		content = content.trim();
		if (content.startsWith("http://") || content.startsWith("https://")) {
			return content;
		}
		try {
			org.json.JSONObject jo = new org.json.JSONObject(content.replace(
					"<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->", ""));
			org.json.JSONArray books = jo.optJSONArray("bookinfo");
			if (books != null && books.length() > 0) {
				com.gartetor.document.BookDetailUrlInfo info = new com.gartetor.document.BookDetailUrlInfo();
				info.setGcurl(jo.optString("gcurl"));
				info.setReadurl(jo.optString("readurl"));
				info.setDownurl(jo.optString("downurl"));
				info.setEpuburl(jo.optString("epuburl"));
				info.setErrorurl(jo.optString("errorurl"));
				list.add(info);
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// ---- 消息、推送、最美图书馆 ----

	/**
	 * 最美图书馆作品列表：{"result":1,"msg":{"page":1,"pageCount":3,"allCount":40,"list":[作品,...]}}；
	 * 每个作品放进 key 为 "bestLibsInfo" 的 Map。失败返回 null
	 */
	public static com.elnoren.video.document.PageInfo getBestLibsRankInfo(String url,
			java.util.List<java.util.Map<String, com.gartetor.document.BestLibsInfo>> list) {
		String json = NetUtil.getString(url);
		if (json == null) {
			return null;
		}
		try {
			org.json.JSONObject jo = new org.json.JSONObject(json);
			if (jo.optInt("result", 0) != 1) {
				return null;
			}
			org.json.JSONObject msg = jo.getJSONObject("msg");
			com.elnoren.video.document.PageInfo pageInfo = new com.elnoren.video.document.PageInfo();
			pageInfo.setCpage(msg.optInt("page", 1));
			pageInfo.setTotalPage(msg.optInt("pageCount", 0));
			pageInfo.setCount(msg.optInt("allCount", 0));
			org.json.JSONArray ja = msg.optJSONArray("list");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				org.json.JSONObject item = ja.getJSONObject(i);
				com.gartetor.document.BestLibsInfo info = new com.gartetor.document.BestLibsInfo();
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
				java.util.Map<String, com.gartetor.document.BestLibsInfo> map = new java.util.HashMap<String, com.gartetor.document.BestLibsInfo>();
				map.put("bestLibsInfo", info);
				list.add(map);
			}
			return pageInfo;
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 点赞、删除作品等操作：成功返回 "$" + 服务器的提示，失败返回错误信息
	 */
	public static String addToPraise(String url) {
		String json = NetUtil.getString(url);
		if (json == null) {
			return "网络连接失败";
		}
		try {
			org.json.JSONObject jo = new org.json.JSONObject(json);
			if (jo.optInt("result", 0) == 1) {
				return "$" + jo.optString("msg", "");
			}
			return jo.optString("errorMsg", "操作失败");
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return "操作失败";
		}
	}

	/**
	 * 获奖信息(HTML)写入 info；返回 1 有获奖信息，0 没有或失败
	 */
	public static int getAwardsInfo(String url, StringBuffer info) {
		try {
			String json = NetUtil.getString(url);
			if (json == null) {
				return 0;
			}
			org.json.JSONObject jo = new org.json.JSONObject(json);
			String content = jo.optInt("result", 0) == 1 ? jo.optString("msg", "") : "";
			if (content.length() == 0) {
				return 0;
			}
			info.append(content);
			return 1;
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 活动说明：des(HTML)、reward、startTime、endTime、image 写入 map；返回 1 成功，0 失败
	 */
	public static int getBestLibrariesAboutnfo(String url, java.util.HashMap<String, StringBuffer> info) {
		try {
			String json = NetUtil.getString(url);
			if (json == null) {
				return 0;
			}
			org.json.JSONObject jo = new org.json.JSONObject(json);
			org.json.JSONObject msg = jo.optInt("result", 0) == 1 ? jo.optJSONObject("msg") : null;
			if (msg == null) {
				return 0;
			}
			String[] keys = { "des", "reward", "startTime", "endTime", "image" };
			for (String key : keys) {
				info.put(key, new StringBuffer(msg.optString(key, "")));
			}
			return 1;
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

}
