/*
 * Fetches the recommended books from BookWebInterfaces.BOOK_STORE_RECOMMENT as a single
 * HotBookInfo and hands it to the listener in onPostExecute. No progress is published while
 * loading.
 */
package com.gartetor.bookstore.logic;

import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.bookstore.document.HotBookInfo;
import com.gartetor.bookstore.util.JsonParser;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

public class ReconmmetBooksLoadTask extends MyAsyncTask<Void, Void, HotBookInfo> {

	private AsyncTaskListener asyncTaskListener;

	public ReconmmetBooksLoadTask(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected void onPreExecute() {
		if(asyncTaskListener != null){
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected HotBookInfo doInBackground(Void... params) {

		HotBookInfo hotBookInfo = new HotBookInfo();
		boolean result = JsonParser.getRecommentBooks(BookWebInterfaces.BOOK_STORE_RECOMMENT, hotBookInfo);
		// A failed parse turns the half-filled object into null, so the listener sees null on
		// failure and a filled HotBookInfo only on success.
		if (!result) {
			hotBookInfo = null;
		}

		return hotBookInfo;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if(!isCancelled() && asyncTaskListener != null){
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(HotBookInfo result) {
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
