/*
 * Loads the hot book groups from BookWebInterfaces.BOOK_STORE_HOT through JsonParser and streams
 * them to an optional AsyncTaskListener. The listener hears onPreExecute first, then one
 * onUpdateProgress per group, then onPostExecute with the parser's success flag.
 */
package com.gartetor.bookstore.logic;

import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.bookstore.document.HotBookInfo;
import com.gartetor.bookstore.util.JsonParser;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class BookStoreHotBookLodaTask extends MyAsyncTask<Void, HotBookInfo, Boolean> {

	private AsyncTaskListener asyncTaskListener;

	public BookStoreHotBookLodaTask(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected void onPreExecute() {
		if(asyncTaskListener != null){
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		List<HotBookInfo> hotBookInfos = new ArrayList<HotBookInfo>();
		// The parser fills hotBookInfos and reports success; groups it added before failing are
		// never published, since publishing needs both success and a non-empty list.
		boolean result = JsonParser.getHotBookStoreBooks(BookWebInterfaces.BOOK_STORE_HOT, hotBookInfos);
		if (result && hotBookInfos.size() > 0) {
			for (HotBookInfo hotBookInfo : hotBookInfos) {
				publishProgress(hotBookInfo);
			}
		}
		
		return result;
	}

	@Override
	protected void onProgressUpdate(HotBookInfo... values) {
		// Progress arriving after cancellation is dropped, and only the first value is read
		// because each publishProgress call passes a single group.
		if(!isCancelled() && asyncTaskListener != null){
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if(asyncTaskListener != null){
			asyncTaskListener.onPostExecute(result);
		}
	}
	
	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
