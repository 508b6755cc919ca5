/*
 * Saves a web app into the local collections store on a background thread. doInBackground converts
 * the given WebAppInfo into an RssCollectionsInfo, stamps it with the logged-in username and
 * school id, and writes it through the DAO. A listener set before execution is told when the write
 * finishes, and onPostExecute then drops both the context and the listener.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

public class AddAppTask extends MyAsyncTask<WebAppInfo, Void, Void>{
	private Context context;
	private SqliteCollectionsDao collectionsDao;
	private AsyncTaskListener asyncTaskListener;
	
	public AddAppTask(Context context,
			SqliteCollectionsDao collectionsDao) {
		this.context = context;
		this.collectionsDao = collectionsDao;
	}

	@Override
	protected Void doInBackground(WebAppInfo... params) {
		// Only the first argument is used. A null app or a null DAO makes the task skip the write,
		// but it still finishes normally and notifies the listener.
		WebAppInfo newsDetailInfo = params[0];
		if(newsDetailInfo == null){
			
		}else{
			if(collectionsDao == null){
				
			}else{
				String username = SaveLoginInfo.getUsername(context);
				int schoolId = SaveLoginInfo.getSchoolId(context);
				RssCollectionsInfo collectionsInfo = ClassBridge.WebAppInfo2RssCollectionsInfoForPhone(newsDetailInfo);
				collectionsInfo.setOwner(username);
				collectionsInfo.setSchoolId(schoolId);
				collectionsDao.insertOrUpdate(collectionsInfo);
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(asyncTaskListener != null){
			asyncTaskListener.onPostExecute(result);
		}
		context = null;
		asyncTaskListener = null;
	}
	
	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
