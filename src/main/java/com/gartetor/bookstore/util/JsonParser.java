/*
 * Downloads JSON text with NetUtil.getString and maps it into the bookstore's document objects:
 * one recommended section, a list of hot sections with their books, one page of a category, or a
 * list of category names. Each method treats a null download as failure, checks the top-level
 * "result" code, then reads the "msg" object and its "list" array. Results go into objects or
 * lists the caller supplies, so anything added before a JSONException stays there after the
 * exception is printed.
 */
package com.gartetor.bookstore.util;

import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.HotBookInfo;
import com.gartetor.document.RssCataInfo;
import com.gartetor.bookstore.document.SeriesBookInfo;
import com.gartetor.document.PageInfo;
import com.gartetor.util.NetUtil;
import com.elnoren.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Returns false when the download is null, when "result" is 0 or absent (optInt gives 0), or
	 * when parsing throws. Entries whose "type" is 1 become BookInfo objects built from flat
	 * fields. Every other type becomes a SeriesBookInfo read from the nested "series" object,
	 * which takes "image2" as its cover.
	 */
	public static boolean getRecommentBooks(String url,HotBookInfo hotInfo) {
		String jsonString=NetUtil.getString(url);
		if(jsonString==null)return false;
		try {
			JSONObject jsonObj=new JSONObject(jsonString);
			int result=jsonObj.optInt("result");
			if(result==0){
				return false;
			}
			else{
				JSONObject jsonmsg=jsonObj.optJSONObject("msg");
				
				hotInfo.name=jsonmsg.optString("name");
				hotInfo.image=jsonmsg.optString("image");
				
				JSONArray list=jsonmsg.optJSONArray("list");
				List<BaseBookInfo> recommentBooks=new ArrayList<BaseBookInfo>();
				for(int i=0;i<list.length();i++){
					JSONObject bookJson=list.optJSONObject(i);
					// Unlike the opt getters, getInt throws when "type" is missing or not a
					// number, which ends the whole parse with false.
					if(bookJson.getInt("type")==1){
					BookInfo bookInfo=new BookInfo();
					bookInfo.setType(1);
					bookInfo.setAuthor(bookJson.optString("author"));
					bookInfo.setBookPath(bookJson.optString("bookPath"));
					bookInfo.setBookCover(bookJson.optString("bookCover"));
					bookInfo.setIssued(bookJson.optString("issued"));
					bookInfo.setDxid(bookJson.optString("dxid"));
					bookInfo.setSummary(bookJson.optString("summary"));
					bookInfo.setTitle(bookJson.optString("title"));
					recommentBooks.add(bookInfo);
					}
					else{
						SeriesBookInfo sBook=new SeriesBookInfo();
						sBook.setType(2);
						JSONObject series=bookJson.optJSONObject("series");
						sBook.setBookCover(series.optString("image2"));
						sBook.description=series.optString("description");
						sBook.setTitle(series.optString("name"));
						sBook.id=series.optInt("id");
						recommentBooks.add(sBook);
					}
				}
				// The list is assigned only after every entry has parsed, so a failure leaves
				// bookList unchanged even though name and image may already be set.
				hotInfo.bookList=recommentBooks;;
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Succeeds only when "result" is exactly 1 and "msg" is present. Each element of msg.list
	 * becomes one HotBookInfo whose own "list" holds its books. Sections already appended remain
	 * in hotBookInfos if a later one fails.
	 */
	public static boolean getHotBookStoreBooks(String url,List<HotBookInfo> hotBookInfos) {
		String jsonString=NetUtil.getString(url);
		if(jsonString==null)return false;
		try {
			JSONObject jsonObj=new JSONObject(jsonString);
			int result=jsonObj.optInt("result");
			if(result==1){
				JSONObject jsonmsg=jsonObj.optJSONObject("msg");
				if (jsonmsg != null) {
					JSONArray categorylist = jsonmsg.optJSONArray("list");
					for (int i = 0; i < categorylist.length(); i++) {
						JSONObject listJson = categorylist.optJSONObject(i);
						HotBookInfo hotBookInfo = new HotBookInfo();
						hotBookInfo.description = listJson.optString("description");
						hotBookInfo.name = listJson.optString("name");
						hotBookInfo.cataId = listJson.optInt("cataId");
						hotBookInfo.image = listJson.optString("image");
						JSONArray jsonBooklist = listJson.optJSONArray("list");
						List<BaseBookInfo> bookList = new ArrayList<BaseBookInfo>();
						for (int j = 0; j < jsonBooklist.length(); j++) {
							BookInfo bookInfo = new BookInfo();
							JSONObject bookJson = jsonBooklist.optJSONObject(j);
							bookInfo.setAuthor(bookJson.optString("author"));
							bookInfo.setBookPath(bookJson.optString("bookPath"));
							bookInfo.setBookCover(bookJson.optString("bookCover"));
							bookInfo.setIssued(bookJson.optString("issued"));
							bookInfo.setDxid(bookJson.optString("dxid"));
							bookInfo.setSummary(bookJson.optString("summary"));
							bookInfo.setTitle(bookJson.optString("title"));
							// The ssnum is derived from the book path with Md5Util.buildSsidByUrl
							// and stored as a decimal string; books without a path get none set
							// here.
							if (!StringUtil.isEmpty(bookInfo.getBookPath())) {
								bookInfo.setSsnum(String.valueOf(Md5Util.buildSsidByUrl(bookInfo.getBookPath())));
							}
							bookList.add(bookInfo);
						}
						hotBookInfo.bookList = bookList;
						hotBookInfos.add(hotBookInfo);
					}
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
		
	}

	/**
	 * Appends the page's books to bookList and returns paging data from "allCount", "pageCount",
	 * "page" and "pageSize". Returns null when the download fails or "result" is 0.
	 */
	public static PageInfo getnBookListByCategory(String cataUrl,List<BookInfo> bookList) {
		String jsonString=NetUtil.getString(cataUrl);
		PageInfo pageInfo=null;
		if(jsonString==null)return pageInfo;
		try {
			JSONObject jsonObj=new JSONObject(jsonString);
			int result=jsonObj.optInt("result");
			pageInfo=new PageInfo();
			// Here any nonzero result counts as success, while getHotBookStoreBooks needs exactly
			// 1.
			if(result!=0){
				JSONObject jsonmsg=jsonObj.optJSONObject("msg");
				JSONArray list=jsonmsg.optJSONArray("list");
				for(int i=0;i<list.length();i++){
					JSONObject bookJson=list.getJSONObject(i);
					BookInfo bookInfo=new BookInfo();
					bookInfo.setAuthor(bookJson.optString("author"));
					bookInfo.setBookPath(bookJson.optString("bookPath"));
					bookInfo.setBookCover(bookJson.optString("bookCover"));
					bookInfo.setIssued(bookJson.optString("issued"));
					bookInfo.setDxid(bookJson.optString("dxid"));
					bookInfo.setSummary(bookJson.optString("summary"));
					bookInfo.setTitle(bookJson.optString("title"));
					bookInfo.setCategory(bookJson.optString("category"));
					bookList.add(bookInfo);
				}
				pageInfo.setTotalCount(jsonmsg.optInt("allCount"));
				pageInfo.setTotalPage(jsonmsg.optInt("pageCount"));
				pageInfo.setCurPage(jsonmsg.optInt("page"));
				pageInfo.setPageSize(jsonmsg.optInt("pageSize"));		
			}else{
				pageInfo=null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageInfo;
	}

	/**
	 * Never returns null: a failed download, a zero result or a parse error yields an empty or
	 * partly filled list.
	 */
	public static List<RssCataInfo> getBookCategory(String url) {
		List<RssCataInfo> cataInfoList=new ArrayList<RssCataInfo>();
		String jsonString=NetUtil.getString(url);
		if(jsonString==null)return cataInfoList;
		try {
			JSONObject jsonObj=new JSONObject(jsonString);
			int result=jsonObj.optInt("result");
			if(result==0){
				return cataInfoList;
			}else{
				JSONObject jsonmsg=jsonObj.optJSONObject("msg");
				JSONArray list=jsonmsg.optJSONArray("list");
				for(int i=0;i<list.length();i++){
					RssCataInfo cataInfo=new RssCataInfo();
					// Each element is a plain string used as both name and id, and its position is
					// the sort order. For example, ["A","B"] gives id "A" with order 0 and id "B"
					// with order 1.
					cataInfo.setCataName(list.getString(i));
					cataInfo.setCataId(list.getString(i));
					cataInfo.setSorder(i);
					cataInfoList.add(cataInfo);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cataInfoList;
	}
}
