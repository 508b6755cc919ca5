/*
 * Fetches XML from a server URL and reads counts or parsed results through XmlParserFactory. Each
 * method builds a fresh parser, calls getRequestFile and then getResponse, and reads parsed data
 * only when the response code is 0. Nonzero codes are logged by kind and returned as -1 or null,
 * so callers cannot tell which stage failed.
 */
package com.elnoren.video.database;

import android.util.Log;

import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.parser.XmlParserFactory;

import java.util.ArrayList;

public class SearchData {
	private final static String TAG = "SearchData";

	public int getTopSeriesCount(String url) {
		int count = 0;
		XmlParserFactory xmlParserCateAll = new XmlParserFactory();
		xmlParserCateAll.getRequestFile(url);
		int ires = xmlParserCateAll.getResponse();
		if(ires!=0){
			if(ires==-1){
				// 初始化失败！
				Log.d(TAG, "初始化失败！-get-CategoryData");
			}
			else if(ires==1){
				// 下载失败！
				Log.d(TAG,"下载失败！-get-CategoryData");
			}
			else if(ires ==2){
				// 数据长度为0
				Log.d(TAG,"数据长度为0-get-CategoryData");
			}else{
				// 解析失败！
				Log.d(TAG,"解析失败！-get-CategoryData");
			}
			return -1;
		}
		ArrayList<VideoSeriesInfo> list = xmlParserCateAll
				.getTopSeriesInfoListPull();
		count = list.size();
		return count;
	}

	/**
	 * Synchronized, so concurrent count requests on one SearchData instance run one at a time.
	 */
	public synchronized int getVideoTotalNum(String searchStr) {
		int count = -1;
		// The URL needs an existing query string, e.g. "...?q=a" becomes "...?q=a&getcount=1".
		String countUrl = searchStr + "&getcount=1";
		try {
			XmlParserFactory xmlParser = new XmlParserFactory();
			xmlParser.getRequestFile(countUrl);
			int ires = xmlParser.getResponse();
			if(ires!=0){
				if(ires==-1){
					// 初始化失败！
					Log.d(TAG,"初始化失败！- get-DataCountOfServer");
				}
				else if(ires==1){
					// 下载失败！
					Log.d(TAG,"下载失败！- get-DataCountOfServer");
				}
				else if(ires ==2){
					// 数据长度为0
					Log.d(TAG,"数据长度为0 - get-DataCountOfServer");
				}else{
					// 解析失败！
					Log.d(TAG,"解析失败！- get-DataCountOfServer");
				}
				return -1;
			}
			count = xmlParser.getResultCountPull();
		} catch (Exception e) {
			// Any exception leaves count at its initial -1, the same value as a failed response.
			e.printStackTrace();
		}
		return count;
	}

	public XmlParserFactory instanceXmlParserFactory(String searchStr) {
		XmlParserFactory xmlParser = new XmlParserFactory();
		xmlParser.getRequestFile(searchStr);
		int ires = xmlParser.getResponse();
		if(ires!=0){
			if(ires==-1){
				// 初始化失败！
				Log.d(TAG,"初始化失败！- get-DataCountOfServer");
			}
			else if(ires==1){
				// 下载失败！
				Log.d(TAG,"下载失败！- get-DataCountOfServer");
			}
			else if(ires ==2){
				// 数据长度为0
				Log.d(TAG,"数据长度为0 - get-DataCountOfServer");
			}else{
				// 解析失败！
				Log.d(TAG,"解析失败！- get-DataCountOfServer");
			}
			return null;
		}
		// The caller reads results from this parser; nothing is pulled here.
		return xmlParser;
	}

}
