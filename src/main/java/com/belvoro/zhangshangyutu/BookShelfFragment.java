/*
 * Shows the user's book shelf as a draggable grid, with a strip of recent books as its header, fed
 * by a content-provider cursor filtered by classify, and handles opening, deleting, reordering and
 * resuming downloads of books. BookView events arrive through the BookViewEventAdapter methods. A
 * resume either starts a download task directly or goes through ResumeAsynPathRequestHelper, whose
 * response is posted back to its own handler to start the task; expired paths are re-fetched
 * through PathExpiredHandler. onActivityCreated builds views, services and receivers, onResume
 * re-queries the cursor, onPause saves the classify and onDestroy releases them. A placeholder "+"
 * book keyed by SSId is kept in the book and shelf tables.
 */
package com.belvoro.zhangshangyutu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.BookAdapter;
import com.elnoren.bookshelf.BookOperation;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.bookshelf.BookView;
import com.elnoren.bookshelf.GridView;
import com.elnoren.bookshelf.RecentAdapter;
import com.elnoren.bookshelf.dao.RecentBookDao;
import com.elnoren.bookshelf.dao.ShlefProviderModel;
import com.elnoren.bookshelf.imports.AddBookPopupMenu;
import com.elnoren.bookshelf.util.StorageUtils;
import com.elnoren.bookshelf.util.UtilBookshelf;
import com.elnoren.bookshelf.view.RecentViewGroup;
import com.elnoren.core.DroidApplication;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IClassifyDao;
import com.elnoren.dao.IRecentBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.document.Classify;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.book.BookDownloadManager;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.book.old.DownloadIndex;
import com.elnoren.download.service.DownloadService;
import com.elnoren.download.util.MyIntents;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.pathserver.AsynPathRequest;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Util;
import com.elnoren.util.UtilBookFileCover;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.widget.LoadingDialog;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import roboguice.fragment.RoboFragment;

/**
 * Also acts as its own Provider of BookViewEventAdapter, so injected code asking for the adapter
 * receives this fragment through get().
 */
public class BookShelfFragment extends RoboFragment implements BookOperation.BookViewEventAdapter,
		Provider<BookOperation.BookViewEventAdapter>, View.OnClickListener {
	/**
	 * Log tag taken from BookShelf's simple name, not this class's, so log lines carry that name.
	 */
	private static final String TAG = BookShelf.class.getSimpleName();
	/**
	 * Request code used by onReadBook; onActivityResult refreshes the adapter when it comes back,
	 * whatever the result code.
	 */
	private static final int BOOK_OPEN_REQUEST_CODE = 0;
	/**
	 * Passed to checkLogin when a scanned code needs a login; on RESULT_OK the held isbn is loaded
	 * and cleared.
	 */
	public static final int LOGIN_REQUEST_CODE = 992;
	/**
	 * Scanner result code; the returned intent carries the code under the extra "CaptureIsbn".
	 */
	public static final int CAPTURE_REQUEST_CODE = 991;
	/**
	 * When this request returns result code 1, the shelf is re-queried and the "added to shelf"
	 * dialog is shown.
	 */
	public static final int CAPTURE_LOADING_CODE = 993;
	public static final int LOADING_FROM_WEIXIN = 1001;  //从微信发起的借阅 
	/**
	 * Values of bookStyle; getBooksView picks the list view only for STYLE_LIST and the grid for
	 * anything else.
	 */
	private static final int STYLE_SHELF = 0;
	private static final int STYLE_LIST = 1;
	/**
	 * Backing field for getInstance; once set, every later getInstance call returns this same
	 * object.
	 */
	protected static BookShelfFragment gzSubscriptionFragment;

	public static final int LOADING_BORROWING_INFORMATION = 500;
	/**
	 * Scanned codes containing this or GEDE are loaded at once in startISBNLoading, without the
	 * login check.
	 */
	public static final String touchMachine = "BORROWMACHINE:";// 从机器上借
	public static final String GEDE = "GEDE:";// 格德系统借
	/**
	 * ssid of the placeholder "+" book inserted by initAddBtn; the delete handler stops when it
	 * meets this id.
	 */
	public static String SSId = "1111";
	@Inject
	private IRecentBookDao recentDao;
	@Inject
	private IBookDao bookDao;
	@Inject
	private IShelfDao shelfDao;
	@Inject
	private IClassifyDao classifyDao;
	@Inject
	private SharedPreferences preferences;

	@Inject
	private AsynPathRequest pathClient;
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	@Inject
	private HttpAsyncClientProvider httpClientProvider;
	@Inject
	private BookAdapter booksAdapter;
	@Inject
	private RecentAdapter recentAdapter;
	/**
	 * Created in onActivityCreated and destroyed in onDestroy; runs book download tasks,
	 * cancellations and cover downloads.
	 */
	private BookDownloadProvider bookDownloadprovider;

	/**
	 * Chooses which view BooksViewWrapper works on, and is written to preferences under
	 * "bookStyle" in onStop.
	 */
	private int bookStyle = STYLE_SHELF;

	private LayoutInflater mInflater;
	private View booksGridContainer;
	private GridView booksGridView;
	private View booksListContainer;
	private ListView booksListView;
	private BooksViewWrapper booksViewWrapper;

	private TextView tvNoRecentBook;
	private RecentViewGroup recentContainer;

	/**
	 * Holds the window listeners; onResume fires the show event and onPause the hidden event.
	 */
	private WindowEventMgr windowEventMgr = new WindowEventMgr();

	private LoadingDialog loadingDialog;

	/**
	 * Replaced on every path-server resume; the expired-path callback of that resume fills in its
	 * helper and book.
	 */
	private PathExpiredHandler pathExpiredHandler;

	protected GestureDetector gestureDetector;

	/**
	 * Starts as "unknown" so that the first switchClassify call with null does not hit the early
	 * return: classifyId is non-null and "unknown".equals(null) is false, so it proceeds and sets
	 * classifyId to null. After that it holds a classify uuid or null for unclassified books, and
	 * onPause saves it.
	 */
	private String classifyId = "unknown";

	private TextView tvTitle;

	private ImageView btnAdd;

	private Button btnDel;
	private ImageView btnDone;

	private View shelf_root;

	/**
	 * Recreated every time the add popup is opened; a showing popup is dismissed instead of
	 * reopened.
	 */
	private AddBookPopupMenu menuPopup;

	private boolean startClassifyWithEdit = false;

	/**
	 * Holds a scanned code between the login check and the LOGIN_REQUEST_CODE result, and is
	 * cleared once the code has been loaded.
	 */
	private String isbn; // 校内借书isbn

	private LoginServiceConnection loginServiceConnection;

	/**
	 * While this is null, isLocalLibraryBook reports false for every path, so deleteLocalBook does
	 * not skip any file.
	 */
	private String extHomeFolderPath;
	private ImageView btnScan;
	private Button btnBack;

	private ResumeDownloadBroadcastReceiver RDReceiver = null;
	private IntentFilter dlFilter;

	private CoverFinishedBroadcastReceiver coverReceiver = null;
	private IntentFilter coverFilter;

	/**
	 * Gate checked by onReadBook; while false, taps on books do nothing.
	 */
	private boolean canOpenBook = true;

	/**
	 * Cursor owned by this fragment; updateBooksCursor closes the previous one before replacing
	 * it, and onDestroy closes the last one.
	 */
	private Cursor booksCursor;

	private Activity mActivity;
	/**
	 * Created in initBookShelf; setInEditState clears it and hands the same set to the adapter,
	 * and onSelectBook adds and removes books as checkboxes change.
	 */
	private Set<Book> seletedBooks;

	private Button btnCance;
	protected boolean isInitAddBtn = true;
	private MenuPopupDismissListener menuPopupDismissListener;

	/**
	 * Lazily creates one shared instance on the first call and returns the cached object
	 * afterwards.
	 */
	public static BookShelfFragment getInstance() {
		if (gzSubscriptionFragment == null) {
			gzSubscriptionFragment = new BookShelfFragment();
		}
		return gzSubscriptionFragment;
	}

	public BookShelfFragment() {
	}

	/**
	 * Keeps the activity, which every later step uses for context, windows, services and
	 * receivers.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * mInflater must be set before injectViews, because injectViews inflates the list layout with
	 * it; the layout is inflated without a parent and returned for the framework to attach.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookshelf, null, false);
		mInflater = inflater;
		injectViews(view);
		return view;
	}

	/**
	 * Order matters: views exist from onCreateView, initAddBtn puts the "+" row in the tables
	 * before initBookShelf runs its first query, and initRecentShelf adds the header to the grid
	 * before initBookShelf sets the grid's adapter. The download service is started, the login
	 * service bound and a download provider bridged here; onDestroy undoes the binding and
	 * destroys the provider.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingDialog = new LoadingDialog(mActivity, R.style.customer_dialog);
		loadingDialog.setLoadingText(R.string.opening_book_please_wait);
		if (isInitAddBtn)
			initAddBtn();
		initRecentShelf();
		initBookShelf();
		// A fling to the right finishes the activity with an animation.
		gestureDetector = new GestureDetector(mActivity,
				new MyGestureListener(mActivity) {

					@Override
					public void onFling2RightDetected() {
						AnimationHelper.finishWithAnimation(mActivity);
					}
				});
		mActivity.startService(new Intent(mActivity, DownloadService.class));
		loginServiceConnection = new LoginServiceConnection();
		BookShelfManager.getInstance().bindLogin(mActivity,
				loginServiceConnection);
		((DroidApplication) mActivity.getApplication())
				.addService(DownloadService.class.getName());
		bookDownloadprovider = new BookDownloadProvider();
		bookDownloadprovider.bridge(mActivity);

	}

	/**
	 * Makes the view visible as soon as the fade-in starts; a duration of zero or less keeps the
	 * duration defined in the animation resource.
	 */
	private void viewAlphaIn(final View view, int duration) {
		Animation alphaInAnimation = AnimationUtils.loadAnimation(
				mActivity.getApplicationContext(), R.anim.alpha_fade_in);
		alphaInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		if (duration > 0) {
			alphaInAnimation.setDuration(duration);
		}
		view.startAnimation(alphaInAnimation);
	}

	/**
	 * Sets the view GONE when the fade-out starts; the duration rule is the same as in
	 * viewAlphaIn.
	 */
	private void viewAlphaOut(final View view, int duration) {
		Animation alphaOutAnimation = AnimationUtils.loadAnimation(
				mActivity.getApplicationContext(), R.anim.alpha_fade_out);
		alphaOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		if (duration > 0) {
			alphaOutAnimation.setDuration(duration);
		}
		view.startAnimation(alphaOutAnimation);
	}

	// 插入 ”+“图标到数据库末尾
	private void initAddBtn() {
		// Runs when either the book row or the shelf row for SSId is missing. insertIfNotExist
		// keeps the book row single, and the shelf row is inserted only if absent. orderBy -1
		// sorts the placeholder below books with a higher orderBy in the "orderBy desc" query,
		// which fits the last position being marked undraggable.
		if (!(bookDao.exist(SSId) && shelfDao.isExist(SSId))) {
			Book addBook = new Book();
			addBook.ssid = SSId;
			addBook.bookType = -1;
			addBook.pageNum = 0;
			addBook.startPage = 0;
			addBook.setCompleted(1);
			addBook.orderBy = -1;
			bookDao.insertIfNotExist(addBook);
			if (!shelfDao.isExist(SSId)) {
				shelfDao.insertShelfAddBook(addBook);
			}
		}
	}

	/**
	 * True when getAllshelfbooks returns at least one row.
	 */
	protected boolean isBookShelfHasBook() {
		return shelfDao.getAllshelfbooks().size() > 0;
	}

	/**
	 * Starts an empty selection, shares that set with the adapter, switches the adapter to edit
	 * mode and swaps the add/scan/back buttons for delete and cancel.
	 */
	protected void setInEditState() {
		seletedBooks.clear();
		booksAdapter.setSelectedBooks(seletedBooks);
		booksAdapter.setEditMode(true);
		booksAdapter.notifyDataSetChanged();
		btnAdd.setVisibility(View.GONE);
		btnScan.setVisibility(View.GONE);
		btnDel.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.GONE);
		btnCance.setVisibility(View.VISIBLE);
	}

	private void initBookShelf() {

		// The title is always the my_bookshelf string, because title starts as null.
		String title = null;
		if (title == null) {
			title = getString(R.string.my_bookshelf);
		}
		tvTitle.setText(title);

		booksViewWrapper = new BooksViewWrapper();
		menuPopupDismissListener = new MenuPopupDismissListener();

		// Grid and list share one adapter; each view is tagged with its item layout id.
		booksGridView.setAdapter(booksAdapter);
		booksGridView.setTag(R.layout.book);
		booksGridView.setOnDragListener(new GridView.OnDragListener() {
			@Override
			public void onDragStart(int startPosition) {
				// Starting a drag puts the shelf into edit mode.
				onEditBook();
			}

			@Override
			public void onDrag(int touchX, int touchY) {
			}

			@Override
			public void onDragStop(int startPostion, int stopPosition) {
				// The adapter reorders its items first, then updateOrder writes the new order to
				// the shelf table.
				booksAdapter.changeOrder(startPostion, stopPosition);
				updateOrder();
			}
		});

		booksListView.setAdapter(booksAdapter);
		booksListView.setTag(R.layout.book1);

		btnDone.setVisibility(View.GONE);
		btnScan.setVisibility(View.VISIBLE);
		btnAdd.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.GONE);

		btnAdd.setOnClickListener(this);
		btnScan.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnCance.setOnClickListener(this);

		seletedBooks = new HashSet<Book>();

		// This local shadows the field; the saved "classify" preference is passed to
		// switchClassify, which sets the field.
		String classifyId = null;
		if (classifyId == null) {
			classifyId = preferences.getString("classify", null);
		}
		switchClassify(classifyId);

		// Marks the last adapter position, the placeholder slot, as undraggable; with an empty
		// adapter the position is -1.
		booksGridView.setUndragablePositions(new int[] { booksAdapter
				.getCount() - 1 });

		setExtHomeFolderFile();

		httpClientProvider.bridge(mActivity);

		RDReceiver = new ResumeDownloadBroadcastReceiver();
		dlFilter = new IntentFilter();
		// Both receivers are registered as not exported, so only broadcasts from this app reach
		// them; onDestroy unregisters both.
		dlFilter.addAction("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
		mActivity.registerReceiver(RDReceiver, dlFilter, Context.RECEIVER_NOT_EXPORTED);
		coverReceiver = new CoverFinishedBroadcastReceiver();
		coverFilter = new IntentFilter(MyIntents.ACTION_COVER_FINISHED);
		mActivity.registerReceiver(coverReceiver, coverFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	private void initRecentShelf() {
		// Inflates the recent-books strip and adds it as the grid's header; tvNoRecentBook is
		// shown when the recent list is empty.
		View recentView = mInflater.inflate(R.layout.bookshelf_recent, null,
				false);
		booksGridView.addHeaderView(recentView);
		recentContainer = (RecentViewGroup) recentView
				.findViewById(R.id.recentContainer);
		tvNoRecentBook = (TextView) recentView
				.findViewById(R.id.tvNoRecentBook);
		recentContainer.setAdapter(recentAdapter);
	}

	private void setExtHomeFolderFile() {
	}

	/**
	 * Needs mInflater already set; the list container is inflated separately and is not part of
	 * the returned view.
	 */
	protected void injectViews(View view) {
		booksGridContainer = view
				.findViewById(R.layout.bookshelf_grid);
		booksGridView = (GridView) view.findViewById(R.id.bookshelf);
		booksListContainer = mInflater.inflate(R.layout.bookshelf_list, null,
				false);
		booksListView = (ListView) booksListContainer
				.findViewById(R.id.booklist);
		btnAdd = (ImageView) view.findViewById(R.id.ivAddBook);
		btnAdd.setImageResource(R.drawable.add_book_icon);
		btnScan = (ImageView) view.findViewById(R.id.ivScan);
		btnScan.setImageResource(R.drawable.iv_scanner_press);
		btnDel = (Button) view.findViewById(R.id.btnRight2);
		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnCance = (Button) view.findViewById(R.id.btnLeft);
		btnDone = (ImageView) view.findViewById(R.id.btnDone);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		shelf_root = view.findViewById(R.id.shelf_root);
		btnBack.setText(R.string.book_shelf_back_text);
	}

	/**
	 * The add button toggles the popup the same way onAddBook does: dismiss it if it is showing,
	 * otherwise create a new one, show it at the bottom and fade in the dim overlay.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivAddBook) { // 添加
			if (menuPopup != null && menuPopup.isShowing()) {
				menuPopup.dismiss();
			} else {
				menuPopup = new AddBookPopupMenu(mActivity);
				menuPopup.setOnDismissListener(menuPopupDismissListener);
				menuPopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

				shelf_root.setVisibility(View.VISIBLE);
				viewAlphaIn(shelf_root, 0);
			}
		} else if (id == R.id.btnRight2) {
			onClickDelete();
		} else if (id == R.id.btnLeft) {
			// 取消按钮
			cancelEditState();
		} else if (id == R.id.ivScan) {
			BookShelfManager.getInstance().onScannerAction(mActivity);
		}

	}

	/**
	 * BOOK_OPEN_REQUEST_CODE is checked on its own; the remaining cases are exclusive. A scan with
	 * data goes to startISBNLoading, a loading result of 1 re-queries and offers further scanning,
	 * and a successful login loads the code held in isbn.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从书籍浏览页返回后，刷新书籍列表
		if (requestCode == BOOK_OPEN_REQUEST_CODE) {
			booksAdapter.notifyDataSetChanged();
		}
		if (requestCode == CAPTURE_REQUEST_CODE && data != null) {
			startISBNLoading(data);
		} else if (requestCode == CAPTURE_LOADING_CODE && resultCode == 1) {
			updateBooksCursor(classifyId);
			booksViewWrapper.requestLayout();
			showDialog();
		} else if (requestCode == LOGIN_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK && isbn != null) {
				BookShelfManager.getInstance().onCaptureISBNLoading(mActivity,
						isbn);
				isbn = null;
			}
		}

	}

	/**
	 * Example: a code containing "BORROWMACHINE:" is loaded at once and isbn cleared. For other
	 * codes, if checkLogin returns false the code is loaded now; if it returns true, isbn is kept
	 * until onActivityResult receives LOGIN_REQUEST_CODE with RESULT_OK.
	 */
	protected void startISBNLoading(Intent data) {
		isbn = data.getStringExtra("CaptureIsbn");
		if (isbn != null) {
			StatWrapper.onScanBarcode(mActivity);
			if ((isbn.contains(touchMachine) || (isbn.contains(GEDE)))) {
				BookShelfManager.getInstance().onCaptureISBNLoading(mActivity,
						isbn);
				isbn = null;
			} else {
				if (!BookShelfManager.getInstance().checkLogin(mActivity,
						LOGIN_REQUEST_CODE)) {
					BookShelfManager.getInstance().onCaptureISBNLoading(
							mActivity, isbn);
					isbn = null;
				}
			}
		}
	}

	/**
	 * The negative button just closes the dialog; the positive button opens the scanner again.
	 */
	private void showDialog() {
		CustomerDialog customerDialog = new CustomerDialog(mActivity);
		customerDialog.setMessage(R.string.already_add_to_bookshelf)
				.setNegativeButton(R.string.goto_bookshelf, null)
				.setPositiveButton(R.string.continue_to_scan,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								BookShelfManager.getInstance()
										.onScannerAction(mActivity);
							}
						}).show();
	}

	// ****************************************************************相关生命周期方法
	@Override
	public void onStart() {
		// Refreshes the recent strip every time the fragment becomes visible.
		super.onStart();
		updateRecentBooks();
		L.i("bookshelf onStart...");
	}

	@Override
	public void onStop() {
		// Dismisses the opening dialog and commits bookStyle synchronously.
		loadingDialog.dismiss();
		preferences.edit().putInt("bookStyle", bookStyle).commit();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Releases what onActivityCreated and initBookShelf acquired: the cursor, both providers,
		// both receivers and the login service binding.
		super.onDestroy();
		if (booksCursor != null && !booksCursor.isClosed()) {
			booksCursor.close();
		}
		httpClientProvider.destroy();
		bookDownloadprovider.destroy();
		mActivity.unregisterReceiver(RDReceiver);
		mActivity.unregisterReceiver(coverReceiver);
		if (loginServiceConnection != null) {
			BookShelfManager.getInstance().unBindLogin(mActivity,
					loginServiceConnection);
			loginServiceConnection = null;
		}
	}

	private void updateOrder() {
		// Writes cnt - i for each adapter position on a background thread, so the first item gets
		// the highest value. Example: with 5 items, positions 0 to 4 get 5, 4, 3, 2, 1, which
		// reproduces the same order under "orderBy desc".
		new Thread() {
			public void run() {
				int cnt = booksAdapter.getCount();
				for (int i = 0; i < cnt; i++) {
					Book tempBook = (Book) booksAdapter.getItem(i);
					shelfDao.updateOrder(tempBook.getSsid(), cnt - i);
				}
			};
		}.start();
	}

	@Override
	public void onResume() {
		// Re-queries with the current classifyId so changes made while away appear, and replays
		// the layout animation.
		super.onResume();
		windowEventMgr.fireWindowShowEvent();
		updateBooksCursor(classifyId);
		booksViewWrapper.startLayoutAnimation();
	}

	/**
	 * Loads at most 4 recent books; an empty result shows the "no recent book" text.
	 */
	public void updateRecentBooks() {
		List<Book> tempBooks = recentDao.getRecentBooks(4,
				RecentBookDao.BOOK_SIMPLE_INFO_MAPPER);
		recentAdapter.changeBooks(tempBooks);
		if (tempBooks.size() == 0) {
			tvNoRecentBook.setVisibility(View.VISIBLE);
		} else {
			tvNoRecentBook.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		// Saves classifyId under "classify", or removes the key when it is null, so the next
		// initBookShelf reads null and opens the unclassified books.
		super.onPause();
		windowEventMgr.fireWindowHiddenEvent();
		SharedPreferences.Editor editor = preferences.edit();
		if (classifyId != null) {
			editor.putString("classify", classifyId);
		} else {
			editor.remove("classify");
		}
		editor.commit();
	}

	// **************************************************************************************
	// 删除，移动，取消按钮事件
	public boolean cancelEditState() {
		boolean edited = false;
		if (booksAdapter.isEditMode()) {
			booksAdapter.setEditMode(false);
			booksAdapter.notifyDataSetChanged();
			btnAdd.setVisibility(View.VISIBLE);
			btnScan.setVisibility(View.VISIBLE);
			btnCance.setVisibility(View.GONE);
			btnDel.setVisibility(View.GONE);
			btnBack.setVisibility(View.VISIBLE);
			edited = true;
		}
		return edited;
	}

	/**
	 * Same as the two-argument form with no preselected books, so the adapter's selection is set
	 * to null.
	 */
	public void switchClassify(String classify) {
		switchClassify(classify, null);
	}

	/**
	 * The early return compares the raw argument with the current id, before any lookup. Otherwise
	 * the id is resolved through classifyDao: an id with no matching classify becomes null, so
	 * unclassified books are shown. Example: classifyId "a", argument "b" with no row gives
	 * classifyId null and the "classify is null" query.
	 */
	public void switchClassify(String classify, Set<Book> selected) {
		Classify c = null;
		if (classify != null) {
			c = classifyDao.get(classify);
		}
		if ((classifyId == null && classify == null)
				|| (classifyId != null && classifyId.equals(classify))) {
			return;
		}
		classifyId = (c == null ? null : c.uuid);
		updateBooksCursor(classifyId);
		booksAdapter.setSelectedBooks(selected);
		booksViewWrapper.startLayoutAnimation();
	}

	/**
	 * Ignored until initBookShelf has created the set; the delete button's count is refreshed
	 * after each change.
	 */
	public void onSelectBook(Book book, boolean selected) {
		if (seletedBooks != null) {
			if (selected) {
				seletedBooks.add(book);
			} else {
				seletedBooks.remove(book);
			}
			countSelectedNum(seletedBooks.size());
		}
	}

	/**
	 * Posted to the delete button so the text update runs on the UI thread; the count is formatted
	 * into the delete_num string.
	 */
	protected void countSelectedNum(final int size) {
		btnDel.post(new Runnable() {
			public void run() {
				btnDel.setText(String.format(getResources().getString(
						R.string.delete_num), size));
			}
		});

	}

	/**
	 * Hook called by the delete handler when no shelf row remains; it does nothing here.
	 */
	protected void AllBooksDelete() {

	}

	public void onReadBook(String book_id, BookView view) {
		// On success the loading dialog is shown for about 1000 ms and the reader is started for a
		// result. The user-name extras are added only for logged-in users. When no file can be
		// found, the user is offered removal of the entry.
		if (canOpenBook) {
			Book book = view.getBook();
			Intent intent = getOpenIntent(book);
			if (intent != null) {
				loadingDialog.show();
				mActivity.getWindow().getDecorView().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
					}
				}, 1000);
				String userName = getUsername();
				if (userName != null) {// 登录用户才设定云端参数
					intent.putExtra("extra_user_name", userName);
					intent.putExtra("extra_cloud_svr",
							"http://cloud.example/cloud_service");
				}

				startActivityForResult(intent, BOOK_OPEN_REQUEST_CODE);
				StatWrapper.onBsReadBook(mActivity,
						NetUtil.encodeParams(book.toNameValuePairs()));
			} else {
				showBookFileNotExistDlg(book);
			}
		}
	}

	private Intent getOpenIntent(Book book) {
		// Tries the default location first. It then tries the home folder on primary external
		// storage and then on secondary storage, each only when that folder differs from
		// ConstantModule.homeFolder. A fallback that found the file adds its folder as the
		// "homeFolder" extra; if primary storage matched, secondary is not tried.
		Intent intent = Util.getOpenIntent(true, mActivity, book);
		if (intent == null) {
			File externalStorage = StorageUtils.getExternalStorage();
			File homeFolder = new File(externalStorage,
					ConstantModule.subFolderRelativePath);
			if (!homeFolder.equals(ConstantModule.homeFolder)) {
				intent = Util.getOpenIntent(homeFolder, true, mActivity, book);
			}
			if (intent == null) {
				externalStorage = StorageUtils.getSecondaryStorage();
				homeFolder = new File(externalStorage,
						ConstantModule.subFolderRelativePath);
				if (!homeFolder.equals(ConstantModule.homeFolder)) {
					intent = Util.getOpenIntent(homeFolder, true, mActivity,
							book);
				}
			}
			if (intent != null) {
				intent.putExtra("homeFolder", homeFolder.getPath());
			}
		}
		return intent;
	}

	private String getUsername() {
		// Returns null for an empty or "guest" user. Otherwise it URL-encodes the name and turns
		// '+' into "%20", so "a b" becomes "a%20b", then prefixes the school id and "_". If
		// encoding fails, the raw name is used.
		String userName = BookShelfManager.getInstance().getUserName(mActivity);
		String result = null;
		if (!StringUtil.isEmpty(userName)
				&& !userName.equals("guest")) {
			try {
				userName = URLEncoder.encode(userName, "utf-8").replace("+",
						"%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			result = BookShelfManager.getInstance().getSchoolId(mActivity)
					+ "_" + userName;
		}
		return result;
	}

	/**
	 * Confirming removes only the shelf and recent rows and refreshes both views; files on storage
	 * are left as they are.
	 */
	private void showBookFileNotExistDlg(final Book book) {
		CustomerDialog customerDialog = new CustomerDialog(mActivity);
		customerDialog.setMessage(R.string.book_not_exist_sure_to_delte)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shelfDao.delete(book.ssid);
						recentDao.delete(book.ssid);
						updateBooksCursor(classifyId);
						updateRecentBooks();
					}
				}).show();
	}

	public void onReusmeDL(String book_id, BookView view) {
		Log.e(TAG, "onReusmeDL bookid:" + book_id);
		Book book = view.getBook();
		if (book.bookProtocol == null) {
			DownloadIndex dlIndex = DownloadIndex.getIndex(
					ConstantModule.homeFolder, book.ssid, true);
			if (dlIndex != null) {
				book.bookProtocol = dlIndex.getBookProtocol();
				if (book.bookProtocol == null) {
					return;
				} else {
					if (shelfDao.updateBookProtocol(book_id,
							book.bookProtocol)) {
						deleteTempFile(book);
					}
				}
			}
		}
		if (book.getBookProtocol() == null || book.getBookProtocol().startsWith("book://")) {
			String userName = BookShelfManager.getInstance().getUserName(
					mActivity);
			// Logged-in users are sent as schoolId_name, unencoded here; everyone else is sent as
			// "unRegister".
			if (!StringUtil.isEmpty(userName)
					&& !userName.equals("guest")) {
				userName = BookShelfManager.getInstance().getSchoolId(mActivity)
						+ "_" + userName;	// 登录用户
			}else{
				userName = "unRegister";	// 未登录用户
			}
			pathClient.setUserName(userName);
			pathClient.setUniqueId(uniqueId);
			pathClient.setClient(httpClientProvider);
			// A new helper per resume, reporting progress to the BookView; its expired-path
			// callback routes through the handler so the re-fetch runs on the handler's thread.
			final ResumeAsynPathRequestHelper pathRequestHelper = new ResumeAsynPathRequestHelper();
			pathRequestHelper.setContext(mActivity).setPathClient(pathClient)
					.setAlert(false);
			pathRequestHelper.setListener(view);
			pathExpiredHandler = new PathExpiredHandler();
			pathRequestHelper
					.setPathExpiredListener(new PathExpiredListener() {
						@Override
						public void onPathExpired() {
							pathExpiredHandler.setParams(pathRequestHelper,
									book);
							pathExpiredHandler.sendEmptyMessage(0);
						}
					});
			view.setProgressColor(false);
			// 2 is the stopped state that onCancelDL and onException set; resuming resets it to 0
			// in the table and in the view's book.
			if (view.getBook().completed == 2) {
				shelfDao.updateCompletedFlag(book_id, 0);
				view.getBook().completed = 0;
			}
			if (book.getBookProtocol() != null) {
				// The helper is registered under the book's ssid while the request runs;
				// proccesPathResponse removes it.
				executePathRequest(pathRequestHelper, book.getBookProtocol());
				BookDownloadManager.put(String.valueOf(book.ssid),
						pathRequestHelper);
			} else {
				// With no protocol, status 0 is not a 300 code, so onException resets its counter,
				// marks the book as stopped and reports an error to the view.
				pathRequestHelper.onException(0, null, null);
			}
		} else {
			onReusmeDLOPDS(book, view);
		}
	}

	// 下载地址过期后重新获取地址并继续请求
	private void executePathExpired(
			final ResumeAsynPathRequestHelper pathRequestHelper,
			final Book book) {
		BookShelfManager.getInstance().onExecutePathExpired(mActivity, book,
				new AsyncTaskListenerImpl() {
					public void onPostExecute(Object obj) {
						if (obj != null) {
							if (obj.equals("验证错误")) {
								ToastManager.showTextToast(mActivity
										.getApplicationContext(), String.format(
										"请登录后继续下载:《%s》", book.title));
								pathRequestHelper.listener.onError(
										book.ssid + "", null);
							} else {
								String pathUrl = (String) obj;
								book.bookProtocol = pathUrl;
								shelfDao.updateBookProtocol(book.ssid,
										book.bookProtocol);
								executePathRequest(pathRequestHelper, pathUrl);
							}
						}
					}
				});
	}

	private void executePathRequest(
			final ResumeAsynPathRequestHelper pathRequestHelper, String pathUrl) {
		// Blocks until the HTTP client is ready when it was not, bridging it first, so the request
		// never runs on an unready client.
		if (!httpClientProvider.isReady()) {
			httpClientProvider.bridge(mActivity);
			httpClientProvider.awaitForReady();
		}
		pathRequestHelper.execute(pathUrl);
	}

	public void onCancelDL(String book_id, BookView view) {
		// Cancels the download task and marks the book as 2 in the table and in memory, the value
		// that proccesPathResponse and onException treat as stopped.
		Log.e("bookview", "onCancelDL");
		Book book = view.getBook();
		bookDownloadprovider.cancelTask(String.valueOf(book_id));
		shelfDao.updateCompletedFlag(book_id, 2);
		book.completed = 2;
		view.setProgressColor(true);
	}

	public void onNoCover(Book book) {
		// Downloads the cover only when no cover file exists and the book has a cover URL.
		File coverFile = UtilBookFileCover.getCoverFile(book);
		if (!coverFile.exists() && !TextUtils.isEmpty(book.cover)) {
			bookDownloadprovider.downloadCover(mActivity, book.ssid, book.cover,
					coverFile.getAbsolutePath());
		}

	}

	private void deleteLocalBook(Book book) {
		// Files under extHomeFolderPath are kept. A book with an empty bookPath has its whole
		// parent folder deleted; otherwise only the file itself is deleted. Temp files are removed
		// in every case.
		File bookFile = Util.getBookFile(book);
		if (!isLocalLibraryBook(bookFile.getAbsolutePath())) {
			if (bookFile.exists()) {
				if (StringUtil.isEmpty(book.bookPath)) {
					Utils.deleteFiles(bookFile.getParentFile()
							.getAbsolutePath());
				} else {
					Utils.deleteFiles(bookFile.getAbsolutePath());
				}
			}
		}
		deleteTempFile(book);
	}

	private boolean isLocalLibraryBook(String bookPath) {
		boolean isLocalLibraryBook = false;
		if (extHomeFolderPath != null) {
			isLocalLibraryBook = bookPath.startsWith(extHomeFolderPath);
		}
		return isLocalLibraryBook;
	}

	private void deleteTempFile(Book book) {
		// Removes dl.temp and dl.index from homeFolder/ssid and the ".temp" file next to the book
		// file; results are ignored, so missing files are fine.
		File fbookfolder = new File(ConstantModule.homeFolder,
				String.valueOf(book.ssid));
		File ftemp = new File(fbookfolder, "dl.temp");
		File findex = new File(fbookfolder, "dl.index");
		File fNewTemp = new File(Util.getBookFile(book).getAbsolutePath() + ".temp");
		ftemp.delete();
		findex.delete();
		fNewTemp.delete();
	}

	public BookOperation.BookViewEventAdapter get() {
		return this;
	}

	private void onReusmeDLOPDS(Book book, BookView view) {
		// Uses the protocol itself as the download URL and passes the stored login name and
		// password. Any exception is logged, and the progress color and stopped-flag reset still
		// run afterwards.
		Log.e("bookview", "onReusmeDLOPDS");
		if (!httpClientProvider.isReady()) {
			httpClientProvider.bridge(mActivity);
			httpClientProvider.awaitForReady();
		}
		try {
			BookShelfManager.getInstance().onSetOpdsLoginInfo(mActivity, book.bookProtocol);
			book.pdzUrl = book.bookProtocol;
			bookDownloadprovider.addTask(book, shelfDao, view,
					ConstantModule.USER_AGENT, ConstantModule.LoginName,
					ConstantModule.LoginPw);
			File coverFile = UtilBookFileCover.getCoverFile(book);
			if (!coverFile.exists()
					&& !TextUtils.isEmpty(book.cover)) {
				bookDownloadprovider.downloadCover(mActivity, book.ssid,
						book.cover, coverFile.getAbsolutePath());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		view.setProgressColor(false);
		if (view.getBook().completed == 2) {
			shelfDao.updateCompletedFlag(book.getSsid(), 0);
			view.getBook().completed = 0;
		}
	}

	public void addWindowListener(BookOperation.WindowListener l) {
		windowEventMgr.addWindowListener(l);
	}

	public void removeWindowListener(BookOperation.WindowListener l) {
		windowEventMgr.removeWindowListener(l);
	}

	private Set<Book> getSelectedBooks() {
		return seletedBooks;
	}

	protected void onClickDelete() {
		// Works on a copy of the selection, so clearing seletedBooks later does not change what
		// the dialog deletes; an empty selection shows nothing.
		final Set<Book> books = new HashSet<Book>(getSelectedBooks());
		if (!books.isEmpty()) {
			View view = LayoutInflater.from(mActivity).inflate(
					R.layout.book_delete_alert, null);
			TextView tvDeleteBookName = (TextView) view
					.findViewById(R.id.tvDeleteBookName);
			tvDeleteBookName.setText(R.string.del_books__tip);
			final CheckBox cbWithDeleteLocalBook = (CheckBox) view
					.findViewById(R.id.cbWithDeleteLocalBook);
			new AlertDialog.Builder(mActivity)
					.setTitle(R.string.warning)
					.setView(view)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									for (Book b : books) {
										// Meeting the placeholder ends the whole handler, so no
										// refresh, selection clearing or edit-state exit follows.
										if (b.getSsid().equals(SSId)) { // 防止移除＋按钮
											return;
										}
										shelfDao.delete(b.ssid);
										recentDao.delete(b.ssid);
									}
									StatWrapper.onBsMoveBook(mActivity
											.getApplicationContext());
									updateBooksCursor(classifyId);
									updateRecentBooks();
									// Collects the visible children marked selected and passes
									// them to removeViews.
									int count = booksViewWrapper
											.getChildCount();
									List<View> views = new ArrayList<View>(
											books.size());
									for (int i = 0; i < count; i++) {
										View v = booksViewWrapper.getChildAt(i);
										if (v.isSelected()) {
											views.add(v);
										}
									}
									booksViewWrapper.removeViews(views
											.toArray(new View[0]));
									// Local files are deleted on a background thread, and only
									// when the checkbox was ticked; the table rows are already
									// gone at that point.
									if (cbWithDeleteLocalBook.isChecked()) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												for (Book book : books) {
													deleteLocalBook(book);
												}
											}
										}).start();
									}
									// Clears the shared selection and shows a count of 0 before
									// leaving edit mode.
									seletedBooks.clear();
									countSelectedNum(seletedBooks.size());
									if (!isBookShelfHasBook()) {
										AllBooksDelete();
									}
									cancelEditState();
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create().show();
		}
	}

	private Cursor getLikeBooksCursor(String kw) {
		// Escapes the keyword for LIKE first; an empty result returns null, otherwise the query
		// matches titles containing the keyword, newest update first.
		String safeKeyword = UtilBookshelf.safeSqlLike(kw);
		Cursor cursor;
		if (!StringUtil.isEmpty(safeKeyword)) {
			cursor = mActivity.getContentResolver().query(
					ShlefProviderModel.ALL_BOOKS_URI, null,
					"title like ?",
					new String[] { "%" + safeKeyword + "%" },
					"t_shelf.updateTime desc");
		} else {
			cursor = null;
		}
		return cursor;
	}

	private void updateBooksCursor(String classifyId) {
		// Closes the previous cursor before replacing it. A null id queries "classify is null",
		// and any other id is passed as a bound argument. Rows sort by orderBy and then
		// updateTime, both descending. The last position is marked undraggable again after each
		// query.
		if (booksCursor != null && !booksCursor.isClosed()) {
			booksCursor.close();
		}
		booksCursor = null;
		if (classifyId != null) {
			booksCursor = mActivity.getContentResolver()
					.query(ShlefProviderModel.ALL_BOOKS_URI,
							null,
							"classify=?",
							new String[] { classifyId },
							"t_shelf.orderBy desc,t_shelf.updateTime desc");
		} else {
			booksCursor = mActivity.getContentResolver()
					.query(ShlefProviderModel.ALL_BOOKS_URI,
							null,
							"classify is null",
							null,
							"t_shelf.orderBy desc,t_shelf.updateTime desc");
		}
		booksAdapter.changeCursor(booksCursor);
		booksGridView.setUndragablePositions(new int[] { booksAdapter
				.getCount() - 1 });
	}

	public void onAddBook() {
		// Same toggle as the add button in onClick.
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
		} else {
			menuPopup = new AddBookPopupMenu(mActivity);
			menuPopup.setOnDismissListener(menuPopupDismissListener);
			menuPopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

			shelf_root.setVisibility(View.VISIBLE);
			viewAlphaIn(shelf_root, 0);
		}
	}

	public void onEditBook() {
		setInEditState();
	}

	// *************************************************************************
	class BooksViewWrapper {

		public void startLayoutAnimation() {
			getBooksView().scheduleLayoutAnimation();
		}

		public void removeViews(View[] views) {
		}

		public int getChildCount() {
			return getBooksView().getChildCount();
		}

		public View getChildAt(int index) {
			return getBooksView().getChildAt(index);
		}

		public void requestLayout() {
			booksListView.requestLayout();
			booksGridView.requestLayout();
		}

		private final AbsListView getBooksView() {
			return bookStyle == STYLE_LIST ? booksListView : booksGridView;
		}

	}

	/**
	 * Called by the helper when the path server reports an expired path (code 300).
	 */
	public interface PathExpiredListener {// CallBack
		void onPathExpired();
	}

	/**
	 * Gets a download path for a book from the path server and starts the download task on this
	 * handler. It counts consecutive expired-path replies and asks for a fresh path up to
	 * MAX_PATH_EXPIRED_TIMES times before reporting an error.
	 */
	public class ResumeAsynPathRequestHelper extends AsynPathRequestHelper {
		private static final int MAX_PATH_EXPIRED_TIMES = 3;
		DownloadListener listener;
		PathExpiredListener pathExpiredListener;
		private int pathExpiredTimes = 0;

		protected void proccesPathResponse(String bookPathUrl,
				PathResponse response) {
			// A book the user has stopped (completed 2) is not started, and the helper stays
			// registered in BookDownloadManager.
			if (listener != null && listener instanceof BookView) {
				BookView bookView = (BookView) listener;
				if (bookView.getBook().completed == 2) {
					return;
				}
			}
			Book book = new Book();
			book.ssid = response.getSSId();
			book.bookProtocol = bookPathUrl;
			book.title = response.getBookName();
			// "book/epubpdg" gives bookType 5; any other or missing media type gives 0.
			if (response.getMediaType() != null
					&& response.getMediaType().equals("book/epubpdg")) {
				book.bookType = 5;
			} else {
				book.bookType = 0;
			}
			String bookUrl;
			try {
				bookUrl = response.getPdzUrl();
				// Only the last path segment is URL-encoded: "dir/name x.pdz" becomes
				// "dir/name+x.pdz". A null URL throws inside the try, so it is logged and no task
				// is posted.
				int index = bookUrl.lastIndexOf('/');
				if (index > -1) {
					String bookPath = bookUrl.substring(0, index + 1);
					String bookName = bookUrl.substring(index + 1);
					bookUrl = bookPath + URLEncoder.encode(bookName, "utf-8");
				}
				book.pdzUrl = bookUrl;
				// Posts message 1 with the book to this helper, so handleMessage starts the task
				// on the handler's thread.
				obtainMessage(1, book).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
			BookDownloadManager.remove(String.valueOf(book.ssid));
		}

		public void setListener(DownloadListener listener) {
			this.listener = listener;
		}

		public void setPathExpiredListener(
				PathExpiredListener pathExpiredListener) {
			this.pathExpiredListener = pathExpiredListener;
		}

		protected void onException(int statusCode, Exception exception,
				PathResponse response) {
			// Trace: a 300 code with a counter of 0, 1 or 2 increments it, asks for a new path and
			// returns. With a counter of 3, it resets to 0 and falls through to the error path.
			// Any other code resets the counter. The error path marks the book as 2 and builds an
			// IOException message from the response's message, the exception class and the error
			// code.
			if ((statusCode == 300)
					|| (response != null && response.getErrorCode() == 300)) {
				if (pathExpiredTimes++ >= MAX_PATH_EXPIRED_TIMES) {
					pathExpiredTimes = 0;
				} else {
					if (pathExpiredListener != null) {
						pathExpiredListener.onPathExpired();
					}
					return;
				}
			} else {
				pathExpiredTimes = 0;
			}

			BookView view = ((BookView) listener);// 强转
			if (view.getBook().completed != 2) {
				shelfDao.updateCompletedFlag(view.getBook().ssid, 2);
				String errmsg = "can't reach path server exception. ";
				if (response != null && response.getErrorMsg() != null) {
					errmsg += response.getErrorMsg();
				}
				if (exception != null) {
					errmsg += exception.getClass().getName();
				}
				if (response != null) {
					errmsg += " errorCode=" + response.getErrorCode();
				} else {
					errmsg += " errorCode=" + statusCode;
				}
				Exception pathException = new IOException(errmsg);
				view.onError(view.getBook().ssid + "", pathException);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Book book = (Book) msg.obj;
				bookDownloadprovider.addTask(book, shelfDao, listener);
				File coverFile = UtilBookFileCover.getCoverFile(book);
				if (!coverFile.exists() && !TextUtils.isEmpty(book.cover)) {
					bookDownloadprovider.downloadCover(mActivity, book.ssid,
							book.cover, coverFile.getAbsolutePath());
				}
			}
		}
	}

	// ******************监听*************************

	class WindowEventMgr implements BookOperation.BookViewEventAdapter {
		/**
		 * A synchronized list, so listeners can be added or removed from other threads.
		 */
		List<BookOperation.WindowListener> listeners = Collections
				.synchronizedList(new LinkedList<BookOperation.WindowListener>());

		public void onReadBook(String book_id, BookView view) {
			throw new UnsupportedOperationException();
		}

		public void onReusmeDL(String book_id, BookView view) {
			throw new UnsupportedOperationException();
		}

		public void onCancelDL(String book_id, BookView view) {
			throw new UnsupportedOperationException();
		}

		public void addWindowListener(BookOperation.WindowListener l) {
			listeners.add(l);
		}

		public void removeWindowListener(BookOperation.WindowListener l) {
			listeners.remove(l);
		}

		public void fireWindowHiddenEvent() {
			for (BookOperation.WindowListener l : listeners) {
				try {
					l.onWindowHidden();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}

		public void fireWindowShowEvent() {
			for (BookOperation.WindowListener l : listeners) {
				try {
					l.onWindowShow();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}

		public void onSelectBook(Book book, boolean selected) {
			throw new UnsupportedOperationException();
		}

		public void onAddBook() {
			throw new UnsupportedOperationException();
		}

		public void onEditBook() {
			throw new UnsupportedOperationException();
		}

		public void onNoCover(Book book) {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Fades out the dim overlay whenever the add popup is dismissed, by button or by touch.
	 */
	class MenuPopupDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			viewAlphaOut(shelf_root, 0);
		}

	}

	/**
	 * Hands the login service binder to BookShelfManager on connection; a disconnect is ignored.
	 */
	class LoginServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			BookShelfManager.getInstance().setLoginServiceBinder(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	};

	/**
	 * Keeps the last helper and book given by setParams; any message runs executePathExpired with
	 * them on the thread that created the handler.
	 */
	class PathExpiredHandler extends Handler {

		private ResumeAsynPathRequestHelper pathRequestHelper;
		private Book book;

		public void setParams(ResumeAsynPathRequestHelper pathRequestHelper,
				Book book) {
			this.pathRequestHelper = pathRequestHelper;
			this.book = book;
		}

		@Override
		public void handleMessage(Message msg) {
			executePathExpired(pathRequestHelper, book);
		}
	}

	/**
	 * Looks for a child view whose book has the broadcast's "bookId" and completed 0, and resumes
	 * only the first match. Only the children the books view currently holds are searched.
	 */
	public class ResumeDownloadBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver")) {
				String bookId = intent.getStringExtra("bookId");
				if (!TextUtils.isEmpty(bookId)) {
					int count = booksViewWrapper.getChildCount();
					for (int i = 0; i < count; i++) {
						View child = booksViewWrapper.getChildAt(i);
						if (child instanceof BookView) {
							BookView view = (BookView) child;
							Book book = view.getBook();
							if (book.getSsid().equals(bookId)
									&& book.completed == 0) {
								onReusmeDL(book.getSsid(), view);
								break;
							}
						}
					}

				}
			}

		}
	}

	/**
	 * Tells the first child view whose book id equals the "id" extra that its cover is ready;
	 * books without a child view are not updated.
	 */
	private class CoverFinishedBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MyIntents.ACTION_COVER_FINISHED)) {
				String bookId = intent.getStringExtra("id");
				int count = booksViewWrapper.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = booksViewWrapper.getChildAt(i);
					if (child instanceof BookView) {
						BookView view = (BookView) child;
						Book book = view.getBook();
						if (book.getSsid().equals(bookId)) {
							view.onCoverFinished();
							break;
						}
					}
				}
			}

		}
	}

}
