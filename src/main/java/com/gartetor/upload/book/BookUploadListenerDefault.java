/*
 * Keeps an upload's record in SqliteUploadingDao while the task is live, and deletes it on cancel,
 * completion or error. BookUploadProvider.addTask attaches one of these to each task. On
 * completion or error of the bound upload it shows a toast chosen by file type. On completion it
 * also broadcasts UploadBroadcastAction with the UploadFileInfo as the "uploadFile" extra.
 */
package com.gartetor.upload.book;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.download.DownloadListener;
import com.elnoren.upload.dao.SqliteUploadingDao;
import com.elnoren.upload.entity.UploadFileInfo;

public final class BookUploadListenerDefault implements DownloadListener {
	public static String UploadBroadcastAction = "com.belvoro.uploadSuccess";
	private String TAG = BookUploadListenerDefault.class.getName();
	private Context context;
	private UploadFileInfo book;
	private SqliteUploadingDao uploadingDao;
	
	public BookUploadListenerDefault(Context context,UploadFileInfo book,SqliteUploadingDao uploadingDao){
		this.context = context;
		this.book=book;
		this.uploadingDao=uploadingDao;
	}
	
	/**
	 * Inserts only if the book's upid is not already stored, so repeated start or pending calls do
	 * not duplicate the record.
	 */
	@Override
	public void onStart(String id) {
		Log.i(TAG,"onStart"+id);
		if(!uploadingDao.exist(book.getUpid())){
			uploadingDao.insert(book);
		}
	}

	@Override
	public void onCancel(String id) {
		Log.i(TAG,"onCancel"+id);
		uploadingDao.delete(id);
	}

	@Override
	public void  onProgress(String id, long existLength, long totalLength,long speed) {
	
	}

	/**
	 * The toast and broadcast happen only when id matches the bound book, but the record for id is
	 * deleted in every case. File types other than book or audio get no toast but still get the
	 * broadcast.
	 */
	@Override
	public void onCompleted(String id) {
		Log.i(TAG,id+"onCompleted");
		if(book!=null && id.equals(book.getUpid())){
			if(book.getFileType()==UploadFileInfo.bookType){
			    Toast.makeText(context, "恭喜,图书上传成功了!", Toast.LENGTH_SHORT).show();
			}else if(book.getFileType()==UploadFileInfo.audioType){
				Toast.makeText(context, "恭喜,有声读物上传成功了!", Toast.LENGTH_SHORT).show();
				
			}
			 Intent intent = new Intent(BookUploadListenerDefault.UploadBroadcastAction);
			 intent.putExtra("uploadFile",book);
		     context.sendBroadcast(intent);
		}
		uploadingDao.delete(id);
	
	}

	@Override
	public void onCoverFinished() {
		
		
	}

	/**
	 * Ends through onCancel, which deletes the stored record for id.
	 */
	@Override
	public void onError(String id, Throwable error) {
		Log.i(TAG,id+"onError");
		if(book!=null && id.equals(book.getUpid())){
			if(book.getFileType()==UploadFileInfo.bookType){
			    Toast.makeText(context, "图书上传出错!", Toast.LENGTH_SHORT).show();
			}else if(book.getFileType()==UploadFileInfo.audioType){
				Toast.makeText(context, "有声读物上传出错!", Toast.LENGTH_SHORT).show();
				
			}
		}
		this.onCancel(id);
	}

	@Override
	public boolean onTotalLength(String id, Context context, long existLength,
			long totalLength) {
		return false;
	}

	/**
	 * A pending task is persisted the same way as a started one.
	 */
	@Override
	public void onPending(String path) {
		onStart(path);
	}
	
	/**
	 * Hashes by the bound book, so book must be non-null here.
	 */
	@Override
	public int hashCode() {
		return book.hashCode();
	}

}
