/*
 * Builds the request URLs for the mobile book-store and cloud-disk web APIs, all on the host held
 * in WAP_DOMAIN. The book-store URLs are static fields joined in the static initializer, so they
 * keep whatever WAP_DOMAIN held when the class loaded. Reassigning WAP_DOMAIN later changes only
 * the cloud URLs, because each getter reads it again through format on every call. Several fields
 * are printf templates whose %s and %d placeholders the caller fills, and each PRE/END pair splits
 * one template in two; joined, the category pair takes bookType, category and page in that order.
 */
package com.gartetor.bookstore;

import com.gartetor.util.NetUtil;

public class BookWebInterfaces {

	/**
	 * 移动设备使用网站域名
	 */
	public static String WAP_DOMAIN = "mobile.bookstore.example";
	
	/**
	 * 移动设备新书推荐
	 */
	public static String BOOK_STORE_RECOMMENT = "http://" + WAP_DOMAIN + "/apis/bookrack/recommendBooks.jspx";
	
	/**
	 * 移动设备热门图书
	 */
	public static String BOOK_STORE_HOT = "http://" + WAP_DOMAIN + "/apis/bookrack/hotBooks.jspx";
	
	/**
	 * 移动设备图书类型
	 */
	public static String BOOK_STORE_CATEGORY = "http://" + WAP_DOMAIN + "/apis/bookrack/epubBookCategory.jspx?bookType=%s";
	
	/**
	 * 移动设备类别图书前半部
	 */
	public static String BOOK_STORE_SEAECH_CATEGORY_PRE = "http://" + WAP_DOMAIN + "/apis/bookrack/epubBookCateSearch.jspx?bookType=%s";
	
	/**
	 * 移动设备类别图书后半部
	 */
	public static String BOOK_STORE_SEAECH_CATEGORY_END = "&category=%s&page=%d";
	
	/**
	 * 移动设备关键字搜索前半部
	 */
	public static String BOOK_STORE_KEY_SEARCH_PRE = "http://" + WAP_DOMAIN + "/apis/bookrack/epubBookSearch.jspx?bookType=%s";
	
	/**
	 * 移动设备关键字搜索后半部
	 */
	public static String BOOK_STORE_KEY_SEARCH_END = "&kw=%s&page=%d";
	
	/**
	 * 移动设备系列图书
	 */
	public static String SERIES_BOOK_URL = "http://" + WAP_DOMAIN + "/apis/bookrack/seriesBooks.jspx?seriesId=%d&page=%d";
	
	/**
	 * 移动设备更多热门图书
	 */
	public static String BOOK_STORE_HOT_MORE = "http://" + WAP_DOMAIN + "/apis/bookrack/hotBooks.jspx?cataId=%d&page=%d";

	
	/**
	 * 移动设备热门网盘接口
	 */
	public static String getCloudHotDiskUrl(int page,int pageSize) {
		// page and pageSize are printed with %d, so page 2 and pageSize 20 give a query ending in
		// page=2&pageSize=20.
		return format("http://%s/apis/yunfile/hotYunFileList.jspx?page=%d&pageSize=%d", WAP_DOMAIN, page, pageSize);
	}
	
	/**
	 * 移动设备云资源列表接口
	 */
	public static String getCloudResourceListUrl(String fid, String rid, String sw, int page, int pageSize) {
		// Only sw passes through NetUtil.encodeParamter; fid and rid are inserted exactly as
		// given, and a null one shows up as the text null because that is how %s prints null.
		return format("http://%s/apis/yunfile/yunResourceList.jspx?fid=%s&rid=%s&sw=%s&page=%d&pageSize=%d", WAP_DOMAIN, fid, rid, NetUtil.encodeParamter(sw), page, pageSize);
	}
	
	/**
	 * 移动设备我的云接口
	 */
	public static String getCloudMyDiskUrl(String id, String sw, int page, int pageSize) {
		return format("http://%s/apis/yunfile/iYunResourceList.jspx?id=%s&sw=%s&page=%d&pageSize=%d", WAP_DOMAIN, id, NetUtil.encodeParamter(sw), page, pageSize);
	}
	
	/**
	 * 移动设备开通云盘接口
	 */
	public static String getCloudOpenMyDiskUrl(String name) {
		// The name passes through NetUtil.encodeParamter before it goes in as the only query
		// parameter.
		return format("http://%s/apis/yunfile/iYunFileOpen.jspx?name=%s", WAP_DOMAIN, NetUtil.encodeParamter(name));
	}
	
	/**
	 * 移动设备关闭云盘接口
	 */
	public static String getCloudCloseMyDiskUrl() {
		return format("http://%s/apis/yunfile/iYunFileClose.jspx", WAP_DOMAIN);
	}
	
	/**
	 * 移动设备我的云状态查询接口
	 */
	public static String getCloudMyDiskStateUrl() {
		return format("http://%s/apis/yunfile/iYunFileState.jspx", WAP_DOMAIN);
	}
	
	/**
	 * 移动设备我的云删除接口
	 */
	public static String getCloudDeleteFilesUrl(String id) {
		// The id is inserted as given, without NetUtil.encodeParamter, unlike the sw and name
		// values in the other getters.
		return format("http://%s/apis/yunfile/iDeleteFiles.jspx?id=%s", WAP_DOMAIN, id);
	}
	
	/**
	 * 移动设备上传时检查接口
	 */
	public static String getCloudCheckUploadUrl() {
		return format("http://%s/apis/yunfile/yunCrcsState.jspx", WAP_DOMAIN);
	}
	
	/**
	 * 移动设备文件上传接口
	 */
	public static String getCloudUploadUrl() {
		return format("http://%s/apis/yunfile/iUploadFiles.jspx", WAP_DOMAIN);
	}
	
	/**
	 * 移动设备搜索接口
	 */
	public static String getCloudSearchUrl(String sw, int type, int page, int pageSize) {
		return format("http://%s/apis/yunfile/yunSearch.jspx?sw=%s&type=%d&page=%d&pageSize=%d", WAP_DOMAIN, NetUtil.encodeParamter(sw), type, page, pageSize);
	}
	
	/**
	 * Every getter fills its template through this one call. The args must match the template's
	 * placeholders in count and order: too few make String.format throw
	 * MissingFormatArgumentException, and extra ones are ignored.
	 */
	private static String format(String format, Object... args) {
		return String.format(format, args);
	}
}
