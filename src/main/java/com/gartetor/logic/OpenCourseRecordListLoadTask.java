/*
 * Either deletes one play record or reads a page of records from the local video-record database,
 * depending on whether an id is passed to execute. A read fetches 10 records at the page index set
 * by setCurrentPage and publishes each one. Both paths return a new, unfilled PageInfo.
 */
package com.gartetor.logic;

import android.content.Context;

import com.elnoren.video.database.SqliteVideoRecordDao;
import com.elnoren.video.document.PageInfo;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.util.List;

public class OpenCourseRecordListLoadTask extends MyAsyncTask<String, VideoPlayRecordInfo, PageInfo> {

	private AsyncTaskListener asyncTaskListener;
	private SqliteVideoRecordDao videoRecordDao;
	/**
	 * This page index is passed to getPlayRecord. It must be set before execute and defaults to 0.
	 */
	private int currentPage;
	
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	public OpenCourseRecordListLoadTask(Context context) {
		videoRecordDao = SqliteVideoRecordDao.getInstance(context);
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null)
			asyncTaskListener.onPreExecute();
	}

	@Override
	protected PageInfo doInBackground(String... params) {

		// With an argument only the deletion happens and nothing is published. With no argument
		// the records are listed instead.
		if (params.length > 0) {
			videoRecordDao.deleteById(params[0]);
		} else {
			List<VideoPlayRecordInfo> recordInfos = videoRecordDao
					.getPlayRecord(10, currentPage);

			for (VideoPlayRecordInfo recordInfo : recordInfos) {
				publishProgress(recordInfo);
			}
		}

		// The PageInfo is not filled from the database, so the listener gets the same empty shape
		// after a delete or a list.
		PageInfo pageInfo = new PageInfo();

		return pageInfo;
	}

	@Override
	protected void onProgressUpdate(VideoPlayRecordInfo... values) {
		if (isCancelled()) {
			return;
		}

		if (asyncTaskListener != null)
			asyncTaskListener.onUpdateProgress(values[0]);
	}

	@Override
	protected void onPostExecute(PageInfo result) {
		super.onPostExecute(result);

		if (asyncTaskListener != null)
			asyncTaskListener.onPostExecute(result);
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

}
