/*
 * Holds the app's server endpoints as mutable static URL templates, built by joining a domain
 * field to a path with String.format placeholders for callers to fill. Initializers read the
 * domain fields once, at class initialization. resetInterfaces later points the domains at an
 * area's hosts, rebuilds a subset of templates from them, and pushes the hosts into
 * ScholarshipWebInterfaces, BookWebInterfaces and StatWrapper. The builder methods fill templates
 * straight away, and the password-reset ones add an MD5 signature. Every reader sees whatever
 * value a field holds at the moment it reads it.
 */
package com.gartetor;

import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.util.L;
import com.elnoren.util.Md5Util;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;

/**
 * All members are static and callers read the fields directly, so any field reassigned by the
 * reset methods is picked up by the next read.
 */
public class WebInterfaces {

	/**
	 * Read only when RSS_CHANNEL_URL is built. Assigning this field directly leaves that URL
	 * unchanged, so change it through resetDescriptionLength.
	 */
	public static String DESCRIPLENGTH = "100";

	/**
	 * Stores the length, then rebuilds RSS_CHANNEL_URL from it. The value is appended verbatim:
	 * "200" gives descripLen=200, and null gives descripLen=null.
	 */
	public static void resetDescriptionLength(String length){
		DESCRIPLENGTH = length;
		// The host here is a fixed literal, not "content." plus DOMAIN, so after this call the
		// channel URL no longer follows DOMAIN.
		RSS_CHANNEL_URL = "http://content.m.campusdocs.example/rss/channel.jspx?uuid=%s&cpage=%d&pageSize=20"
				+ "&descripLen="
				+ DESCRIPLENGTH;
	};

	/**
	 * Same endpoint as URL_SCHOOLLIST plus vsAll=true. Both hosts are fixed and are not touched by
	 * resetInterfaces.
	 */
	public static String URL_SCHOOLCOUNT = "http://m.campusdocs.example/apis/unit/appSchools.jspx?vsAll=true";
	public static String URL_SCHOOLLIST = "http://m.campusdocs.example/apis/unit/appSchools.jspx";
	/**
	 * Takes one %s, the version.
	 */
	public static String URL_UPDATE_SCHOOL = "http://mc.m.campusdocs.example/apis/unit/schools4Mobile.jspx?version=%s";

	/**
	 * These defaults must stay declared above every initializer that concatenates them, because
	 * Java rejects reading a static field by simple name before its declaration.
	 */
	public static String DOMAIN = "m.campusdocs.example";
	public static String BOOK_DOMAIN = "book.m.campusdocs.example";
	public static String ENG_DOMAIN = "eng.m.campusdocs.example";
	public static String JOUR_DOMAIN = "jour.m.campusdocs.example";
	public static String NP_DOMAIN = "newspaper.m.campusdocs.example";
	public static String QW_DOMAIN = "qw.m.campusdocs.example";
	/**
	 * Most user, activity, feedback and message templates are built on this host.
	 */
	public static String WAP_DOMAIN = "mc.m.campusdocs.example";

	/**
	 * The host is fixed, so resetInterfaces never affects this URL. Username and password go in
	 * verbatim, so characters such as & or spaces reach the query unchanged.
	 */
	public static String getLoginUrl(String username, String password, int unitId){
		return format("http://sso.stardata.example/apis/login/userLogin4Mc.do?username=%s&password=%s&schoolid=%d", username, password, unitId);
	}

	/**
	 * Fixed host, not rebuilt on reset.
	 */
	public static String LOGIN_KEY = "http://mc.m.campusdocs.example/apis/user/getLoginKey.jspx";
	/**
	 * The arguments must come in this order: area id (int), school id (int), username, password.
	 */
	public static String LOGIN_URL = "http://" + WAP_DOMAIN + "/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s";
	/**
	 * Same arguments as LOGIN_URL. The extra encPwd=1 is the only difference.
	 */
	public static String SECURITY_LOGIN_URL = "http://" + WAP_DOMAIN + "/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s&encPwd=1";
	public static String COMPLETE_USERINFO = "http://" + WAP_DOMAIN + "/apis/user/userPerfect.jspx?userinfo.phone=%s&userinfo.email=%s&userinfo.displayname=%s&userinfo.department=%s&regtype=2";
	/**
	 * The leading code argument shifts every following argument one place compared with
	 * COMPLETE_USERINFO.
	 */
	public static String COMPLETE_USERINFO_WITH_CODE = "http://" + WAP_DOMAIN + "/apis/user/userPerfect.jspx?code=%s&userinfo.phone=%s&userinfo.email=%s&userinfo.displayname=%s&userinfo.department=%s&regtype=2";
	public static String COMPLETE_EMAIL = "http://" + WAP_DOMAIN + "/apis/user/userPerfect.jspx?userinfo.email=%s&regtype=3";
	/**
	 * Argument order is code, school id (%d), opacCode, opacPin, phone, email.
	 */
	public static String COMPLETE_PHONE_EMAIL = "http://" + WAP_DOMAIN + "/apis/user/userPerfect.jspx?code=%s&schoolid=%d&userinfo.opacCode=%s&userinfo.opacPin=%s&userinfo.phone=%s&userinfo.email=%s&regtype=1";
	public static String SEND_CHECK_CODE = "http://" + WAP_DOMAIN + "/apis/user/sendCheckCode.jspx?userinfo.phone=%s";

	/**
	 * Reads WAP_DOMAIN on each call, so it always matches the current area, just like a rebuilt
	 * LOGIN_URL.
	 */
	public static String getLoginUrl(int areaId, int schoolId, String username, String password){
		return format("http://%s/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s", WAP_DOMAIN, areaId, schoolId, username, password);
	}

	/**
	 * Turns an absent area or school (id 0 or below) into an empty parameter. For example, areaId
	 * 0, schoolId 12 and opacCode "guest" yield areaId=&schoolId=12&opacCode=.
	 */
	public static String getPushAddClientUrl(int areaId, int schoolId, String opacCode, String clientId) {
		String areaIdStr = (areaId <= 0) ? "" : String.valueOf(areaId);
		String schoolIdStr = (schoolId <= 0) ? "" : String.valueOf(schoolId);
		// Reassigning the parameter only changes the local copy. A null or "guest" code is sent as
		// empty.
		opacCode = (opacCode == null || opacCode.equals("guest")) ? "" : opacCode;
		// ProductConfig.productId must be an integral type for %d, otherwise String.format throws
		// IllegalFormatConversionException. A null clientId is printed as "null".
		return format("http://"+WAP_DOMAIN+"/apis/push/xinAddClient.jspx?productId=%d&areaId=%s&schoolId=%s&opacCode=%s&token=%s&clientType=3", ProductConfig.productId, areaIdStr, schoolIdStr, opacCode, clientId);
	}

	/**
	 * Applies the same normalization as getPushAddClientUrl. Only the endpoint path differs.
	 */
	public static String getPushCancelClientUrl(int areaId, int schoolId, String opacCode, String clientId)  {
		String areaIdStr = (areaId <= 0) ? "" : String.valueOf(areaId);
		String schoolIdStr = (schoolId <= 0) ? "" : String.valueOf(schoolId);
		opacCode = (opacCode == null || opacCode.equals("guest")) ? "" : opacCode;
		return format("http://"+WAP_DOMAIN+"/apis/push/xinCancelClient.jspx?productId=%d&areaId=%s&schoolId=%s&opacCode=%s&token=%s&clientType=3", ProductConfig.productId, areaIdStr, schoolIdStr, opacCode, clientId);
	}

	// Switches all domain-dependent interfaces to the domains of the given area
	public static void resetInterfaces(AreaInfo areaInfo){
		// A null area is a no-op, and every field keeps its previous value.
		if(areaInfo != null){
			L.i(areaInfo.toString());
			DOMAIN = areaInfo.getDomain();
			BOOK_DOMAIN = areaInfo.getBookDomain();
			ENG_DOMAIN = areaInfo.getEngDomain();
			JOUR_DOMAIN = areaInfo.getJourDomain();
			NP_DOMAIN = areaInfo.getNpDomain();
			QW_DOMAIN = areaInfo.getQwDomain();
			WAP_DOMAIN = areaInfo.getWapDomain();
			// ScholarshipWebInterfaces receives all seven hosts, but BookWebInterfaces receives
			// only the WAP host.
			ScholarshipWebInterfaces.resetInterfaces(DOMAIN, BOOK_DOMAIN, ENG_DOMAIN, JOUR_DOMAIN, NP_DOMAIN, QW_DOMAIN, WAP_DOMAIN);
			BookWebInterfaces.WAP_DOMAIN = WAP_DOMAIN;
			// Each rebuilt string must stay identical in shape to its declaration below. Fields
			// not listed here, such as URL_HOTBOOK, the RSS content URLs, BESTLIBS_RANK_URL, the
			// OPENCOURSE and MESSAGE templates, keep the hosts from class initialization.
			LOGIN_URL = "http://" + WAP_DOMAIN + "/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s";
			SECURITY_LOGIN_URL = "http://" + WAP_DOMAIN + "/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s&encPwd=1";
			COMPLETE_USERINFO_WITH_CODE = "http://" + WAP_DOMAIN + "/apis/user/userPerfect.jspx?code=%s&userinfo.phone=%s&userinfo.email=%s&userinfo.displayname=%s&userinfo.department=%s&regtype=2";
			COMPLETE_USERINFO = "http://" + WAP_DOMAIN + "/apis/user/userPerfect.jspx?userinfo.phone=%s&userinfo.email=%s&userinfo.displayname=%s&userinfo.department=%s&regtype=2";
			COMPLETE_EMAIL = "http://" + WAP_DOMAIN + "/apis/user/userPerfect.jspx?userinfo.email=%s&regtype=3";
			COMPLETE_PHONE_EMAIL = "http://" + WAP_DOMAIN + "/apis/user/userPerfect.jspx?code=%s&schoolid=%d&userinfo.opacCode=%s&userinfo.opacPin=%s&userinfo.phone=%s&userinfo.email=%s&regtype=1";
			SEND_CHECK_CODE = "http://" + WAP_DOMAIN + "/apis/user/sendCheckCode.jspx?userinfo.phone=%s";
			PERSONAL_CENTER_URL = "http://" + WAP_DOMAIN + "/api/opac/showOpacLink.jspx?newSign";
			ISBN_SEARCH_BASE_URL = "http://" + BOOK_DOMAIN + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";
			RSS_CLOUD_UPDATE_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/showUserScribes.jspx";
			RSS_CLOUD_ADD_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/addScribe.jspx?type=%s&cataid=%s&uuid=%s";
			RSS_CLOUD_DEL_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/cancelScribe.jspx?type=%s&uuid=%s";
			NORMAL_CLOUD_ADD_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/addScribe.jspx?type=%s&dxid=%s";
			NORMAL_CLOUD_DEL_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/cancelScribe.jspx?type=%s&dxid=%s";
			BESTLIBS_MY_URL = "http://" + WAP_DOMAIN + "/apis/activity/myPosters.jspx?page=%d&pageSize=%d";
			BESTLIBS_CANUPLOAD_URL = "http://" + WAP_DOMAIN + "/apis/activity/canUpload.jspx";
			BESTLIBS_CANUPLOAD_URL2 = "http://" + WAP_DOMAIN + "/apis/activity/canUpload.jspx?fileLength=%s";
			BESTLIBS_UPLOAD_URL = "http://" + WAP_DOMAIN + "/apis/activity/uploadPoster.jspx";
			ADD_TO_PRAISE = "http://" + WAP_DOMAIN + "/apis/activity/addGoodPoster.jspx?posterId=%d";
			BESTLIBS_DELETE_POSTER = "http://" + WAP_DOMAIN + "/apis/activity/delMyPoster.jspx?&id=%d";
			// Also rewrites the statistics template held in StatWrapper, which takes productId and
			// unitid as %d.
			StatWrapper.ELNOREN_STATISTICS = "http://" + WAP_DOMAIN + "/tong.jsp?clientType=android&productId=%d&unitid=%d&appid=%s&funName=%s&timestamp=%s";
			LEARNING_PORTFOLIO = "http://" + WAP_DOMAIN + "/other/process?productId=%d";
			LOAD_FEEDBACK_URL = "http://" + WAP_DOMAIN + "/apis/feedback/getFeeds.jspx?ssid=%s&id=%s&productId=%d";
			SEND_FEEDBACK_URL = "http://" + WAP_DOMAIN + "/apis/feedback/upFeedback.jspx";
			LOAD_UNREAD_FEEDBACK_COUNT_URL = "http://" + WAP_DOMAIN + "/apis/feedback/getFeeds.jspx?pageSize=-1&type=2&ssid=%s&id=%s&productId=%d";
			FEEDBACK_READ_MARK = "http://" + WAP_DOMAIN + "/apis/feedback/mark.jspx?id=%s&productId=%d";
			UPLOAD_AVATAR = "http://" + WAP_DOMAIN + "/apis/user/uploadHeadPic.jspx";
			BOOK_UPLOAD_URL = "http://" + WAP_DOMAIN + "/apis/custom/upload.jspx";
			BOOK_UPLOAD_HISTORY_URL = "http://" + WAP_DOMAIN + "/apis/custom/uploadHistory.jspx?restype=%d&cpage=%d";
			// The only places where NP_DOMAIN and BOOK_DOMAIN feed a rebuilt template.
			SHARE_SCHOLARSHIP_NP = "http://" + NP_DOMAIN + "/views/specific/mobilejson/searchnpdetailjson.jsp?dxNumber=%s&d=%s";
			BOOK_DOWNLOAD_URL = "http://" + BOOK_DOMAIN + "/views/specific/mobilejson/searchbookforiphone.jsp?json=mjson&dxNumber=%s&d=%s&unitid=%s&showdown=1";
		}
	}


	/**
	 * Fixed host. apkid is filled through %s.
	 */
	public static String UPDATE_VERSION_URL = "http://mc.m.campusdocs.example/apis/other/apkInfo.jspx?apkid=%s";
	public static String UPDATE_VERSION_URL_PAD = "http://m.campusdocs.example/api/app/showVersion.jspx?type=pad";

	/**
	 * These hot-list URLs use a separate fixed host and take the school id as %d.
	 */
	public static String URL_CHAPTER =
			"http://m.hallshelf.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=book";

	/**
	 * Built from DOMAIN at class initialization, with empty start and end parameters, and not
	 * rebuilt on reset.
	 */
	public static String URL_HOTBOOK =
			"http://" + DOMAIN + "/apis/ird/reco.jspx?channel=book&start=&end=";
	public static String URL_JOURNAL =
			"http://m.hallshelf.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=jour";
	public static String URL_NEWSPAPER =
			"http://m.hallshelf.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=np";
	public static String URL_VIDEO =
			"http://www.starvideo.example/ipad/getdata.aspx?action=hot&page=1&count=20&u=&type=2";
	public static String URL_HOMENEWS =
			"http://m.hallshelf.example/api/group/phoneAreaSchoolInfo.jspx?schoolid=%d";
 	/**
 	 * Formatting fills only sw. The trailing p.pageNum= has no value, so a page number has to be
 	 * appended to the formatted string.
 	 */
 	public static String NEWS_SEARCH_URL = "http://dx.newsfind.example:8181/news/majax.jhtml?sw=%s&p.pageSize=10&p.pageNum=";
	public static String WEBPAGE_SEARCH_URL = "http://dx.newsfind.example:8181/webpage/majax.jhtml?sw=%s&p.pageSize=10&p.pageNum=";

	/**
	 * Unlike its neighbours ADD_TO_PRAISE and BESTLIBS_MY_URL, this one is not rebuilt by
	 * resetInterfaces, so it stays on the initial WAP host.
	 */
	public static String BESTLIBS_RANK_URL = "http://" + WAP_DOMAIN + "/apis/activity/superPosters.jspx?page=%d&pageSize=%d";
	public static String ADD_TO_PRAISE = "http://" + WAP_DOMAIN + "/apis/activity/addGoodPoster.jspx?posterId=%d";
	public static String BESTLIBS_MY_URL = "http://" + WAP_DOMAIN + "/apis/activity/myPosters.jspx?page=%d&pageSize=%d";
	public static String BESTLIBS_NEW_URL = "http://" + WAP_DOMAIN + "/apis/activity/newPosters.jspx?page=%d&pageSize=%d";
	public static String BESTLIBS_SEARCH_URL = "http://" + WAP_DOMAIN + "/apis/activity/searchPosters.jspx?page=%d&pageSize=%d&sw=%s";
	public static String BESTLIBS_CANUPLOAD_URL = "http://" + WAP_DOMAIN + "/apis/activity/canUpload.jspx";
	public static String BESTLIBS_CANUPLOAD_URL2 = "http://" + WAP_DOMAIN + "/apis/activity/canUpload.jspx?fileLength=%s";
	public static String BESTLIBS_UPLOAD_URL = "http://" + WAP_DOMAIN + "/apis/activity/uploadPoster.jspx";

	public static String BESTLIBS_AWARDS_INFO = "http://" + WAP_DOMAIN + "/apis/activity/rewards.jspx";
	public static String BESTLIBS_DELETE_POSTER = "http://" + WAP_DOMAIN + "/apis/activity/delMyPoster.jspx?&id=%d";

	public static String BESTLIBS_ACTIVITY_DESCRIBE = "http://" + WAP_DOMAIN + "/apis/activity/describe.jspx";

	/**
	 * The history URL takes restype and cpage, both as %d.
	 */
	public static String BOOK_UPLOAD_URL = "http://" + WAP_DOMAIN + "/apis/custom/upload.jspx";
	public static String BOOK_UPLOAD_HISTORY_URL = "http://" + WAP_DOMAIN + "/apis/custom/uploadHistory.jspx?restype=%d&cpage=%d";


	/**
	 * Holds only the scheme and host of the initial DOMAIN.
	 */
	public static String RSS_BASE_URL = "http://"+DOMAIN;
	/**
	 * None of the DOMAIN-based RSS templates from here down are rebuilt on reset.
	 */
	public static String RESOURCE_CATAGORY_URL = "http://" + DOMAIN + "/api/rss/resourceCataList.jspx";
	//种类信息
	public static String RSS_CHANNEL_LIST_URL = "http://" + DOMAIN + "/api/rss/rssCataChannelList.jspx?cataid=%s&cpage=%d";
	//频道列表
	public static String RSS_CHANNEL_LIST_NUM_URL = "http://" + DOMAIN + "/api/rss/rssCataChannelList.jspx?cataid=%s&cpage=%d&pagesHelper.pageSize=%d";
	//频道列表带数量
	public static String RSS_CHANNEL_URL = "http://content." + DOMAIN + "/rss/channel.jspx?uuid=%s&cpage=%d&pageSize=20"+ "&descripLen=" + DESCRIPLENGTH;
	//频道内容,参数：订阅id，分页, 描述字数
	public static String RSS_NEWS_DETAIL_URL = "http://content." + DOMAIN + "/rss/item.jspx?id=%s";
	//新闻详情,参数：内容id
	public static String RSS_SHUCANG_URL = "http://www.bookvault.example/s/index.php";

	//新闻封面
	public static String RSS_CHANNEL_NEW_COVER = "http://content."+DOMAIN+"/rss/channelNewCover.jspx?uuid=%s";

	//更新订阅列表接口
	public static String RSS_CLOUD_UPDATE_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/showUserScribes.jspx";

	//添加到我的云图
	public static String RSS_CLOUD_ADD_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/addScribe.jspx?type=%s&cataid=%s&uuid=%s";
	//从我的云图删除
	public static String RSS_CLOUD_DEL_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/cancelScribe.jspx?type=%s&uuid=%s";

	//添加到我的云图
	public static String NORMAL_CLOUD_ADD_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/addScribe.jspx?type=%s&dxid=%s";
	//从我的云图删除
	public static String NORMAL_CLOUD_DEL_SUBSCRIPTION = "http://" + WAP_DOMAIN + "/api/ird/cancelScribe.jspx?type=%s&dxid=%s";

	//更新收藏接口
	public static String RSS_CLOUD_UPDATE_FAVORITE = "";

	//报纸列表
	public static String RESOURCE_NP_LIST_URL = "http://mc.m.campusdocs.example/apis/newspaper/getNpDetailList.jspx?dxid=%s&page=%d&pageSize=20&revision=%s&trimon=n";

	//报纸文章内容
	public static String RESOURCE_NP_ARTICLE_URL = "http://newspaper.m.campusdocs.example/views/specific/mobilejson/searchlastnpdetail.jsp?newid=%s&id=%s&unitid=4518&enc=YOUR_NP_ENC&json=mjson";
	/**
	 * Holds only a query fragment beginning with &, not a full URL. It forms a request only when
	 * appended to one.
	 */
	public static String RESOURCE_NP_ARTICLE_URL_UNLOGIN = "&unitid=4518&enc=YOUR_NP_ENC&json=mjson";
	
	/**
	 * The paged variants fix the page size at 24 and take only the page number.
	 */
	public static String RESOURCE_NP_URL = "http://"+ DOMAIN +"/api/ird/showAllNP.jspx";
	public static String RESOURCE_NP_URL_PAGE = "http://"+ DOMAIN +"/api/ird/showAllNP.jspx?cpage=%d&pagesHelper.pageSize=24";
	public static String RESOURCE_NP_HOT = "http://"+ DOMAIN +"/api/ird/showAllNP.jspx?hot=true&cpage=%d&pagesHelper.pageSize=24";
	public static String RESOURCE_NP_AREA_INFO = "http://"+ WAP_DOMAIN + "/apis/newspaper/getAreas.jspx";
	public static String RESOURCE_NP_LOCATION = "http://"+ WAP_DOMAIN + "/apis/newspaper/getNpsByAreaid.jspx?areaid=%s&page=%d&pageSize=24";
	public static String RSS_NP_SEARCH_URL = "http://"+ WAP_DOMAIN + "/apis/newspaper/mnpSearch.jspx?sw=%s&page=%d";
	public static String RESOURCE_NP_RECOMMENT = "http://"+ WAP_DOMAIN + "/apis/newspaper/getNpsRecs.jspx";
	public static String RSS_NP_PRE_URL = "http://"+ WAP_DOMAIN + "/apis/newspaper/getNpsScs.jspx";


	public static String WEB_APP_LIST_URL = "http://m.campusdocs.example/apis/duxiu/extendfield.jspx?schoolid=%d";

	//视频
	public static String RESOURCE_VIDEO_CATA_URL = "http://"+DOMAIN+"/api/ird/showVideoCata.jspx";
	/**
	 * The video content and play URLs hard-code type=android.
	 */
	public static String RESOURCE_VIDEO_CONTENT_URL = "http://"+DOMAIN+"/api/ird/showVideoList.jspx?cataid=%s&cpage=%d&pagesHelper.pageSize=20&type=android";
	public static String RESOURCE_VIDEO_PLAY_URL = "http://"+DOMAIN+"/api/ird/showVideo.jspx?videoDxid=%s&type=android";
	public static String AUDIO_CATA_URL = "http://"+DOMAIN+"/api/ird/showAudioCata.jspx";
	public static String AUDIO_LIST_URL = "http://"+DOMAIN+"/api/ird/showAudioList.jspx?cataid=%s&cpage=%d&pagesHelper.pageSize=20";
	public static String AUDIO_PAGE_INFO_URL = "http://"+DOMAIN+"/api/ird/showAudio.jspx?audioDxid=%s&pageAble=true&cpage=%d&pagesHelper.pageSize=20";
	public static String AUDIO_INFO_URL = "http://"+DOMAIN+"/api/ird/showAudio.jspx?audioDxid=%s";
	public static String AUDIO_PRE_RSS = "http://"+WAP_DOMAIN+"/apis/audio/audioPresetList.jspx";

	/**
	 * The final page=p_a_g_e is literal text, not a format specifier, so String.format leaves it
	 * as is.
	 */
	public static String RESOURCE_CATALOG_APP_RSS = "http://" + WAP_DOMAIN + "/api/app/resouceCatas.jspx?productId=%d&areaId=%d&schoolId=%d&clientType=%s&version=%s&dpi=%d&page=p_a_g_e";
	public static String BIND_APP = "http://" + WAP_DOMAIN + "/api/app/bindApp.jspx?productId=%d&schoolId=%d&appId=%s&username=%s";
	public static String UNBIND_APP = "http://" + WAP_DOMAIN + "/api/app/unBindApp.jspx?productId=%d&schoolId=%d&appId=%s&username=%s";
	//android phone client
	public static String GET_BOUND_APPS = "http://" + WAP_DOMAIN + "/api/app/boundApps.jspx?productId=%d&areaId=%d&schoolId=%d&username=%s&version=%s&clientType=androidphone&dpi=%d";
	//customized client, client type passed in
	public static String GET_BOUND_APPS_COUSTOMIZATION = "http://" + WAP_DOMAIN + "/api/app/boundApps.jspx?productId=%d&areaId=%d&schoolId=%d&username=%s&version=%s&clientType=%s&dpi=%d";
	/**
	 * The two string parts are joined at initialization. Arguments are username and password (%s),
	 * then school id and product id (%d).
	 */
	public static String ELNOREN_REGIST = "http://" + WAP_DOMAIN + "/api/app/regist.jspx?rb.username=%s&rb.password=%s" +
			"&rb.schoolid=%d&rb.productid=%d";


	/**
	 * Takes the search word and gcdomain, both as %s.
	 */
	public static String ISBN_SEARCH_BASE_URL = "http://" + BOOK_DOMAIN + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";
	public static String PERSONAL_CENTER_URL = "http://" + WAP_DOMAIN + "/api/opac/showOpacLink.jspx?newSign";
	public static String IPhoneBookread = "http://book1.m.hallshelf.example/views/specific/iphone/";
	public static String HOMEPAGE_URL = "http://m.hallshelf.example/";

	/**
	 * Unlike the other ids, unitid is a %s, so a String or a number both format.
	 */
	public static String BOOK_DOWNLOAD_URL = "http://"+BOOK_DOMAIN+"/views/specific/mobilejson/searchbookforiphone.jsp?json=mjson&dxNumber=%s&d=%s&unitid=%s&showdown=1";

	public static String LEARNING_PORTFOLIO = "http://" + WAP_DOMAIN + "/other/process?productId=%d";

	/**
	 * Fixed host that is independent of WAP_DOMAIN.
	 */
	public static String FEEDBACK_URL = "http://mc.m.campusdocs.example/api/feed/feedback.jspx?body=%s&email=%s&phone=%s&name=%s";
	public static String LOAD_FEEDBACK_URL = "http://" + WAP_DOMAIN + "/apis/feedback/getFeeds.jspx?ssid=%s&id=%s&productId=%d";
	public static String SEND_FEEDBACK_URL = "http://" + WAP_DOMAIN + "/apis/feedback/upFeedback.jspx";
	public static String LOAD_UNREAD_FEEDBACK_COUNT_URL = "http://" + WAP_DOMAIN + "/apis/feedback/getFeeds.jspx?pageSize=-1&type=2&ssid=%s&id=%s&productId=%d";
	public static String FEEDBACK_READ_MARK = "http://" + WAP_DOMAIN + "/apis/feedback/mark.jspx?id=%s&productId=%d";
	public static String UPLOAD_AVATAR = "http://" + WAP_DOMAIN + "/apis/user/uploadHeadPic.jspx";

	/**
	 * Final, so it can never be re-pointed to an area host.
	 */
	public static final String INSTALLTION_INFO = "http://mc.m.campusdocs.example/apis/common/common.jspx";

	/**
	 * The open-course templates take page and pageSize as %d and stay on the initial WAP host.
	 */
	public static String OPENCOURSE_RECOMMEND_URL  = "http://"+WAP_DOMAIN+"/apis/video/videoRecoms.jspx?page=%d&pageSize=%d";
	public static String OPENCOURSE_CATA_URL       = "http://"+WAP_DOMAIN+"/apis/video/videoCatas.jspx?page=%d&pageSize=%d";
	public static String OPENCOURSE_CATA_LIST_URL  = "http://"+WAP_DOMAIN+"/apis/video/videos.jspx?cataid=%s&page=%d&pageSize=%d";
	public static String OPENCOURSE_DETAIL_URL = "http://"+WAP_DOMAIN+"/apis/video/videoVo.jspx?dxid=%s";

	public static String OPENCOURSE_SEARCH_URL = "http://" + WAP_DOMAIN + "/apis/video/searchVideos.jspx?sw=%s&page=%d&pageSize=%d"; //搜索


	//小视频
	public static String MICROVIDEO_BY_DOWNLOAD = "http://" + WAP_DOMAIN + "/apis/microVideo/microVideosByDownload.jspx?page=%d&pageSize=%d";
	/**
	 * Takes only page and pageSize. The cataid parameter is always sent empty.
	 */
	public static String MICROVIDEO_BY_SCAN = "http://" + WAP_DOMAIN + "/apis/microVideo/microVideosByScan.jspx?page=%d&pageSize=%d";
	public static String MICROVIDEO_BYCATA = "http://" + WAP_DOMAIN + "/apis/microVideo/microVideos.jspx?cataid=&page=%d&pageSize=%d";


	//学校定位
	public static String School_location= "http://" + WAP_DOMAIN  + "/apis/unit/schools4Locate.jspx?location=%s,%s";


	//消息中心
	public static final String MESSAGE_CENTER_CATEGORY = "http://mc.m.campusdocs.example/apis/message/menus.jspx?unitid=%d&clientType=android";
	/**
	 * These static final literals are compile-time constants, so Java inlines them into calling
	 * classes and they cannot follow an area change.
	 */
	public static final String MESSAGE_CENTER_MESSAGE_DETAIL = "http://mc.m.campusdocs.example/apis/message/messageDetail.jspx?id=%d&uid=%s&receiver=%s&clientType=android";
	public static final String MESSAGE_CENTER_MESSAGE_LIST = "http://mc.m.campusdocs.example/apis/message/messageList.jspx?cataid=%d&clientid=%s&areaid=%s&unitid=%s&uid=%s&time=%s&cpage=%d&pageSize=%d&clientType=android";
	public static final String MESSAGE_CENTER_OPDS_INFO = "http://mc.m.campusdocs.example/apis/bookrack/epubBookDetail.jspx?dxid=%s";
	public static final String MESSAGE_CENTER_RESPONSE = "http://mc.m.campusdocs.example/apis/message/readReceipts.jspx?clientid=%s&receiver=%s&msgids=%s&clientType=android";
	public static final String MESSAGE_CENTER_UNREAD_MSG_COUNT = "http://mc.m.campusdocs.example/apis/message/unreadCount.jspx?clientid=%s&time=%s&areaid=%s&unitid=%s&uid=%s&clientType=android";

	//消息推送
	public static String MESSAGE_MENU                 = " http://"+WAP_DOMAIN+"/apis/message/menus.jspx";//消息目录
	/**
	 * time is %d here but %s in MESSAGE_CENTER_MESSAGE_LIST, so callers must pass a number for
	 * this one.
	 */
	public static String MESSAGE_LIST 				  = "http://"+WAP_DOMAIN+"/apis/message/messageList.jspx?cpage=%d&cataid=%d&clientid=%s&areaid=%d&unitid=%d&uid=%s&time=%d";//消息列表
	public static String MESSAGE_DETAIL               = "http://"+WAP_DOMAIN+"/apis/message/messageDetail.jspx?id=%d&clientid=%s&receiver=%s";//消息详情
	public static String MESSAGE_RECEIPT              = "http://"+WAP_DOMAIN+"/apis/message/readReceipts.jspx?clientid=%s&receiver=%s&msgids=%s";//消息回执
	/**
	 * time, cataid and typeid need integral arguments, while the area, unit and user ids take any
	 * value through %s.
	 */
	public static String MESSAGE_UNREAD_COUNT          = "http://"+WAP_DOMAIN+"/apis/message/unreadCount.jspx?clientid=%s&time=%d&cataid=%d&typeid=%d&areaid=%s&unitid=%s&uid=%s";//未读消息
    /**
     * The RSS and newspaper message templates stay on the initial WAP host after a reset.
     */
    public static String RSS_LIST_BY_UUID=  "http://"+WAP_DOMAIN+"/apis/rss/rssChannelItemList.jspx?uuid=%s&page=%d";//rss列表
	public static String RSS_DETAIL_BY_ID=	"http://"+WAP_DOMAIN+"/apis/rss/rssChannelItemInfo.jspx?id=%s";//rss列表详情
	public static String RSS_LOAD_MESSAGE=	"http://"+WAP_DOMAIN+"/apis/rss/rssChannelItemInfo.jspx?siteID=%s&id=%s";//rss列表详情接口
	public static String NP_LOAD_MESSAGE=	"http://"+WAP_DOMAIN+"/apis/newspaper/getDetailContent.jspx?dxid=%s&id=%s&noContent=true";//报纸详情接口


	/**
	 * Rebuilt in resetInterfaces from NP_DOMAIN. Takes dxNumber and d as %s.
	 */
	public static String SHARE_SCHOLARSHIP_NP="http://"+NP_DOMAIN+"/views/specific/mobilejson/searchnpdetailjson.jsp?dxNumber=%s&d=%s";

	//音频搜索接口
	public static String AUDIO_SEARCH_URL = "http://"+DOMAIN+"/api/ird/searchAudios.jspx?audioName=%s&cpage=%d";


	/**
	 * Signs the raw username before encoding it, so the digest covers the unencoded name while the
	 * query carries the encoded one.
	 */
	public static String getRandomPasswordUrl(String username){
		// A fixed key string joined to the username as the input to the digest.
		String key = "YOUR_PWD_SIGN_KEY";
		String uid  = username + key;
		// The MD5 digest of username plus key. It becomes the enc parameter.
		String enc = Md5Util.strToMd5_32(uid);
		// Encoding happens only after the digest, and reordering these steps would change the
		// signed input.
		username = NetUtil.encodeParamter(username);
		return format("http://learn.stardata.example/apis/user/sendRandomPwd?uname=%s&enc=%s", username, enc);
	}
	
	
	/**
	 * Uses the same signing as the single-argument version, but on a different host and with area,
	 * school and product ids added.
	 */
	public static String getRandomPasswordUrl(String username,String areaid ,String schoolid,String productId){
		String key = "YOUR_PWD_SIGN_KEY";
		String uid  = username + key;
		String enc = Md5Util.strToMd5_32(uid);
		username = NetUtil.encodeParamter(username);
		// areaid, schoolid and productId are joined into the pattern itself, so they must not
		// contain %, and a null prints as "null". Only the name and signature go through format
		// arguments.
		return format("http://mc.m.campusdocs.example/apis/user/sendRandomPwd.jspx?uname=%s&enc=%s&areaid="+areaid+"&schoolid="+schoolid+"&productId="+productId, username, enc);
	}


	/**
	 * Wraps String.format, which uses the default locale. A missing argument or a mismatched
	 * specifier throws, and extra arguments are ignored.
	 */
	private static String format(String format, Object... args){
		return String.format(format, args);
	}


}
