/*
 * Looks up a book by ISBN through a web search interface and opens the screen that fits the
 * answer. search fetches the response text, parses it as JSON, gathers result records from the
 * bookinfo and others arrays, and reads a set of link fields from the top level. It then opens one
 * of three screens: a list when several results came back, a detail page for exactly one, or a web
 * page for none. The request URL is kept in a field so the detail launch can pass it on, and a
 * flag set from outside makes search return null instead of opening anything.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.core.util.StringUtil;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ISBNSearcher {
	private Context context;
	
	/**
	 * Set only by setFinished and never cleared, so once it is set, every later search on this
	 * instance that receives a response returns null without launching a screen.
	 */
	private boolean isFinished;
	
	/**
	 * Written by search before any launch and read by setDetailInfo, which forwards it as the
	 * detailUrl extra.
	 */
	private String searchUrl;
	
	public ISBNSearcher(Context context) {
		this.context = context;
	}

	/**
	 * Returns null for an empty response or after setFinished, and the parsed list otherwise. With
	 * no results it opens a web page and returns the empty list, and it throws when neither gcurl
	 * nor errorurl holds a usable link. JSON parse errors propagate to the caller.
	 */
	public List<SearchResultInfo> search(String isbn, String domain) throws Exception {
    	searchUrl = String.format(ScholarshipWebInterfaces.ISBN_SEARCH_BASE_URL, isbn, domain);//搜索请求完整Url，传入详细信息页
		String jsonString = NetUtil.getString(searchUrl);
		ArrayList<SearchResultInfo> searchResults = null;
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		} else {
			//去掉“<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->” that's a comment can not be parsed 
			jsonString = jsonString.replace("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->", "");
			// A response that is still not a JSON object after the marker is stripped throws
			// JSONException here.
			JSONObject jsonResult = new JSONObject(jsonString);
			searchResults = new ArrayList<SearchResultInfo>();
			getSearchResults(searchResults, jsonResult);
			// Built from the same top-level object as the results, so its links describe the whole
			// response rather than one entry.
			BookDetailUrlInfo bookDetailUrlInfo = parseDetailUrlInfo(jsonResult);
			if (isFinished) {
				searchResults = null;
			} else {
				// Example: two bookinfo entries plus one others entry give a size of 3, so the
				// list screen opens with all three.
				if (searchResults.size() > 1) {
					gotoISBNSearchBookListActivity(searchResults, bookDetailUrlInfo, isbn);
				} else if (searchResults.size() > 0) {
					SearchResultInfo searchResultInfo = searchResults.get(0);				
					if (bookDetailUrlInfo == null) {
						throw new Exception("no result exception");
					} else {
						setDetailInfo(searchResultInfo, bookDetailUrlInfo, jsonString);
					}
				} else {
					if (bookDetailUrlInfo == null) 
						throw new Exception("no result exception");
					// gcurl takes precedence over errorurl; the first non-empty one is opened in
					// the web result screen.
					String gcUrl = bookDetailUrlInfo.getGcurl();
					if (!StringUtil.isEmpty(gcUrl)) {
						setWebView(gcUrl);
						return searchResults;
					} else if (!StringUtil.isEmpty(bookDetailUrlInfo.getErrorurl())) {
						setWebView(bookDetailUrlInfo.getErrorurl());
						return searchResults;
					} else {
						throw new Exception("no result exception");
					}
				}
			}
		}
		return searchResults;
	}

	private void getSearchResults(List<SearchResultInfo> searchResults, JSONObject jsonResult) {
		// bookinfo entries are added before others entries, so the primary matches come first in
		// the list. A missing or non-array key gives null, which parseSearchResults skips.
		JSONArray jsonBookInfos = jsonResult.optJSONArray("bookinfo");
		parseSearchResults(searchResults, jsonBookInfos);
		
		JSONArray jsonOtherBooks = jsonResult.optJSONArray("others");
		parseSearchResults(searchResults, jsonOtherBooks);
	}

	/**
	 * Reads every link from the top level of the response, not from a result entry. It always
	 * returns a new object, and optString leaves any missing field as an empty string.
	 */
	private BookDetailUrlInfo parseDetailUrlInfo(JSONObject jsonDetailUrlInfo) {
		BookDetailUrlInfo bookDetailUrlInfo = new BookDetailUrlInfo();
		
		bookDetailUrlInfo.setGcurl(jsonDetailUrlInfo.optString("gcurl"));
		bookDetailUrlInfo.setReadurl(jsonDetailUrlInfo.optString("readurl"));
		bookDetailUrlInfo.setDownurl(jsonDetailUrlInfo.optString("downurl"));
		bookDetailUrlInfo.setEpuburl(jsonDetailUrlInfo.optString("epuburl"));
		bookDetailUrlInfo.setFirsturl(jsonDetailUrlInfo.optString("firsturl"));
		bookDetailUrlInfo.setOthergcurl(jsonDetailUrlInfo.optString("othergcurl"));
		bookDetailUrlInfo.setWenzhaiurl(jsonDetailUrlInfo.optString("wenzhaiurl"));
		bookDetailUrlInfo.setCommenturl(jsonDetailUrlInfo.optString("commenturl"));
		bookDetailUrlInfo.setRecommendBuyUrl(jsonDetailUrlInfo.optString("recommendbuy"));
		bookDetailUrlInfo.setErrorurl(jsonDetailUrlInfo.optString("errorurl"));
		
		return bookDetailUrlInfo;

	}

	private void parseSearchResults(List<SearchResultInfo> searchResults, JSONArray jsonResults) {
		if (jsonResults != null) {
			for (int i = 0; i < jsonResults.length(); i++) {
				// Entries that are not JSON objects come back as null and are skipped rather than
				// added.
				JSONObject jsonBookInfo = jsonResults.optJSONObject(i);
				
				if (jsonBookInfo != null) {
					SearchResultInfo result = parseSearchResult(jsonBookInfo);
					searchResults.add(result);
				}				
				
			}
		}		
	}

	private SearchResultInfo parseSearchResult(JSONObject jsonResultInfo) {
		SearchResultInfo searchResultInfo = new SearchResultInfo();
		
		searchResultInfo.setAuthor(jsonResultInfo.optString("author"));
		searchResultInfo.setCoverUrl(jsonResultInfo.optString("coverurl"));
		searchResultInfo.setIntroduce(jsonResultInfo.optString("introduce"));
		searchResultInfo.setPdfUrl(jsonResultInfo.optString("pdfurl"));
		searchResultInfo.setReadUrl(jsonResultInfo.optString("readurl"));
		searchResultInfo.setTitle(jsonResultInfo.optString("title"));
		searchResultInfo.setUrl(jsonResultInfo.optString("url"));
		searchResultInfo.setYear(jsonResultInfo.optString("year"));
		searchResultInfo.setPublisher(jsonResultInfo.optString("publisher"));
		searchResultInfo.setIsbn(jsonResultInfo.optString("isbn"));
		searchResultInfo.setSsnum(jsonResultInfo.optString("ssnum"));
		searchResultInfo.setDxid(jsonResultInfo.optString("dxid"));
		searchResultInfo.setPages(jsonResultInfo.optString("pages"));
		// optBoolean gives false when hasfirst is absent.
		searchResultInfo.setHasFirst(jsonResultInfo.optBoolean("hasfirst"));
		// When year is empty, the publishdate field is used instead; if both are missing, year
		// stays an empty string.
		if (StringUtil.isEmpty(searchResultInfo.getYear())) {
			searchResultInfo.setYear(jsonResultInfo.optString("publishdate"));
		}
		searchResultInfo.setDetailUrl(jsonResultInfo.optString("interfdetailurl"));
		return searchResultInfo;
	}

	/**
	 * Takes an ArrayList because putParcelableArrayListExtra requires one, which also means
	 * SearchResultInfo is Parcelable.
	 */
	private void gotoISBNSearchBookListActivity(ArrayList<SearchResultInfo> searchResults, BookDetailUrlInfo bookDetailUrlInfo, String isbn) {
		Intent intent = new Intent(context, ISBNSearchBookListActivity.class);
		intent.putParcelableArrayListExtra("searchResults", searchResults);
		intent.putExtra("bookDetailUrlInfo", bookDetailUrlInfo);
		intent.putExtra("type", 1);
		intent.putExtra("ISBN", isbn);
		startActivity(intent);
	}

	private void setDetailInfo(SearchResultInfo searchResultInfo, BookDetailUrlInfo bookDetailUrlInfo, String jsonString) {
		Intent intent = new Intent(context, BookDetailActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("bookDetailUrlInfo", bookDetailUrlInfo);
		intent.putExtra("searchResultInfo", searchResultInfo);
		intent.putExtra("detailUrl", searchUrl);
		intent.putExtra("jsonString", jsonString);
		intent.putExtra(BookDetailActivity.DX_NUMBER, searchResultInfo.getDxid());
		
		// d stays empty when the result has no interfdetailurl; otherwise it holds the d query
		// parameter parsed out of that URL.
		String d = "";
		if (!StringUtil.isEmpty(searchResultInfo.getDetailUrl())) {
			d = NetUtil.getParam(NetUtil.parseUrl(searchResultInfo.getDetailUrl()), "d");
		}
		intent.putExtra("d", d);

		startActivity(intent);
	}

	private void setWebView(String gcUrl) {
		Intent intent = new Intent(context, ISBNSearchWebResult.class);
		intent.putExtra("gcUrl", gcUrl);
		startActivity(intent);
	}

	/**
	 * Every screen is launched through the context given to the constructor.
	 */
	private void startActivity(Intent intent) {
		context.startActivity(intent);
	}
	
	public void setFinished() {
		isFinished = true;
	}

}
