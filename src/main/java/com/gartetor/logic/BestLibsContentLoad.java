/*
 * Fetches a ranking page on a background thread. The URL is passed to JsonParser, which fills a
 * list of entries and returns page info. Each entry is published as a progress update, so the
 * listener receives items one by one on the main thread, followed by the PageInfo in
 * onPostExecute.
 */
package com.gartetor.logic;

import com.elnoren.video.document.PageInfo;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BestLibsContentLoad extends MyAsyncTask<String, Map<String,BestLibsInfo>,PageInfo>{
	
	AsyncTaskListener asyncTaskListener = null;

	public BestLibsContentLoad(){}
	
	@Override
	protected void onPreExecute() {
		if(asyncTaskListener != null){
			asyncTaskListener.onPreExecute();
		}
	}
	
	@Override
	protected PageInfo doInBackground(String... params) {
		PageInfo pageInfo = null;
		List<Map<String,BestLibsInfo>> list = new ArrayList<Map<String,BestLibsInfo>>();
		String url = params[0];
		pageInfo = JsonParser.getBestLibsRankInfo(url,list);
		// When parsing yields no page info, no entries are published and the listener gets null.
		if(pageInfo == null){
			return null;
		}
		for(int i =0;i<list.size();i++){
			publishProgress(list.get(i));
		}
		return pageInfo;
	}
	
	@Override
	protected void onProgressUpdate(Map<String, BestLibsInfo>... values) {
		if(asyncTaskListener != null){
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}
	
	 @Override    
	 protected void onPostExecute(PageInfo pageInfo){ 
		 if(asyncTaskListener != null){
			 asyncTaskListener.onPostExecute(pageInfo);
		 }
		 asyncTaskListener = null;
	 }
	 
	 @Override
	 public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener){
			this.asyncTaskListener = asyncTaskListener;
	 }
}
