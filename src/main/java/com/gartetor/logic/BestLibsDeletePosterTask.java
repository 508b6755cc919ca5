/*
 * Sends a single request on a background thread by passing the URL to JsonParser.addToPraise. The
 * returned message string goes to the listener, which is notified beforehand in onPreExecute and
 * released after completion.
 */
package com.gartetor.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

public class BestLibsDeletePosterTask extends MyAsyncTask<String, Void, String>{

	
	AsyncTaskListener asyncTaskListener = null;

	public BestLibsDeletePosterTask(){}
	
	@Override
	protected void onPreExecute() {
		if(asyncTaskListener != null){
			asyncTaskListener.onPreExecute();
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		String msg = JsonParser.addToPraise(url);
		return msg;
	}
	
	 @Override    
	 protected void onPostExecute(String msg){ 
		 if(asyncTaskListener != null){
			 asyncTaskListener.onPostExecute(msg);
		 }
		 asyncTaskListener = null;
	 }
	 
	 @Override
	 public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener){
			this.asyncTaskListener = asyncTaskListener;
	 }
}
