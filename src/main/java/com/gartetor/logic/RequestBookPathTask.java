/*
 * Resolves a book's download address in the background from the ssid given as the first parameter.
 * It loads assist info through the DAO, formats a detail URL from it and hands that to
 * JsonParser.getBookDetailUrl, which fills a list. The first entry's epub URL or download URL,
 * stripped of its protocol prefix, is passed through getDownloadUrl. The DAO must be set before
 * execution, and the result goes to the listener.
 */
package com.gartetor.logic;

import com.elnoren.core.util.StringUtil;
import com.gartetor.CommonWebInterfaces;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteBookDownloadAssistDao;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.BookDownloadAssistInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求电子图书下载url服务
 */
public class RequestBookPathTask extends MyAsyncTask<String, Void, String> {
	
	private SqliteBookDownloadAssistDao bookDownloadAssistDao;	
	private AsyncTaskListener taskListener;

	@Override
	protected String doInBackground(String... params) {
		String ssid = params[0];
		// Missing ssid or DAO yields null without touching the parser.
		if (ssid == null || ssid.equals("") || bookDownloadAssistDao == null) 
			return null;
		BookDownloadAssistInfo bookDownloadAssist = bookDownloadAssistDao.get(ssid);
		if (bookDownloadAssist == null)
			return null;
		
		String bookDetailUrlString = String.format(WebInterfaces.BOOK_DOWNLOAD_URL, 
				bookDownloadAssist.getDxNumber(), bookDownloadAssist.getD(), bookDownloadAssist.getUnitid());
		
		List<BookDetailUrlInfo> bookDetailList = new ArrayList<BookDetailUrlInfo>();
		// The returned string is used only when no detail entry was parsed.
		String str = JsonParser.getBookDetailUrl(bookDetailUrlString, bookDetailList);
		if (bookDetailList.size() > 0) {
			BookDetailUrlInfo bookDetail = bookDetailList.get(0);
			if (bookDetail != null) {
				String epuburl = bookDetail.getEpuburl();
				// A non-empty epub URL without the expected prefix returns null; the download URL
				// is tried only when the epub URL is empty.
				if (!StringUtil.isEmpty(epuburl)) {
					if (epuburl.startsWith(CommonWebInterfaces.PROTOCOL_BOOK_DOWNLOAD_URL)) {
						String url3 = epuburl.replace(CommonWebInterfaces.PROTOCOL_BOOK_DOWNLOAD_URL, ""); 
						return getDownloadUrl(url3);
					}
				} else {
					String downurl = bookDetail.getDownurl();
					if (!StringUtil.isEmpty(downurl) && downurl.startsWith(CommonWebInterfaces.PROTOCOL_BOOK_READ_URL)) {
						String url2 = downurl.replace(CommonWebInterfaces.PROTOCOL_BOOK_READ_URL, "");
						return getDownloadUrl(url2);	
					}
				}
			}
			
		} else if (str != null) {
			return str;
		}
		
		return null;
	}
	
	/**
	 * 生成下载地址
	 */
	protected String getDownloadUrl(String downUrl) {
		// The last "coverurl=" is used; 9 is its length. For "x?coverurl=a b" the prefix
		// "x?coverurl=" is kept and "a b" becomes "a+b" in GB2312 URL encoding.
		int index = downUrl.lastIndexOf("coverurl=");
        if (index != -1){
        	int length = downUrl.length();
        	String beforIndex = downUrl.substring(0, index+9);
        	String afterIndex = downUrl.substring(index + 9, length);
        	StringBuffer sBuffer1 = new StringBuffer(beforIndex);
        	String encodedCoverUrl = null;
			try {
				encodedCoverUrl = URLEncoder.encode(afterIndex, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return sBuffer1.append(encodedCoverUrl).toString();
        }
        else{
        	return downUrl;
        }		
	}
	
	public AsyncTaskListener getTaskListener() {
		return taskListener;
	}

	public void setTaskListener(AsyncTaskListener taskListener) {
		this.taskListener = taskListener;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (taskListener != null) {
			taskListener.onPostExecute(result);
		}
		// Cleared so the listener is notified once and not retained.
		taskListener = null;
	}

	public SqliteBookDownloadAssistDao getBookDownloadAssistDao() {
		return bookDownloadAssistDao;
	}

	public void setBookDownloadAssistDao(SqliteBookDownloadAssistDao bookDownloadAssistDao) {
		this.bookDownloadAssistDao = bookDownloadAssistDao;
	}
	
}
