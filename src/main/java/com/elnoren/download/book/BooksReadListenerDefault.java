/*
 * Listener for downloads meant for immediate reading rather than the shelf: it posts no
 * notifications and writes no shelf record. On completion it marks the book 1 and broadcasts it
 * under ReaderExAction. On cancel or a real error it marks the book 2 and deletes the task's row
 * from the downloading store. The confirmation prompt and size formatting work as in the shelf
 * listener.
 */
package com.elnoren.download.book;

import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.dao.SqliteDownloadingDao;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.util.DownloadConfig;
import com.elnoren.http.util.NetUtil;
import com.elnoren.util.ConstantModule;
import com.gartetor.upload.book.AlertDialogActivity;

public final class BooksReadListenerDefault extends DownloadListenerImpl {
	
	private Context context;
	private Book book;
	
	public BooksReadListenerDefault(Context context, Book book) {
		this.context = context;
		this.book = book;
	}

	@Override
	public void onStart(String id) {
	}

	@Override
	public void onCancel(String id) {
		book.completed = 2;
		// The downloading row is deleted by task id, using the application context.
		SqliteDownloadingDao.getInstance(context.getApplicationContext()).delete(id);
	}

	@Override
	public void onProgress(String id, long existLength, long totalLength,
			long size) {
	}

	@Override
	public void onCompleted(String id) {
		book.completed = 1;
		sendfinished(book);
	}
	
	private void sendfinished(Book book) {
		Intent intent = new Intent();
		intent.setAction(ConstantModule.ReaderExAction);
		// The whole Book goes in the "bookinfo" extra, so the receiver sees completed already set
		// to 1.
		intent.putExtra("bookinfo", book);
		context.sendBroadcast(intent);
	}

	@Override
	public void onError(String id, Throwable e) {
		// 下载完成后有er回调，不符合回调规则，需特殊处理
		if (e instanceof FileAlreadyExistException) {
			onCompleted(id);
		} else {
			onCancel(id);
		}
	}

	@Override
	public void onPending(String id) {
		// Pending is treated like a start, which does nothing here.
		onStart(id);
	}
	
	@Override
	public int hashCode() {
		return book.hashCode();
	}
	
	@Override
	public boolean onTotalLength(String id, Context context, long existLength,
			long totalLength) {
		boolean flag = false;
		String msg = "";
		// Prompts always for setting 3 and only on mobile for setting 1. Returns whether the
		// dialog was started.
		if (DownloadConfig.confirmDownloadNetType == 3) {
			msg = "下载《%s》将耗费您%s流量，是否继续？";
			flag = true;
		} else if (NetUtil.isMobileNetwork(context)
				&& DownloadConfig.confirmDownloadNetType == 1) {
			msg = "您使用的是手机移动网络，下载《%s》将耗费您%s流量，是否继续？";
			flag = true;
		}
		if (flag) {
			String byte_ = formate(totalLength - existLength);
			msg = String.format(msg, book.title, byte_);
			Intent i = new Intent(context, AlertDialogActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("id", id);
			i.putExtra("msg", msg);
			context.startActivity(i);
		}
		return flag;
	}
	
	/**
	 * For example, 2048 gives 2 and 0*10/1024 = 0, so "2.0k". Decimals are truncated, not rounded.
	 */
	public String formate(long size) {
		 if (size / 1024 > 0) {
             if (size / 1024 / 1024> 0) {
                     return size / 1024 / 1024 + "." + size % (1024 * 1024) * 10 / (1024 * 1024) + "M";
             } else {
                     return size / 1024 + "." + size % (1024) * 10 / 1024 + "k";
             }
     } else {
             return size + "b";
     }
	}
}
