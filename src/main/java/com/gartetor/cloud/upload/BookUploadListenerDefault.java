/*
 * Receives the lifecycle callbacks of one upload and copies its state into SqliteUploadDao, using
 * completed 0 on start or pending, 2 on cancel or error and 1 on completion. On completion it also
 * sets the upload time and broadcasts the record under the action UploadBroadcastAction with the
 * extra "uploadFile". The cover, length and progress callbacks do nothing.
 */
package com.gartetor.cloud.upload;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.download.DownloadListener;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.util.ConstantModule;
import com.gartetor.cloud.dao.SqliteUploadDao;

public final class BookUploadListenerDefault implements DownloadListener
{
	private Context context;
	private UploadFileInfo book;
	private SqliteUploadDao uploadDao;
	private String TAG = BookUploadListenerDefault.class.getName();
	/**
	 * Receivers must register for this action string, built from the package name, to hear about
	 * finished uploads.
	 */
	public static String UploadBroadcastAction = ConstantModule.packageName + ".uploadSuccess";

	public BookUploadListenerDefault(Context context, UploadFileInfo book, SqliteUploadDao uploadDao)
	{
		this.context = context;

		this.book = book;
		this.uploadDao = uploadDao;
	}

	@Override
	public void onStart(String id)
	{
		Log.i(TAG, "onStart" + id);
		if (uploadDao != null)
		{ // 更新数据库数据
			// A record not yet stored is inserted whole; an existing one only has its completed
			// flag reset to 0, looked up by the callback id.
			if (!uploadDao.exist(book.getUpid()))
				uploadDao.insert(book);
			else
			{
				uploadDao.updateComplete(id, 0);
			}
		}

	}

	@Override
	public void onCoverFinished()
	{

	}

	@Override
	public boolean onTotalLength(String id, Context context, long existLength, long totalLength)
	{
		// Returns false whatever lengths are passed.
		return false;
	}

	@Override
	public void onCancel(String id)
	{
		// State 2 is set on the in-memory record as well as in the database, so a later broadcast
		// of this object carries it.
		book.setCompleted(2);
		if (uploadDao != null)
		{ // 更新数据库数据
			uploadDao.updateComplete(id, 2);
		}
	}

	@Override
	public void onProgress(String id, long existLength, long totalLength, long speed)
	{

	}

	@Override
	public void onCompleted(String id)
	{
		Log.i(TAG, id + "onCompleted");
		// Callbacks for other ids are ignored, so only this listener's own upload is marked done
		// and broadcast.
		if (book != null && TextUtils.equals(book.getUpid(), id))
		{
			book.setCompleted(1);
			book.setUploadTime(System.currentTimeMillis());
			if (uploadDao != null) // 更新数据库数据
			{// TODO:
				// 数据库异常状态处理
				uploadDao.update(book);
			}

			Intent intent = new Intent(UploadBroadcastAction);
			intent.putExtra("uploadFile", book);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onError(String id, Throwable throwable)
	{
		Log.i(TAG, id + "onError");
		// An error is recorded the same way as a cancel, with state 2.
		onCancel(id);
	}

	@Override
	public void onPending(String id)
	{
		// A pending upload is handled exactly as a start.
		onStart(id);
	}

	@Override
	public int hashCode()
	{
		// The hash follows the wrapped upload record.
		return book.hashCode();
	}

}
