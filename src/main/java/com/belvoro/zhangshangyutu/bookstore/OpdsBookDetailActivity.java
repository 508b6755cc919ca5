/*
 * Shows one bookstore book passed as the extra "bookInfo" and lets the user add it to the
 * bookshelf. A shelf id comes from the book's dxid, or else from a hash of its path.
 * showDownloadState derives the button and spinner from that id, the shelf DAO and the book's
 * state flag. A download first resolves a download address with OpdsBookDownloadUrlTask, then
 * builds a Book and queues it on BookDownloadProvider. DetailDownloadListener copies the cached
 * cover onto the shelf, marks completion and broadcasts it. The cover is cached on disk under a
 * hash of its URL and reused when present.
 */
package com.belvoro.zhangshangyutu.bookstore;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.FileManager;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.util.Md5Util;
import com.elnoren.util.UtilBookFileCover;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.logic.OpdsBookDownloadUrlTask;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.google.inject.Inject;
import com.belvoro.zhangshangyutu.R;
import com.belvoro.zhangshangyutu.YuTuMainActivity;

import java.io.File;

/**
 * 书城图书详情(书城列表、分享链接、消息打开)：封面、书名、作者、出版、简介，加入书架(下载)
 */
public class OpdsBookDetailActivity extends DefaultFragmentActivity implements View.OnClickListener {

	/**
	 * Supplies the "classify" value copied into each new Book.
	 */
	@Inject
	private SharedPreferences preferences;
	/**
	 * Answers whether a book id is already on the shelf, and is passed to the download provider to
	 * record the new book.
	 */
	@Inject
	private IShelfDao shelfDao;

	private ImageView ivCover;
	private Button btnDownload;
	private View pbWait;

	/**
	 * State 1 means the download address lookup is running. It is set and cleared by download().
	 */
	private BookInfo bookInfo;
	private BookDownloadProvider bookDownloadProvider;
	/**
	 * Kept so onDestroy can cancel a lookup still in flight.
	 */
	private OpdsBookDownloadUrlTask urlTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_book_detail);
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		// Without the extra there is nothing to show. The return stops onCreate before any view or
		// provider is touched.
		if (bookInfo == null) {
			finish();
			return;
		}
		findViewById(R.id.store_btnBack).setOnClickListener(this);
		((TextView) findViewById(R.id.store_tvTitle)).setText(R.string.store_book_detail);
		ivCover = (ImageView) findViewById(R.id.store_ivCover);
		btnDownload = (Button) findViewById(R.id.store_btnDownload);
		pbWait = findViewById(R.id.store_pbDownload);
		btnDownload.setOnClickListener(this);

		((TextView) findViewById(R.id.store_tvBookTitle)).setText(bookInfo.getTitle());
		setText(R.id.store_tvAuthor, R.string.store_author, bookInfo.getAuthor());
		setText(R.id.store_tvIssued, R.string.store_issued, bookInfo.getIssued());
		setText(R.id.store_tvCategory, R.string.store_category, bookInfo.getCategory());
		((TextView) findViewById(R.id.store_tvSummary)).setText(StringUtil.isEmpty(bookInfo.getSummary()) ? ""
				: bookInfo.getSummary());
		// When a book has no ssnum, a hash of its path fills it in, so getBookId still has an id.
		// OpdsSiteBrowser derives entry ids with the same function.
		if (StringUtil.isEmpty(bookInfo.getSsnum()) && !StringUtil.isEmpty(bookInfo.getBookPath())) {
			bookInfo.setSsnum(String.valueOf(Md5Util.buildSsidByUrl(bookInfo.getBookPath())));
		}
		showCover();
		showDownloadState();

		// Created after the first showDownloadState, which does not use it. It may be null in
		// onDestroy if onCreate returned early.
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(this);
	}

	/**
	 * Hides the row when the value is empty. Otherwise the value is the format argument of the
	 * label string.
	 */
	private void setText(int viewId, int labelId, String value) {
		TextView tv = (TextView) findViewById(viewId);
		if (StringUtil.isEmpty(value)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(getString(labelId, value));
		}
	}

	/**
	 * Looks for a cached file named after a hash of the cover URL and shows it synchronously. On a
	 * miss it downloads the image, shows it and writes the PNG to that path.
	 */
	private void showCover() {
		final String coverUrl = bookInfo.getBookCover();
		if (StringUtil.isEmpty(coverUrl)) {
			return;
		}
		final String path = ResourcePathGenerator.getLocalOpdsCoverPath(String.valueOf(Md5Util.buildSsidByUrl(coverUrl)));
		Bitmap bitmap = path == null ? null : SSImageLoader.getInstance().loadLocalImageSync(path);
		if (bitmap != null) {
			ivCover.setImageBitmap(bitmap);
		} else {
			SSImageLoader.getInstance().loadImage(coverUrl, new SimpleOnLoadingListener() {
				@Override
				public void onComplete(String imageUri, View view, Bitmap loadedImage) {
					// Skips the result when the screen is closing, so neither the view nor the
					// cache file is touched.
					if (loadedImage != null && !isFinishing()) {
						ivCover.setImageBitmap(loadedImage);
						// A null path still displays the image but does not cache it.
						if (path != null) {
							Utils.savePNG(loadedImage, path);
						}
					}
				}
			});
		}
	}

	/** 书架上的编号：有dxid用dxid，否则用下载地址算出的编号 */
	private String getBookId() {
		// An empty dxid falls back to ssnum, which onCreate may have derived from the path. Both
		// empty gives an empty id.
		return StringUtil.isEmpty(bookInfo.getDxid()) ? bookInfo.getSsnum() : bookInfo.getDxid();
	}

	private void showDownloadState() {
		String id = getBookId();
		// The spinner shows only while the lookup runs (state 1).
		pbWait.setVisibility(bookInfo.getState() == 1 ? View.VISIBLE : View.GONE);
		// Without an id nothing can be queued, so the button is just disabled and keeps its text.
		if (StringUtil.isEmpty(id)) {
			btnDownload.setEnabled(false);
		} else if (shelfDao.isExist(id)) {
			btnDownload.setEnabled(false);
			btnDownload.setText(R.string.store_on_bookshelf);
		} else {
			// Disabled while a lookup runs, so a second tap cannot start a parallel lookup.
			btnDownload.setEnabled(bookInfo.getState() != 1);
			btnDownload.setText(R.string.store_add_to_bookshelf);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.store_btnBack) {
			finish();
		} else if (id == R.id.store_btnDownload) {
			download();
		}
	}

	private void download() {
		if (!NetUtil.checkNetwork(this)) {
			ToastManager.showNoNetWorkMessage(this);
			return;
		}
		// The same id names the lookup task, becomes the Book's ssid and is what the download
		// listener receives.
		final String taskId = getBookId();
		urlTask = new OpdsBookDownloadUrlTask(taskId, new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				// Marks the lookup as running, which shows the spinner and disables the button.
				bookInfo.setState(1);
				showDownloadState();
			}

			@Override
			public void onPostExecute(Object result) {
				// Cleared before branching, so the showDownloadState call at the end re-enables
				// the button on failure.
				bookInfo.setState(0);
				String downloadUrl = (String) result;
				if (downloadUrl == null) {
					ToastManager.showTextToast(OpdsBookDetailActivity.this, R.string.store_download_failed);
				} else {
					int index = downloadUrl.lastIndexOf('.');
					if (index > -1) {
						bookInfo.setBookType(Book.getBookType(downloadUrl.substring(index)));
					}
					Book book = new Book();
					book.setSsid(taskId);
					book.book_source = 2;
					book.title = bookInfo.getTitle();
					book.author = bookInfo.getAuthor();
					// The shelf entry records the book's own path here and in pdzUrl. The resolved
					// address only supplies the file type above.
					book.bookProtocol = bookInfo.getBookPath();
					book.bookType = bookInfo.getBookType();
					book.cover = bookInfo.getBookCover();
					// Null when no classify preference is stored.
					book.classify = preferences.getString("classify", null);
					book.pdzUrl = bookInfo.getBookPath();
					// Queued with its own listener, which copies the cover and handles completion.
					bookDownloadProvider.addTask(book, shelfDao, new DetailDownloadListener());
					StatWrapper.onDownloadBook(OpdsBookDetailActivity.this, NetUtil.encodeParams(book.toNameValuePairs()));
					showBookShelfDialog();
				}
				showDownloadState();
			}
		});
		urlTask.execute(bookInfo.getBookPath());
	}

	/**
	 * The positive button opens the main screen on its bookshelf tag and closes this page.
	 */
	private void showBookShelfDialog() {
		new CustomerDialog(this).setMessage(R.string.store_added_to_bookshelf)
				.setPositiveButton(R.string.store_goto_bookshelf, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(OpdsBookDetailActivity.this, YuTuMainActivity.class);
						intent.putExtra("tag", "bookshelf");
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
						finish();
					}
				}).setNegativeButton(R.string.store_i_know, null).show();
	}

	/**
	 * 开始下载时把书城封面复制成书架封面；下载完成通知书城列表
	 */
	private class DetailDownloadListener extends DownloadListenerImpl {

		@Override
		public void onStart(String id) {
			// The cover cached by showCover under the hash of its URL is copied to the shelf cover
			// file for this id. This happens only if the cached file exists and the target does
			// not, so a cover already on the shelf is never overwritten.
			String coverUrl = bookInfo.getBookCover();
			if (!StringUtil.isEmpty(coverUrl)) {
				File from = new File(ResourcePathGenerator.getLocalOpdsCoverPath(String.valueOf(Md5Util.buildSsidByUrl(coverUrl))));
				File to = UtilBookFileCover.getCoverFile(id);
				if (from.exists() && !to.exists()) {
					// Creates the target folder first, since the copy is given that folder as its
					// destination.
					to.getParentFile().mkdirs();
					FileManager.copyFile(from, to.getParentFile(), to.getName());
				}
			}
			showDownloadState();
		}

		@Override
		public void onPending(String id) {
			// A pending task gets the same cover copy and refresh as a started one.
			onStart(id);
		}

		@Override
		public void onCompleted(String id) {
			// Marks the shelf record complete before broadcasting, so a list that reacts to
			// BOOK_DOWNLOADED reads the finished state.
			shelfDao.updateCompletedFlag(id);
			showDownloadState();
			Intent intent = new Intent(BookListFragment.BOOK_DOWNLOADED);
			intent.putExtra("ssid", id);
			sendBroadcast(intent);
		}

		@Override
		public void onError(String id, Throwable error) {
			// An existing file counts as a finished download. Any other error is ignored here.
			if (error instanceof FileAlreadyExistException) {
				onCompleted(id);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels an unfinished address lookup so its callbacks do not run after the screen is
		// gone.
		if (urlTask != null && !urlTask.isFinished()) {
			urlTask.cancel(true);
		}
		// The null check covers the early return in onCreate, before the provider was created.
		if (bookDownloadProvider != null) {
			bookDownloadProvider.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Adds the exit animation to every finish, including the jump to the bookshelf.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
