/*
 * Runs one URL lookup through JsonParser.visitForResult and passes the integer result to an
 * optional listener.
 */
package com.gartetor.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

public class VisitNetForResultTask extends MyAsyncTask<String, Void, Integer>{
	
	private com.gartetor.task.AsyncTaskListener asyncTaskListener;
	
	public VisitNetForResultTask() {
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Only the first parameter is read; a null URL returns 0 without calling the parser.
		String url = params[0];
		if(url == null){
			return 0;
		}else{
			return JsonParser.visitForResult(url);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if ( null != asyncTaskListener ) {
			asyncTaskListener.onPostExecute(result);
		}
		// The listener is cleared after delivery, so it is not notified again unless set once
		// more.
		asyncTaskListener = null;
	}
	@Override
	public com.gartetor.task.AsyncTaskListener getAsyncTaskListener() {
		return asyncTaskListener;
	}
	@Override
	public void setAsyncTaskListener(com.gartetor.task.AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
	
	
	
}
