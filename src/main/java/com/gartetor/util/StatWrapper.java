/*
 * Records user actions as statistics requests that a background service handles. Each public on...
 * method fixes a module key, an event name, a readable label and optional extra parameters, then
 * calls onEvent. onEvent fills the request URL template with the product and unit ids from
 * ProductConfig, the module key, the event name and an encoded timestamp. It then chooses GET or
 * POST from the total length, attaches the current user name and school id from StatisticsManager,
 * and starts StatisticsService with the result. No network call happens in this class: the service
 * receives the finished StatisticInfo as an intent extra.
 */
package com.gartetor.util;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.gartetor.statistics.StatisticsManager;
import com.gartetor.statistics.StatisticsService;
import com.gartetor.statistics.dao.StatisticInfo;

public class StatWrapper {

	/**
	 * String.format in onEvent fills this template with five arguments in order. The two %d take
	 * ProductConfig.productId and ProductConfig.unitId, so those must be integral types. The three
	 * %s take appid, funName and the encoded timestamp. Changing the number or order of
	 * placeholders means changing that call too.
	 */
	public static String ELNOREN_STATISTICS = "http://stats.example/tong.jsp?clientType=android&productId=%d&unitid=%d&appid=%s&funName=%s&timestamp=%s";

	public static void onResume(Context context) {

	}
	
	public static void onPause(Context context) {
		
	}

	/**
	 * Each on... method below passes four things to onEvent in order: a module key used as appid,
	 * an event key used as funName, a human-readable label, and either extra query parameters or
	 * null.
	 */
	public static void onOpenBookShelf(Context context) {
		onEvent(context, "tushu", "openbookshelf", "打开书架", null);
	}

	public static void onOpenAcdemicResource(Context context) {
		onEvent(context, "xueshuziyuan", "openacdemicresource", "打开学术资源", null);
	}

	public static void onOpenRssFavorite(Context context) {
		onEvent(context, "rss", "openrssfavorite", "打开收藏夹", null);
	}

	public static void onOpenLibraryCollectio(Context context) {
		onEvent(context, "librarycollection", "openlibrarycollectio", "馆藏查询", null);
	}

	public static void onUseSubscribe(Context context) {
		onEvent(context, "rss", "usesubscribe", "打开订阅频道", null);
	}

	public static void onEditSubscribe(Context context) {
		onEvent(context, "rss", "editsubscribe", "编辑订阅", null);
	}

	public static void onDownloadSubscribe(Context context) {
		onEvent(context, "rss", "downloadsubscribe", "离线下载", null);
	}

	/**
	 * When params is given, it is added to the request exactly as passed, so callers supply an
	 * already formed key=value string. onEvent decides whether it rides in the query or in a POST
	 * body.
	 */
	public static void onReadSubscribe(Context context, String params) {
		onEvent(context, "rss", "readsubscribe", "阅读订阅", params);
	}

	public static void onReadNewspaperApp(Context context, String params) {
		onEvent(context, "baozhi", "readnewspaperapp", "阅读报纸app", params);
	}

	public static void onClearCache(Context context) {
		onEvent(context, "setting", "clearcache", "清理缓存", null);
	}

	public static void onAddSubscribe(Context context) {
		onEvent(context, "rss", "addsubscribe", "添加订阅", null);
	}

	public static void onAppUpdate(Context context) {
		onEvent(context, "", "appupdate", "应用更新", null);
	}

	public static void onBookRecent(Context context) {
		onEvent(context, "tushu", "bookrecent", "从最近阅读打开图书", null);
	}

	public static void onBsMoveBook(Context context) {
		onEvent(context, "tushu", "bsmovebook", "书架将图书转移分类", null);
	}

	public static void onBsAddBookCategory(Context context) {
		onEvent(context, "tushu", "bsaddbookcategory", "书架添加图书分类", null);
	}

	/**
	 * Like the other methods that take params, this one sends the caller's string with the
	 * request. The methods that take only a context send no extra parameters.
	 */
	public static void onBsReadBook(Context context, String params) {
		onEvent(context, "tushu", "bsreadbook", "本地阅读图书", params);
	}
	
	public static void onBsRemoveBook(Context context) {
		onEvent(context, "tushu", "bsremovebook", "书架移除图书", null);
	}

	public static void onBsSort(Context context) {
		onEvent(context, "tushu", "bssort", "书架手动排序", null);
	}

	public static void onDownloadVideo(Context context) {
		onEvent(context, "xueshuziyuan", "downloadvideo", "下载视频", null);
	}

	public static void onDownloadDiss(Context context) {
		onEvent(context, "xueshuziyuan", "downloaddiss", "下载论文", null);
	}

	public static void onDownloadNewspaper(Context context) {
		onEvent(context, "xueshuziyuan", "downloadnewspaper", "下载报纸", null);
	}

	public static void onDownloadJournal(Context context) {
		onEvent(context, "xueshuziyuan", "downloadjournal", "下载期刊", null);
	}

	public static void onDownloadBook(Context context, String params) {
		onEvent(context, "xueshuziyuan", "downloadbook", "下载图书", params);
	}

	public static void onAnnoList(Context context) {
		onEvent(context, "reader", "annolist", "使用标注列表", null);
	}

	public static void onUseBookMark(Context context) {
		onEvent(context, "reader", "usebookmark", "使用书签定位", null);
	}

	public static void onAddBookMark(Context context) {
		onEvent(context, "reader", "addbookmark", "添加书签", null);
	}

	public static void onAnnoChangeLine(Context context) {
		onEvent(context, "reader", "annochangeline", "标注选择线宽", null);
	}
	
	public static void onAnnoLiberaline(Context context){
		onEvent(context, "reader", "annochangeline", "标注自由线", null);
		L.e("onAnnoLiberaline");
	}
	
	public static void onAnnoChangeColor(Context context){
		onEvent(context, "reader", "annochangecolor", "标注选择颜色", null);
		L.e("onAnnoChangeColor");
	}
	
	public static void onAnnohLink(Context context){
		onEvent(context, "reader", "onAnnohLink", "标注超链接", null);
		L.e("onAnnohLink");
	}
	
	public static void onAnnoHighLight(Context context){
		onEvent(context, "reader", "annohighlight", "标注高亮区域", null);
	}
	
	public static void onAnnoBrush(Context context){
		onEvent(context, "reader", "annobrush", "标注高亮", null);
	}
	
	public static void onAnnoLine(Context context){
		onEvent(context, "reader", "annoline", "标注直线", null);
	}
	
	public static void onAnnoNote(Context context){
		onEvent(context, "reader", "annonote", "使用批注", null);
	}
	
	public static void onBookContents(Context context) {
		onEvent(context, "reader", "bookcontents", "使用图书目次跳转", null);
	}
	
	/**
	 * The online read and play methods from here on carry params. The browse and search methods
	 * further down send only the fixed keys.
	 */
	public static void onPlayVideoOnLine(Context context, String params) {
		onEvent(context, "xueshuziyuan", "playVideo", "学术资源在线播放视频", params);
	}
	
	public static void onReadDissOnLine(Context context, String params) {
		onEvent(context, "xueshuziyuan", "readdissonline", "在线阅读论文", params);
	}

	public static void onReadNewspaperOnLine(Context context, String params) {
		onEvent(context, "xueshuziyuan", "readnewspaperonline", "在线阅读报纸", params);
	}

	public static void onReadJournalOnLine(Context context, String params) {
		onEvent(context, "xueshuziyuan", "readjournalonline", "在线阅读期刊", params);
	}

	public static void onReadChapterOnLine(Context context, String params) {
		onEvent(context, "xueshuziyuan", "readchapteronline", "在线阅读章节", params);
	}

	public static void onReadBookOnLine(Context context, String params) {
		onEvent(context, "xueshuziyuan", "readbookonline", "在线阅读图书", params);
	}

	public static void onVideoBrowse(Context context) {
		onEvent(context, "xueshuziyuan", "videobrowse", "学术资源视频分类浏览", null);
	}

	public static void onNewspaperBrowse(Context context) {
		onEvent(context, "xueshuziyuan", "newspaperbrowse", "学术资源报纸分类浏览", null);
	}

	public static void onJournalBrowse(Context context) {
		onEvent(context, "xueshuziyuan", "journalbrowse", "学术资源期刊分类浏览", null);
	}

	public static void onBookBrowse(Context context) {
		onEvent(context, "xueshuziyuan", "bookbrowse", "学术资源图书分类浏览", null);
	}
	
	public static void onScanBarcodeManual(Context context) {
		
	}
	
	public static void onScanBarcode(Context context) {
		onEvent(context, "", "scanbarcode", "扫描条码", null);
	}
	
	public static void onSearchWeb(Context context) {
		
	}

	public static void onSearchVideo(Context context) {
		onEvent(context, "xueshuziyuan", "searchvideo", "学术资源搜索视频", null);
	}
	
	public static void onSearchNews(Context context) {
		
	}

	public static void onSearchDissertation(Context context) {
		onEvent(context, "xueshuziyuan", "searchdissertation", "学术资源搜索学位论文", null);
	}

	public static void onSearchNewspaper(Context context) {
		onEvent(context, "xueshuziyuan", "searchnewspaper", "学术资源搜索报纸", null);
	}

	public static void onSearchJournal(Context context) {
		onEvent(context, "xueshuziyuan", "searchjournal", "学术资源搜索期刊", null);
	}

	public static void onSearchChapter(Context context) {
		onEvent(context, "xueshuziyuan", "searchchapter", "学术资源搜索章节", null);
	}

	public static void onSearchBook(Context context) {
		onEvent(context, "xueshuziyuan", "searchbook", "学术资源搜索图书", null);
	}

	public static void onSelectUnit(Context context) {
		onEvent(context, "", "selectunit", "选择单位", null);
	}

	/**
	 * Unlike the other methods, the module key here comes from the caller, so the event is filed
	 * under whatever appid is passed in.
	 */
	public static void onOpenApp(Context context, String appid) {
		onEvent(context, appid, "openapp", "打开特定app", null);
	}
	
	/**
	 * onOpenCourseShowVideo, onVideoPlayVideo, onWebappPlayVideo and onPlayVideoOnLine all use
	 * funName playVideo, so only the appid in the URL tells these events apart.
	 */
	public static void onOpenCourseShowVideo(Context context, String params) {
		onEvent(context, "gongkaike", "playVideo", "播放公开课视频", params);
	}
	
	public static void onOpenCourseDownloadVideo(Context context, String params) {
		onEvent(context, "gongkaike", "downVideo", "下载公开课视频", params);
	}
	
	public static void onVideoPlayVideo(Context context, String params) {
		onEvent(context, "shipin", "playVideo", "播放公开课视频", params);
	}
	
	public static void onListenAudio(Context context, String params) {
		onEvent(context, "youshengduwu", "playAudio", "播放有声读物", params);
	}
	
	public static void onWebappPlayVideo(Context context, String params) {
		onEvent(context, "webapp", "playVideo", "播放webapp视频", params);
	}

	public static void onStartApplication(Context context) {
		onEvent(context, "", "startapplication", "启动应用", null);
	}

	public static void onExitApplication(Context context) {
		onEvent(context, "", "exitapplication", "退出应用", null);
	}

	public static void onUserLogin(Context context) {
		onEvent(context, "", "userlogin", "用户登录", null);
	}

	public static void onUserLogout(Context context) {
		onEvent(context, "", "userlogout", "用户退出", null);
	}
	
	public static void onOpenScanHistory(Context context) {
		onEvent(context, "", "openscanhistory", "打开扫描历史", null);
	}
	
	public static void onOpenBorrowInfo(Context context) {
		onEvent(context, "", "openborrowinfo", "打开借阅信息", null);
	}
	
	public static void onOpenBindAccount(Context context) {
		onEvent(context, "", "openbindaccount", "打开绑定账户", null);
	}
	
	public static void onBindTencentWeibo(Context context) {
		onEvent(context, "", "bindtencentweibo", "绑定腾讯微博", null);
	}
	
	public static void onUnbindTencentWeibo(Context context) {
		onEvent(context, "", "unbindtencentweibo", "解绑腾讯微博", null);
	}
	
	public static void onBindSinaWeibo(Context context) {
		onEvent(context, "", "bindsinaweibo", "绑定新浪微博", null);
	}
	
	public static void onUnbindSinaWeibo(Context context) {
		onEvent(context, "", "unbindsinaweibo", "解绑新浪微博", null);
	}
	
	public static void onBindRenRen(Context context) {
		onEvent(context, "", "bindrenren", "绑定人人", null);
	}
	
	public static void onUnbindRenRen(Context context) {
		onEvent(context, "", "unbindrenren", "解绑人人", null);
	}
	
	public static void onChangeLightness(Context context) {
		onEvent(context, "", "changelightness", "调节亮度", null);
	}
	
	public static void onChangeThemeStyle(Context context) {
		onEvent(context, "", "changethemestyle", "改变主题风格", null);
	}
	
	public static void onSubmitSuggestion(Context context) {
		onEvent(context, "", "submitsuggestion", "提交意见反馈", null);
	}
	
	public static void onCheckUpdate(Context context) {
		onEvent(context, "", "checkupdate", "检测更新", null);
	}
	
	public static void onCallUs(Context context) {
		onEvent(context, "", "callus", "打客服电话", null);
	}
	
	public static void onEmailUs(Context context) {
		onEvent(context, "", "emailus", "给客服发邮件", null);
	}
	
	public static void onAtUs(Context context) {
		onEvent(context, "", "atus", "微博@我们", null);
	}
	
	public static void onChangeAccountInfo(Context context) {
		onEvent(context, "", "changeaccountinfo", "修改账户信息", null);
	}
	
	public static void onSwitchToBackground(Context context) {
		onEvent(context, "", "switchtobackground", "切换到后台", null);
	}
	
	public static void onSwitchToForeground(Context context) {
		onEvent(context, "", "switchtoforeground", "切换到前台", null);
	}
	
	public static void onAddOpds(Context context) {
		onEvent(context, "", "addopds", "添加书源", null);
	}
	
	public static void onRemoveOpds(Context context) {
		onEvent(context, "", "removeopds", "删除书源", null);
	}
	/**
	 * onGetDeviceInfo and onAppInstall are the only methods in this group that forward caller
	 * parameters. Those parameters follow the same GET or POST rule in onEvent.
	 */
	public static void onGetDeviceInfo(Context context,String params){
		onEvent(context, "", "getDeviceInfo", "获取设备信息", params);
	}
	public static void onAppInstall(Context context, String params) {
		onEvent(context, "", "appInstall", "应用安装量", params);
	}

	/**
	 * Builds one StatisticInfo and asks StatisticsService to handle it, returning right after
	 * startService. context must be non-null, because its package name, its application context
	 * and its startService are all used.
	 */
	public static void onEvent(Context context, String appid, String funName, String info, String extraParams) {
		// The time is read when onEvent runs, so the timestamp marks when the event was recorded,
		// not when the service later processes the intent.
		long time = System.currentTimeMillis();
		String timestamp = DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString();
		// The formatted timestamp contains a space and colons, so it goes through
		// NetUtil.encodeParamter before entering the query. appid and funName are inserted
		// unchanged.
		String url = String.format(ELNOREN_STATISTICS, ProductConfig.productId, ProductConfig.unitId, appid, funName, NetUtil.encodeParamter(timestamp));

		// The action is the package name plus ".addStatistic", and setClass makes the intent
		// explicit, so it is delivered to this app's StatisticsService.
		Intent intent = new Intent(context.getPackageName() + ".addStatistic");
		intent.setClass(context, StatisticsService.class);

		StatisticInfo info2 = new StatisticInfo();
		
		// Overlong requests send the extra parameters as a POST body instead of in the query
		if (extraParams != null && url.length() + extraParams.length() > 8182) {
			// Worked case: a 300-character url with 7900 characters of extraParams gives 8200,
			// which is over 8182. The url therefore stays bare and the params become the body.
			// With 7800 characters the sum is 8100, so the next branch appends them instead.
			info2.setUrl(url);
			info2.setParams(extraParams);
			info2.setMethod("POST");
		} else if (extraParams != null) {
			// The joining & is added here, so extraParams should start directly with a key rather
			// than with its own separator.
			info2.setUrl(url + "&" + extraParams);
			info2.setMethod("GET");
		} else {
			// With no extra parameters the bare template URL is sent as a GET.
			info2.setUrl(url);
			info2.setMethod("GET");
		}

		// The singleton is fetched with the application context. The user name and school id are
		// read at this moment, so they reflect the state when the event was recorded.
		StatisticsManager statisticsManager = StatisticsManager.getInstance(context.getApplicationContext());
	
		info2.setUsername(statisticsManager.getUsername());
		info2.setSchoolId(statisticsManager.getSchoolId());
		// The service must read the extra under this same "StatisticInfo" key. putExtra only
		// accepts an object like this if it is Parcelable or Serializable.
		intent.putExtra("StatisticInfo", info2);
		context.startService(intent);
	}

}
