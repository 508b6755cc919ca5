/*
 * Drives the online bookstore screen. On first creation it adds the recommended and hot fragments,
 * then builds a row of libraries from SqliteLibraryDao. Picking a library with a non-negative type
 * loads its categories with EpubLibCategoryLoadTask, and a negative type opens AddVideoActivity
 * instead. The add-library dialog runs CheckOpdslibTask, saves a library that checks out, and
 * rebuilds the row. The wait spinner is hidden only once both fragments have reported loading and
 * no check task is running. onDestroy cancels unfinished tasks before closing the DAO.
 */
package com.belvoro.zhangshangyutu.bookstore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.bookstore.dao.SqliteLibraryDao;
import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.bookstore.document.HotBookInfo;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.document.SeriesBookInfo;
import com.gartetor.bookstore.logic.CheckOpdslibTask;
import com.gartetor.bookstore.logic.EpubLibCategoryLoadTask;
import com.gartetor.bookstore.ui.HotBookFragment;
import com.gartetor.bookstore.ui.RecommentBookFragment;
import com.gartetor.bookstore.util.IReaderEx;
import com.gartetor.bookstore.util.OpdsLibrariesManager;
import com.gartetor.document.RssCataInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.ToastManager;
import com.belvoro.zhangshangyutu.AddVideoActivity;
import com.belvoro.zhangshangyutu.R;

import java.util.List;

/**
 * 在线书城：推荐、热门图书，书库及其分类(点分类进分类图书列表)，外部OPDS书源
 */
public class BookStoreActivity extends DefaultFragmentActivity implements View.OnClickListener,
		HotBookFragment.HotBookListener, RecommentBookFragment.OnRecomentListener {

	private View pbWait;
	private LinearLayout llLibs;
	private LinearLayout llCategories;

	/**
	 * Opened in onCreate and closed in onDestroy. Every library list and insert goes through it.
	 */
	private SqliteLibraryDao libraryDao;
	/**
	 * Kept in the same order as the child views of llLibs, which openLibrary relies on to mark the
	 * selected row.
	 */
	private List<OpdsLibraryInfo> libraries;
	/**
	 * Library whose categories are shown. It stays null until one opens, and search does nothing
	 * while it is null.
	 */
	private OpdsLibraryInfo curLib;
	/**
	 * At most one category load should deliver rows. Starting a new one cancels an unfinished
	 * previous one.
	 */
	private EpubLibCategoryLoadTask categoryTask;
	/**
	 * Only one library check runs at a time. checkLibrary drops requests while this one is
	 * unfinished.
	 */
	private CheckOpdslibTask checkTask;
	/**
	 * This flag and recommentLoaded are each set once by a fragment callback and never reset. Both
	 * must be true for hideWait to act.
	 */
	private boolean hotLoaded;
	private boolean recommentLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_book_store);
		((TextView) findViewById(R.id.store_tvTitle)).setText(R.string.store_title);
		findViewById(R.id.store_btnBack).setOnClickListener(this);
		findViewById(R.id.store_btnSearch).setOnClickListener(this);
		findViewById(R.id.store_btnAddLib).setOnClickListener(this);
		pbWait = findViewById(R.id.store_pbWait);
		llLibs = (LinearLayout) findViewById(R.id.store_llLibs);
		llCategories = (LinearLayout) findViewById(R.id.store_llCategories);

		// On recreation the fragment manager restores the existing fragments, so adding them again
		// would duplicate them.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.store_flRecomment, RecommentBookFragment.newInstance())
					.add(R.id.store_flHot, HotBookFragment.newInstance()).commit();
		}

		libraryDao = new SqliteLibraryDao(this);
		// Runs before showLibraries, so the first getAll sees whatever this initialisation stores.
		OpdsLibrariesManager.initOpdsLibraryData(this, libraryDao);
		showLibraries();
	}

	/**
	 * 列出书库：书城自己的书库列出分类，其他(OPDS书源)打开书源目录
	 */
	private void showLibraries() {
		// Reloaded on every call, so a newly added library appears after checkLibrary calls this
		// again.
		libraries = libraryDao.getAll();
		llLibs.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (final OpdsLibraryInfo lib : libraries) {
			TextView tvLib = (TextView) inflater.inflate(R.layout.store_library_item, llLibs, false);
			tvLib.setText(lib.getTitle());
			tvLib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openLibrary(lib);
				}
			});
			llLibs.addView(tvLib);
		}
		// Auto-opens the first library whose type is positive, but only when none is open yet.
		// Rebuilding the row after an add therefore keeps the current selection and its
		// categories.
		if (curLib == null) {
			for (OpdsLibraryInfo lib : libraries) {
				if (OpdsLibrariesManager.getLibType(lib) > 0) {
					openLibrary(lib);
					break;
				}
			}
		}
	}

	private void openLibrary(OpdsLibraryInfo lib) {
		// Negative types open in AddVideoActivity with the library as the extra "lib". The current
		// library and the category list stay unchanged.
		if (OpdsLibrariesManager.getLibType(lib) < 0) {
			Intent intent = new Intent(this, AddVideoActivity.class);
			intent.putExtra("lib", lib);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			return;
		}
		curLib = lib;
		// Child i was inflated for libraries.get(i) in showLibraries, so comparing references
		// marks exactly the tapped row.
		for (int i = 0; i < llLibs.getChildCount(); i++) {
			llLibs.getChildAt(i).setSelected(libraries.get(i) == lib);
		}
		loadCategories(lib);
	}

	private void loadCategories(final OpdsLibraryInfo lib) {
		// Cancels an unfinished earlier load so its rows do not mix with the new library's rows.
		if (categoryTask != null && !categoryTask.isFinished()) {
			categoryTask.cancel(true);
		}
		// Captured once, so every category view built by this load opens the detail list with this
		// library's type.
		final int bookType = OpdsLibrariesManager.getLibType(lib);
		final LayoutInflater inflater = LayoutInflater.from(this);
		categoryTask = new EpubLibCategoryLoadTask(new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				// Clears the previous library's categories before the first new row arrives.
				llCategories.removeAllViews();
			}

			@Override
			public void onUpdateProgress(Object result) {
				// Each progress update carries one RssCataInfo and appends one category view, so
				// rows show as they load.
				final RssCataInfo cata = (RssCataInfo) result;
				TextView tvCata = (TextView) inflater.inflate(R.layout.store_category_item, llCategories, false);
				tvCata.setText(cata.getCataName());
				tvCata.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BookStoreActivity.this, BookCateDetailInfoActivity.class);
						intent.putExtra("cataName", cata.getCataName());
						intent.putExtra("bookType", bookType);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
					}
				});
				llCategories.addView(tvCata);
			}

			@Override
			public void onPostExecute(Object result) {
				// The result is expected to be an Integer count of categories. Null or 0 shows the
				// no-category toast.
				if (result == null || ((Integer) result) == 0) {
					ToastManager.showTextToast(BookStoreActivity.this, R.string.store_no_category);
				}
			}
		});
		categoryTask.execute(lib.getMainUrl());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.store_btnBack) {
			finish();
		} else if (id == R.id.store_btnSearch) {
			// Search is ignored until a library is open. The -1 passed on means no result is
			// requested back.
			if (curLib != null) {
				Intent intent = new Intent();
				intent.putExtra("lib", curLib);
				BookShelfManager.getInstance().searchBook(this, intent, -1);
			}
		} else if (id == R.id.store_btnAddLib) {
			showAddLibraryDialog();
		}
	}

	/**
	 * 添加外部OPDS书源：地址能读出书目才加入书库
	 */
	private void showAddLibraryDialog() {
		View root = LayoutInflater.from(this).inflate(R.layout.store_add_library, null);
		final EditText etUrl = (EditText) root.findViewById(R.id.store_etLibUrl);
		CustomerDialog dialog = new CustomerDialog(this);
		dialog.addContentView(root);
		dialog.setDialogTitle(R.string.store_add_library).setPositiveButton(R.string.store_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						String url = etUrl.getText().toString().trim();
						// A blank address is dropped silently, and the dialog gives no feedback.
						if (url.length() > 0) {
							checkLibrary(url);
						}
					}
				}).setNegativeButton(R.string.store_cancel, null);
		dialog.show();
	}

	private void checkLibrary(String url) {
		// A second address entered while a check is running is discarded, not queued.
		if (checkTask != null && !checkTask.isFinished()) {
			return;
		}
		pbWait.setVisibility(View.VISIBLE);
		// The reader is shared with the task. After a successful check, its title becomes the
		// library's name.
		final IReaderEx reader = new IReaderEx();
		checkTask = new CheckOpdslibTask(this);
		checkTask.setIReader(reader);
		checkTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				pbWait.setVisibility(View.GONE);
				OpdsLibraryInfo lib = (OpdsLibraryInfo) result;
				// A null result means the address did not yield a usable catalogue, so nothing is
				// stored.
				if (lib == null) {
					ToastManager.showTextToast(BookStoreActivity.this, R.string.store_check_library_failed);
				} else {
					// 书源的名称取自其目录的标题
					lib.setTitle(reader.getTitle());
					// The library is saved first, then the row is rebuilt from the DAO so the new
					// library shows. curLib is kept.
					libraryDao.insertOrUpdate(lib);
					showLibraries();
					ToastManager.showTextToast(BookStoreActivity.this, R.string.store_library_added);
				}
			}
		});
		checkTask.execute(url);
	}

	@Override
	public void goDetail(BaseBookInfo bookInfo) {
		Intent intent = new Intent(this, OpdsBookDetailActivity.class);
		intent.putExtra("bookInfo", bookInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onOpenMore(HotBookInfo hotBookInfo) {
		Intent intent = new Intent(this, SearchOpdsResultActivity.class);
		intent.putExtra("title", hotBookInfo.name);
		// Hot "more" lists reuse the search result screen, keyed by the category id and the
		// hot-more path.
		intent.putExtra("seriesId", hotBookInfo.cataId);
		intent.putExtra("searchPath", BookWebInterfaces.BOOK_STORE_HOT_MORE);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void OnCoverItemClick(BaseBookInfo baseBookInfo) {
		// Assumes the recommended fragment only passes SeriesBookInfo here, because the cast fails
		// for any other type.
		SeriesBookInfo series = (SeriesBookInfo) baseBookInfo;
		Intent intent = new Intent(this, SearchOpdsResultActivity.class);
		intent.putExtra("title", series.getTitle());
		intent.putExtra("seriesId", series.id);
		intent.putExtra("searchPath", BookWebInterfaces.SERIES_BOOK_URL);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onHotBookFinishLoad() {
		hotLoaded = true;
		hideWait();
	}

	@Override
	public void OnLoadOver() {
		recommentLoaded = true;
		hideWait();
	}

	private void hideWait() {
		// For example, with the hot list loaded but the recommended list still pending, the
		// spinner stays visible. It also stays while a library check runs, whose own callback
		// hides it.
		if (hotLoaded && recommentLoaded && (checkTask == null || checkTask.isFinished())) {
			pbWait.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Tasks are cancelled before the DAO is closed, because the check task's completion writes
		// through libraryDao.
		if (categoryTask != null && !categoryTask.isFinished()) {
			categoryTask.cancel(true);
		}
		if (checkTask != null && !checkTask.isFinished()) {
			checkTask.cancel(true);
		}
		libraryDao.close();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Adds the exit animation to every finish, including the back button handled in onClick.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
