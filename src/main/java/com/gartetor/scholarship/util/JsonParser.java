/*
 * Fetches server responses as strings and turns their JSON into model objects for the scholarship
 * screens. Each public method fetches one URL through NetUtil.getString and gives back an empty or
 * neutral result (empty list, 0, false or null) when nothing comes back. Book search and book
 * detail responses have an embedded HTML comment removed before parsing. fillSearchResult is the
 * shared mapping from one book object to a SearchResultInfo.
 */
package com.gartetor.scholarship.util;

import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文献模块：取服务器数据并解析 json
 */
public class JsonParser {

	/** 图书检索结果中夹带的注释，不能按 json 解析 */
	public static final String IPHONE_COMMENT = "<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->";

	/**
	 * 热门图书，每项以 "hotBook" 存一个 BookInfo
	 */
	public static List<Map<String, Object>> getListHotBook(String url) throws JSONException {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String content = NetUtil.getString(url);
		if (content == null) {
			return list;
		}
		JSONObject jo = new JSONObject(content);
		// A response whose "result" is missing or not 1 gives an empty list, the same as a failed
		// fetch.
		if (jo.optInt("result") != 1) {
			return list;
		}
		JSONArray ja = jo.optJSONArray("msg");
		// A missing "msg" array ends the loop at once; an element that is not a JSON object makes
		// getJSONObject throw JSONException to the caller.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject jBook = ja.getJSONObject(i);
			BookInfo book = new BookInfo();
			book.setTitle(jBook.optString("title"));
			book.setAuthor(jBook.optString("author"));
			book.setIsbn(jBook.optString("isbn"));
			book.setDxid(jBook.optString("dxid"));
			book.setImgLink(jBook.optString("imgLink"));
			book.setSsnum(jBook.optString("ssnum"));
			book.setHref(jBook.optString("href"));
			book.setIssn(jBook.optString("issn"));
			book.setPeriod(jBook.optString("period"));
			book.setMagid(jBook.optString("magid"));
			book.setNpid(jBook.optString("npid"));
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hotBook", book);
			list.add(map);
		}
		return list;
	}

	/**
	 * 图书详细信息：把第一本书填入 searchResultInfo，各种链接加入 list，返回原 json
	 */
	public static String getISBNDetailUrl(String url, List<BookDetailUrlInfo> list, SearchResultInfo searchResultInfo)
			throws JSONException {
		String content = NetUtil.getString(url);
		if (content == null) {
			return null;
		}
		// The comment is stripped first, and the stripped text is also what gets returned to the
		// caller.
		content = content.replace(IPHONE_COMMENT, "");
		JSONObject jo = new JSONObject(content);
		JSONArray books = jo.optJSONArray("bookinfo");
		if (books != null && books.length() > 0) {
			// Only the first book in "bookinfo" is used. The link set is read from the top-level
			// object rather than from the book, and it is added only when at least one book
			// exists.
			fillSearchResult(searchResultInfo, books.getJSONObject(0));
			list.add(getBookDetailUrlInfo(jo));
		}
		return content;
	}

	/**
	 * 图书检索（关键词或分类）：结果加入 list，返回总页数
	 */
	public static int getSearchBooks(String url, List<SearchResultInfo> list) throws JSONException {
		String content = NetUtil.getString(url);
		if (content == null) {
			return 0;
		}
		// The comment is removed before parsing; left in the text, it would make the JSONObject
		// constructor fail.
		JSONObject jo = new JSONObject(content.replace(IPHONE_COMMENT, ""));
		JSONArray books = jo.optJSONArray("bookinfo");
		for (int i = 0; books != null && i < books.length(); i++) {
			SearchResultInfo info = new SearchResultInfo();
			fillSearchResult(info, books.getJSONObject(i));
			list.add(info);
		}
		// optInt gives 0 when "pages" is missing, and callers treat 0 as no further pages.
		return jo.optInt("pages");
	}

	/**
	 * 图书分类：每项有 id、name、leaf("1" 为末级)
	 */
	public static List<Map<String, String>> getBookCategories(String url) throws JSONException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String content = NetUtil.getString(url);
		if (content == null) {
			return list;
		}
		JSONObject jo = new JSONObject(content);
		JSONArray ja = jo.optJSONArray("msg");
		// The "result" check sits in the loop condition, so any value other than 1 gives an empty
		// list.
		for (int i = 0; jo.optInt("result") == 1 && ja != null && i < ja.length(); i++) {
			JSONObject jCate = ja.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", jCate.optString("id"));
			map.put("name", jCate.optString("name"));
			// A missing or non-boolean "leaf" gives optBoolean's default of false and is stored as
			// "0".
			map.put("leaf", jCate.optBoolean("leaf") ? "1" : "0");
			list.add(map);
		}
		return list;
	}

	/**
	 * 期刊文章、报纸文章详细信息：填入 searchResultInfo，成功返回 true
	 */
	public static boolean getArticleDetail(String url, SearchResultInfo searchResultInfo) throws JSONException {
		String content = NetUtil.getString(url);
		if (content == null) {
			return false;
		}
		JSONObject jo = new JSONObject(content);
		JSONObject msg = jo.optJSONObject("msg");
		// Fails when the result flag is not 1 or "msg" is not an object; in both cases
		// searchResultInfo is left untouched.
		if (jo.optInt("result") != 1 || msg == null) {
			return false;
		}
		searchResultInfo.setDxid(msg.optString("dxid"));
		searchResultInfo.setTitle(msg.optString("title"));
		searchResultInfo.setAuthor(msg.optString("author"));
		searchResultInfo.setKname(msg.optString("kname"));
		searchResultInfo.setFrom(msg.optString("from"));
		searchResultInfo.setYear(msg.optString("year"));
		searchResultInfo.setQiHao(msg.optString("qihao"));
		searchResultInfo.setIntroduce(msg.optString("introduce"));
		searchResultInfo.setContent(msg.optString("content"));
		searchResultInfo.setReadUrl(msg.optString("readurl"));
		// The detail URL is the request URL itself, so the article can be fetched again from the
		// stored object.
		searchResultInfo.setDetailUrl(url);
		return true;
	}

	/**
	 * Missing keys become empty strings through optString, so no setter here receives null.
	 */
	private static void fillSearchResult(SearchResultInfo info, JSONObject jBook) {
		info.setTitle(jBook.optString("title"));
		info.setAuthor(jBook.optString("author"));
		info.setIsbn(jBook.optString("isbn"));
		info.setDxid(jBook.optString("dxid"));
		info.setSsnum(jBook.optString("ssnum"));
		info.setCoverUrl(jBook.optString("coverurl"));
		info.setPdfUrl(jBook.optString("pdfurl"));
		info.setReadUrl(jBook.optString("readurl"));
		info.setUrl(jBook.optString("url"));
		info.setPublisher(jBook.optString("publisher"));
		info.setPages(jBook.optString("pages"));
		info.setIntroduce(jBook.optString("introduce"));
		info.setYear(jBook.optString("year"));
		// Example: {"year":"","publishdate":"2008-5"} stores "2008-5"; when "year" is non-empty,
		// "publishdate" is never read.
		if (info.getYear().length() == 0) {
			info.setYear(jBook.optString("publishdate"));
		}
		info.setDetailUrl(jBook.optString("interfdetailurl"));
	}

	/**
	 * Reads every link from the object passed in; any link that is absent becomes an empty string.
	 */
	public static BookDetailUrlInfo getBookDetailUrlInfo(JSONObject jo) {
		BookDetailUrlInfo info = new BookDetailUrlInfo();
		info.setGcurl(jo.optString("gcurl"));
		info.setReadurl(jo.optString("readurl"));
		info.setDownurl(jo.optString("downurl"));
		info.setEpuburl(jo.optString("epuburl"));
		info.setFirsturl(jo.optString("firsturl"));
		info.setOthergcurl(jo.optString("othergcurl"));
		info.setWenzhaiurl(jo.optString("wenzhaiurl"));
		info.setCommenturl(jo.optString("commenturl"));
		info.setRecommendBuyUrl(jo.optString("recommendbuy"));
		info.setErrorurl(jo.optString("errorurl"));
		return info;
	}
}
