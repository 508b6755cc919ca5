/*
 * Holds the URL templates of the document module as mutable static strings built from five domain
 * fields. The templates are String.format patterns whose %s and %d slots callers fill in; for
 * example, BookDetailActivity formats BOOK_DETAIL_URL_FOREIGN with a dxNumber and d. Each URL
 * field copies its domain when it is built, so assigning a domain field alone leaves the URLs
 * unchanged. resetInterfaces assigns the domains and then rebuilds every URL from them.
 */
package com.gartetor.scholarship;

/**
 * 文献模块的接口地址；随所在地区的域名切换（resetInterfaces）
 */
public class ScholarshipWebInterfaces {

	/**
	 * These defaults are in effect until resetInterfaces replaces them.
	 */
	public static String DOMAIN = "m.campusdocs.example";
	public static String BOOK_DOMAIN = "book.m.campusdocs.example";
	public static String ENG_DOMAIN = "eng.m.campusdocs.example";
	public static String JOUR_DOMAIN = "jour.m.campusdocs.example";
	public static String WAP_DOMAIN = "mc.m.campusdocs.example";

	/** ISBN 检索：isbn, 馆藏域名 */
	public static String ISBN_SEARCH_BASE_URL = "http://" + BOOK_DOMAIN + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";

	/** 图书检索：关键词(GBK 编码), 页码 */
	public static String BOOK_SEARCH_URL = "http://" + BOOK_DOMAIN + "/search?Field=all&channel=search&sw=%s&json=mjson&Sort=3&Pages=%d&terminal=ipad";

	/** 图书分类浏览：分类号, 页码 */
	public static String BOOK_CATE_SEARCH_URL = "http://" + BOOK_DOMAIN + "/search?channel=search&fenlei=%s&json=mjson&Sort=3&Pages=%d&terminal=ipad";

	/** 图书详细信息，后接 dxNumber=..&d=.. */
	public static String BOOK_DETAIL_URL = "http://" + BOOK_DOMAIN + "/views/specific/mobilejson/searchbookforiphone.jsp?json=mjson&";

	/** 外文图书详细信息：dxNumber, d */
	public static String BOOK_DETAIL_URL_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/searchbookforiphone.jsp?json=mjson&dxNumber=%s&d=%s";

	/** 期刊文章详细信息：dxNumber, d */
	public static String JOURNAL_DETAIL_URL = "http://" + JOUR_DOMAIN + "/views/specific/mobilejson/searchjourdetailjson.jsp?dxNumber=%s&d=%s";

	/** 外文期刊文章详细信息：dxNumber, d */
	public static String JOURNAL_DETAIL_URL_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/searchjourdetailjson.jsp?dxNumber=%s&d=%s";

	/** 图书分类，可接 ?cataid= 取下级分类 */
	public static String URL_BOOK_CATE = "http://" + DOMAIN + "/apis/ird/bookCatas.jspx";

	/** 验证码图片 */
	public static String VERIFY_CODE_IMAGE_URL = "http://" + WAP_DOMAIN + "/apis/user/verifyCode.jspx";

	public static void resetInterfaces(String domain, String bookDomain, String engDomain, String jourDomain,
			String npDomain, String qwDomain, String wapDomain) {
		DOMAIN = domain;
		BOOK_DOMAIN = bookDomain;
		ENG_DOMAIN = engDomain;
		JOUR_DOMAIN = jourDomain;
		WAP_DOMAIN = wapDomain;
		// The rebuilt templates keep the same slots in the same order as their initial values, so
		// callers' format arguments stay valid.
		ISBN_SEARCH_BASE_URL = "http://" + BOOK_DOMAIN + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";
		BOOK_SEARCH_URL = "http://" + BOOK_DOMAIN + "/search?Field=all&channel=search&sw=%s&json=mjson&Sort=3&Pages=%d&terminal=ipad";
		BOOK_CATE_SEARCH_URL = "http://" + BOOK_DOMAIN + "/search?channel=search&fenlei=%s&json=mjson&Sort=3&Pages=%d&terminal=ipad";
		BOOK_DETAIL_URL = "http://" + BOOK_DOMAIN + "/views/specific/mobilejson/searchbookforiphone.jsp?json=mjson&";
		BOOK_DETAIL_URL_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/searchbookforiphone.jsp?json=mjson&dxNumber=%s&d=%s";
		JOURNAL_DETAIL_URL = "http://" + JOUR_DOMAIN + "/views/specific/mobilejson/searchjourdetailjson.jsp?dxNumber=%s&d=%s";
		JOURNAL_DETAIL_URL_FOREIGN = "http://" + ENG_DOMAIN + "/views/specific/mobilejson/searchjourdetailjson.jsp?dxNumber=%s&d=%s";
		URL_BOOK_CATE = "http://" + DOMAIN + "/apis/ird/bookCatas.jspx";
		VERIFY_CODE_IMAGE_URL = "http://" + WAP_DOMAIN + "/apis/user/verifyCode.jspx";
	}
}
