/*
 * Reacts to the download lifecycle of one book that belongs on the shelf. When the download starts
 * it adds the book to the shelf store, and when it finishes or is cancelled it records the
 * completed flag. After each event it refreshes one shared ongoing notification with a fixed id,
 * which shows how many tasks DownloadManager reports as downloading. A separate per-book
 * notification, keyed by the book's hash code, reports success or failure. Before a transfer,
 * onTotalLength may open a confirmation dialog and tells the caller whether it did.
 */
package com.elnoren.download.book;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elnoren.core.Res;
import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.DownloadTask;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.util.DownloadConfig;
import com.elnoren.http.util.NetUtil;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Util;
import com.gartetor.upload.book.AlertDialogActivity;

public final class BookDownloadListenerDefault extends DownloadListenerImpl {

	private Context context;
	private Book book;
	private IShelfDao shelfDao;
	/**
	 * Passed as the "activity" extra of the intents built by wrapIntent.
	 */
	private static final int ITEM_BOOKSHELF = 1;

	public BookDownloadListenerDefault(Context context, Book book,
			IShelfDao dao) {
		this.context = context;
		this.book = book;
		this.shelfDao = dao;
	}

	@Override
	public void onStart(String id) {
		// onPending also arrives here, so the book is inserted only when its ssid is not yet
		// stored, and a second start does not add it twice.
		if (!shelfDao.isExist(book.ssid)) {
			shelfDao.insert(book);
		}
		sendNotification();
		// Clears any earlier finished or failed notification for this book, which
		// sendFinishedNotification posts under the same id.
		cancelNotification(book.hashCode());
	}

	@Override
	public void onCancel(String id) {
		// The value 2 is written both to the store and to the in-memory book so the two agree.
		shelfDao.updateCompletedFlag(book.ssid, 2);
		book.completed = 2;
		sendNotification();
	}

	@Override
	public void onProgress(String id, long existLength, long totalLength,
			long size) {
	}

	@Override
	public void onCompleted(String id) {
		book.completed = 1;
		shelfDao.updateCompletedFlag(book.ssid);
		// The per-book success notification goes first, then the shared counter notification is
		// refreshed.
		sendFinishedNotification(book, false);
		sendNotification();
	}

	@Override
	public void onError(String id, Throwable e) {
		// 下载完成后有er回调，不符合回调规则，需特殊处理
		if (e instanceof FileAlreadyExistException) {
			onCompleted(id);
		} else {
			onCancel(id);
			sendFinishedNotification(book, true);
		}
	}

	@Override
	public void onPending(String id) {
		onStart(id);
	}

	@Override
	public int hashCode() {
		// Returns the book's hash code, which is also the id of this book's finished notification.
		return book.hashCode();
	}

	@Override
	public boolean onTotalLength(String id, Context context, long existLength,
			long totalLength) {
		boolean flag = false;
		String msg = "";
		// Setting 3 prompts on every network, and setting 1 prompts only when NetUtil reports a
		// mobile network. Any other setting never prompts, and the method returns false.
		if (DownloadConfig.confirmDownloadNetType == 3) {
			msg = "下载《%s》将耗费您%s流量，是否继续？";
			flag = true;
		} else if (NetUtil.isMobileNetwork(context)
				&& DownloadConfig.confirmDownloadNetType == 1) {
			msg = "您使用的是手机移动网络，下载《%s》将耗费您%s流量，是否继续？";
			flag = true;
		}
		if (flag) {
			// Only the bytes still to fetch are shown. For example, a total of 5242880 with
			// 1048576 already present gives formate(4194304) = "4.0M".
			String byte_ = formate(totalLength - existLength);
			msg = String.format(msg, book.title, byte_);
			Intent i = new Intent(context, AlertDialogActivity.class);
			// NEW_TASK is required when starting an activity from a context that may not be an
			// Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("id", id);
			i.putExtra("msg", msg);
			context.startActivity(i);
		}
		return flag;
	}

	@SuppressWarnings("unused")
	private void setTaskConfirmStatus(String id, int status) {
		DownloadTask task = DownloadManager.getDownloadTask(id);
		if (task != null) {
			task.setConfirmStatus(status);
		}
	}

	/**
	 * Gives a byte count with one truncated decimal in b, k or M. For example, 500 gives "500b",
	 * 1536 gives 1 and 512*10/1024 = 5, so "1.5k", and 3670016 gives "3.5M". Zero and negative
	 * sizes fall to the byte branch.
	 */
	public String formate(long size) {
		if (size / 1024 > 0) {
			if (size / 1024 / 1024 > 0) {
				return size / 1024 / 1024 + "." + size % (1024 * 1024) * 10
						/ (1024 * 1024) + "M";
			} else {
				return size / 1024 + "." + size % (1024) * 10 / 1024 + "k";
			}
		} else {
			return size + "b";
		}
	}

	/**
	 * One fixed id shared by every listener instance, so all book downloads update a single
	 * ongoing notification.
	 */
	private static final int BOOK_DOWNLOAD_NOTIFY_FLAG = -15;

	/**
	 * Synchronized, so callbacks on this instance rebuild the notification one at a time. The
	 * count comes from DownloadManager, not from this book.
	 */
	private synchronized void sendNotification() {
		int count = DownloadManager.getDownloadingTaskCount();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// When no task is downloading, the shared notification is removed instead.
		if (count > 0) {
			Notification not = new Notification(Res.getResourceId(context,
					"drawable", "book_dl_notify"), null, 0);
			not.flags |= Notification.FLAG_ONGOING_EVENT;
			String contentTitle = context.getString(Res.getResourceId(context,
					"string", "dl_notify_title"));
			String msg = context.getString(Res.getResourceId(context, "string",
					"dl_notify_msg"));
			String contentText = StringUtil.format(msg, count);

			Intent in = null;
			in = wrapIntent(context, ITEM_BOOKSHELF, null, false);
			// CLEAR_TOP together with SINGLE_TOP reuses a host activity already on top of the
			// stack rather than stacking a new one.
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// The number badge is shown only for two or more tasks, so a single task shows no
			// number.
			if (count < 2)
				count = 0;
			not.number = count;

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			not.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);
			nm.notify(BOOK_DOWNLOAD_NOTIFY_FLAG, not);
		} else {
			nm.cancel(BOOK_DOWNLOAD_NOTIFY_FLAG);
		}
	}

	private void sendFinishedNotification(Book book, boolean error) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Auto-cancel removes the notification when it is tapped.
		Notification not = new Notification();
		not.flags |= Notification.FLAG_AUTO_CANCEL;

		String contentTitle = null;
		contentTitle = context.getString(Res.getResourceId(context, "string",
				"dl_notify_title"));
		String contentText = null;
		Intent in = new Intent();
		if (error) {
			not.icon = Res.getResourceId(context, "drawable", "book_dl_error");
			not.when = 0;
			int resId = Res.getResourceId(context, "string", "dl_notify_error");
			contentText = StringUtil.format(context.getString(resId),
					book.title);
			in = wrapIntent(context, ITEM_BOOKSHELF, null, false);
		} else {
			not.icon = Res.getResourceId(context, "drawable",
					"book_dl_complete");
			int resId = Res.getResourceId(context, "string",
					"dl_notify_complete");
			contentText = StringUtil.format(context.getString(resId),
					book.title);
			// fromType is reset on this listener's Book instance before the open intent is built,
			// and the change stays on that instance.
			book.fromType = 0;
			in = Util.getOpenIntent(true, context, book);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, in,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		not.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Keyed by the book's hash code so each book has its own finished notification, which
		// onStart clears on the next download.
		nm.notify(book.hashCode(), not);
	}

	private static Intent wrapIntent(Context context, int activity,
			Intent activityIntent, boolean disableAnim) {
		Intent newIntent = new Intent();
		newIntent.putExtra("activity", activity);
		// activity_data is added only when an inner intent is supplied; both callers here pass
		// null.
		if (activityIntent != null)
			newIntent.putExtra("activity_data", activityIntent);
		newIntent.putExtra("disable_anim", disableAnim);
		newIntent.setAction(ConstantModule.HostActivityAction);
		return newIntent;
	}

	private void cancelNotification(int notifyId) {
		NotificationManager nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.cancel(notifyId);
	}
}
