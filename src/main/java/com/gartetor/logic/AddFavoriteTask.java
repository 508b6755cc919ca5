/*
 * Adds or removes a news item in the favorites table on a background thread; the add flag given at
 * construction picks the direction. The news item is converted to an RssFavoriteInfo and then
 * either inserted or updated, or deleted by its news id. The DAO's boolean result is handed to the
 * listener.
 */
package com.gartetor.logic;

import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

public class AddFavoriteTask extends MyAsyncTask<RssNewsDetailInfo, Void, Boolean>{
	private SqliteFavoriteDao favoriteDao;
	private AsyncTaskListener asyncTaskListener;
	private boolean add = true;
	
	public AddFavoriteTask(SqliteFavoriteDao favoriteDao, boolean add) {
		this.favoriteDao = favoriteDao;
		this.add = add;
	}

	@Override
	protected Boolean doInBackground(RssNewsDetailInfo... params) {
		RssNewsDetailInfo newsDetailInfo = params[0];
		// A null item or a null DAO yields false, which the listener cannot tell apart from a
		// failed DAO call.
		if(newsDetailInfo == null){
			return false;
		}else{
			if(favoriteDao == null){
				return false;
			}else{
				RssFavoriteInfo favoriteInfo = ClassBridge.RssNewsDetailInfo2RssFavoriteInfo(newsDetailInfo);
				return add ? favoriteDao.insertOrUpdate(favoriteInfo) : favoriteDao.delete(favoriteInfo.getNewsId());
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(asyncTaskListener != null){
			asyncTaskListener.onPostExecute(result);
		}
		asyncTaskListener = null;
	}
	
	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
