/*
 * Requests one page of uploaded-book records from the URL in params[0] and streams each
 * UploadFileInfo to the listener. The page info returned by the parser is then passed to
 * onPostExecute. The listener is given in the constructor and can be replaced through the setter.
 */
package com.gartetor.logic;

import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.video.document.PageInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class UploadBookHistoryTask extends MyAsyncTask<String, UploadFileInfo, PageInfo>{

	private AsyncTaskListener asyncTaskListener;

	public UploadBookHistoryTask(AsyncTaskListener listener) {
		asyncTaskListener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		if(asyncTaskListener != null)
		{
			asyncTaskListener.onPreExecute();
		}
	}
	
	@Override
	protected PageInfo doInBackground(String... params) {
		List<UploadFileInfo> bookInfoList = new ArrayList<UploadFileInfo>();
		PageInfo pageInfo = JsonParser.getUploadBookList(params[0] , bookInfoList);
		
		// Both branches return the parser's page info. An empty list just publishes nothing.
		if(bookInfoList.size() > 0)
		{
			for(UploadFileInfo bookInfo : bookInfoList)
			{
				publishProgress(bookInfo);
			}
			return pageInfo;
		}
		else
		{
			return pageInfo;
		}
	}
	
	@Override
	protected void onProgressUpdate(UploadFileInfo... values){
		// Items arriving after cancellation are not passed to the listener.
		if(!this.isCancelled() && asyncTaskListener != null)
		{
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(PageInfo result) {
		if(asyncTaskListener != null)
		{
			asyncTaskListener.onPostExecute(result);
		}
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
