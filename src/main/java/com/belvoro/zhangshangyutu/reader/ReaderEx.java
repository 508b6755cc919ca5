/*
 * Opens a book from the intent, picks a start page, and drives paging through BookPageLoader, a
 * PageShowMode bound to the BookView, and BitmapManager, which renders the pages. onCreate runs
 * openBook first and finishes with RESULT_CANCELED if it fails. Otherwise it wires up the loader,
 * page mode, notes and bars, then posts the first load once the view can report its size. Loader
 * and view callbacks (page changes, taps, long presses) keep mBookReaderInfo.mCurPage current, and
 * bookmarks, notes, font zoom and progress saving all read it. onPause saves progress and the
 * recent entry; onDestroy stops loading, saves notes and closes the book.
 */
package com.belvoro.zhangshangyutu.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvoro.zhangshangyutu.R;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IRecentBookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.document.PdgInfo;
import com.elnoren.reader.EpubBookZoom;
import com.elnoren.reader.PageMode;
import com.elnoren.reader.PageModeAdapter;
import com.elnoren.reader.PopupWindowBar;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.bookreader.BookPageInfo;
import com.elnoren.reader.bookreader.BookPageLoader;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.HorSlidePage;
import com.elnoren.reader.bookreader.NoteListener;
import com.elnoren.reader.bookreader.PageShowMode;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.bookreader.VerSlidePage;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.CurBookNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.note.NoteListPopupWindow;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserEpub;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.elnoren.reader.util.PageModeUtil;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.ConstantModule;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;

/**
 * 阅读器(action ConstantModule.ReaderExAction)。
 * 书架等处的 extras：fromType(0 书架，1 在线，2 未加入书架，3 图片)、ssid、bookInfo、homeFolder、
 * extra_user_name、extra_cloud_svr；也可用 ACTION_VIEW 打开文件。
 * 由 BookReaderInfo 打开书，BookPageLoader 在后台读页，BookView 上的 PageShowMode 画页与翻页；
 * 工具栏：目录、书签、笔记、字号与翻页方式、白天/夜间。阅读进度写回书籍表(t_books)与默认书签，书进入最近阅读。
 */
public class ReaderEx extends RoboActivity implements ReaderListener, NoteListener, ReaderViewActionListener {

	/**
	 * Injected during super.onCreate, so the DAOs and uniqueId are set before openBook hands them
	 * to BookReaderInfo.
	 */
	@Inject
	public IBookDao bookDao;

	@Inject
	public IRecentBookDao recentDao;

	@Inject
	@Named("uniqueId")
	public String uniqueId;

	/**
	 * Shared reader state for the open book; its mCurPage is the page that every toolbar action
	 * and save acts on.
	 */
	private BookReaderInfo mBookReaderInfo;
	private BitmapManager mBitmapManager;
	private BookPageLoader mPageLoader;
	private PageShowMode mPageMode;
	private com.elnoren.reader.view.BookView mBookView;
	private ProgressBar mLoading;
	private EpubBookZoom mEpubZoom;

	private PopupWindowBar mToolBar;
	private PopupWindowBar mSettingBar;
	private View mToolBarView;
	private View mSettingView;
	private PageModeAdapter mPageModeAdapter;

	/** epub/txt 的笔记 */
	private NoteXmlParserEpub mEpubNotes;
	/** 其它格式的笔记 */
	private NoteXmlParser mNoteXmlParser;
	/**
	 * Page notes for books that are not epub, stored next to the .ann file as ssid.pdfann and
	 * handed to the note list window.
	 */
	private NoteXmlParserPdf mPdfNotes;
	private NoteListPopupWindow mNoteListWindow;
	/**
	 * Whether notes are drawn; onNotifyMessage changes it when the note list window toggles
	 * visibility.
	 */
	private boolean mShowNotes = true;

	/** 长按选取文字的起止(章节偏移) */
	private int mSelStart = -1;
	/**
	 * -1 means no selection. onLongPress sets both values to the same offset, and onLongPressMove
	 * then moves only the end.
	 */
	private int mSelEnd = -1;
	/**
	 * Point where the long press began; askPageNote places a note for books that are not epub at
	 * this point.
	 */
	private float mPressX, mPressY;

	/**
	 * Page chosen by openBook, used for the first load and the first mCurPage.
	 */
	private PageInfo mStartPage;
	/**
	 * Set only after openBook succeeds; onPause and onDestroy skip all their work otherwise,
	 * because the loader and bars were never created.
	 */
	private boolean mOpened = false;

	/**
	 * Receives page picks from NoteListPopupWindow: what 1 carries the page type in arg1 and the
	 * page number in arg2.
	 */
	private Handler mNoteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 笔记列表中点了某页
				goToPage(new PageInfo(msg.arg1, msg.arg2));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_ex);
		mBookView = (com.elnoren.reader.view.BookView) findViewById(R.id.reader_ex_book_view);
		mLoading = (ProgressBar) findViewById(R.id.reader_ex_loading);

		// On failure mOpened stays false, so the lifecycle callbacks below do nothing.
		if (!openBook()) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mOpened = true;
		setResult(RESULT_OK);
		setRequestedOrientation(mBookReaderInfo.mBookReaderConfig.getOrientation());

		mPageLoader = new BookPageLoader(this);
		mPageLoader.setBitmapManager(mBitmapManager);
		mPageLoader.setBookReaderInfo(mBookReaderInfo);
		mPageLoader.setBookDao(bookDao);
		// Clears any cached pages and sets the start page before the first goToPage.
		mPageLoader.mBookPages.clearPages();
		mPageLoader.mBookPages.setCurPageInfo(mStartPage);
		mEpubZoom = new EpubBookZoom(this);

		setupPageMode();
		initNotes();
		initBars();
		mBitmapManager.setReadMode(mBookReaderInfo.mBookReaderConfig.getReadMode());

		// 视图有了大小再开始读页
		final Runnable startLoad = new Runnable() {
			@Override
			public void run() {
				// The posted runnable may run after the activity has started finishing (for
				// example after a failed first-page check); it does nothing then.
				if (isFinishing()) {
					return;
				}
				// Before layout the view can report 0; the stored screen size is used instead.
				// Example: a width of 0 with mScreenWidth 720 gives w = 720.
				int w = mBookView.getWidth() > 0 ? mBookView.getWidth() : mBookReaderInfo.mScreenWidth;
				int h = mBookView.getHeight() > 0 ? mBookView.getHeight() : mBookReaderInfo.mScreenHeight;
				mPageMode.setScreen(w, h);
				mPageLoader.setPageSize(w, h);
				mPageLoader.goToPage(mStartPage, true);
			}
		};
		if (mBookReaderInfo.mReadType == 1 && mBookReaderInfo.mBookType == 50) {
			// 在线 pdg：先取第一页，解不出(没有授权)时不打开
			mLoading.setVisibility(View.VISIBLE);
			// Any Throwable from rendering counts as a failure. The result goes back to the UI
			// thread because toast, finish and post must run there.
			new Thread() {
				@Override
				public void run() {
					PageOutDataInfo first = null;
					try {
						first = mBitmapManager.getBitmapData(mStartPage);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					final boolean ok = first != null && first.bitmapData != null && !first.bitmapData.isEmpty();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (ok) {
								mBookView.post(startLoad);
							} else {
								toast(getString(R.string.open_book_error));
								finish();
							}
						}
					});
				}
			}.start();
		} else {
			mBookView.post(startLoad);
		}
		// Adds the book to recent reading at once, not only when the activity pauses.
		saveRecent();
	}

	/** 打开书，定下开始的页 */
	private boolean openBook() {
		// The reader state and BitmapManager are created and linked to each other before the book
		// opens, so opening can go through the manager.
		mBookReaderInfo = new BookReaderInfo(this);
		mBookReaderInfo.bookDao = bookDao;
		mBookReaderInfo.uniqueId = uniqueId;
		mBookReaderInfo.pdgInfo = new PdgInfo();
		mBitmapManager = new BitmapManager(this);
		mBitmapManager.setBookReaderInfo(mBookReaderInfo);
		mBitmapManager.setUniqueId(uniqueId);
		mBookReaderInfo.bmManager = mBitmapManager;

		String home = getIntent().getStringExtra("homeFolder");
		// The homeFolder extra overrides ConstantModule.homeFolder.
		mBookReaderInfo.setHomeFolder(home != null ? new File(home) : ConstantModule.homeFolder);

		// An intent with no extras can only be opened when it is ACTION_VIEW.
		if (getIntent().getExtras() == null && !Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			toast(getString(R.string.open_book_error));
			return false;
		}
		boolean ok;
		boolean failed = false;
		try {
			ok = mBookReaderInfo.openBook();
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
			failed = true;
		}
		// An exception always shows the error toast. A plain false result shows it only when no
		// ssId was set.
		if (!ok) {
			if (mBookReaderInfo.ssId == null || failed) {
				toast(getString(R.string.open_book_error));
			}
			return false;
		}
		// For epub, openEpubBook must return 0 and the status must be 1, and the page count comes
		// from BitmapManager. Pages use page type 6 and start at page 1, unless the saved record
		// in mCurPage maps to a positive page.
		if (mBookReaderInfo.isEpubBook()) {
			if (mBitmapManager.openEpubBook() != 0 || mBitmapManager.getStatus() != 1) {
				toast(getString(R.string.open_book_error));
				return false;
			}
			mBookReaderInfo.mTotalPage = mBitmapManager.getAllPageNum();
			mBookReaderInfo.pageInfo.put(6, mBookReaderInfo.mTotalPage);
			mBookReaderInfo.mEpubPageStatus = 1;
			mBitmapManager.setCount(mBookReaderInfo.mTotalPage);
			mStartPage = new PageInfo(6, 1);
			BookPagesInfo record = mBookReaderInfo.mCurPage.bookPagesInfo;
			if (record != null) {
				int page = mBitmapManager.getPageNumberByRecord(record);
				if (page > 0) {
					mStartPage = new PageInfo(6, page);
				}
			}
		} else {
			// For other formats a local read (read type 0) needs a positive page count, while
			// other read types may start without one.
			if (mBookReaderInfo.mTotalPage <= 0 && mBookReaderInfo.mReadType == 0) {
				toast(getString(R.string.open_book_error));
				return false;
			}
			mStartPage = new PageInfo(mBookReaderInfo.mCurPage.pageType, mBookReaderInfo.mCurPage.pageNo);
			if (mBookReaderInfo.mReadType == 0 && (mBookReaderInfo.mBookType == 50 || mBookReaderInfo.mBookType == 51)) {
				// pdg 页面要由解析库按授权解出，解不出时不打开
				PageOutDataInfo first = mBitmapManager.getBitmapData(mStartPage);
				if (first == null || first.bitmapData == null || first.bitmapData.isEmpty()) {
					toast(getString(R.string.open_book_error));
					return false;
				}
				// The trial page is only a check, so its data is cleared after it passes.
				first.bitmapData.clearData();
			}
		}
		// mCurPage becomes a fresh copy of the start page with no page data attached.
		mBookReaderInfo.mCurPage = new PageInfo(mStartPage.pageType, mStartPage.pageNo);
		return true;
	}

	/** 按设置建翻页方式：0 左右滑动，其它为整页上下滚动(没有仿真翻页的实现) */
	private void setupPageMode() {
		int mode = mBookReaderInfo.mBookReaderConfig.getPageMode();
		// changePageMode calls this again, and the new page mode replaces the old one on the view.
		mPageMode = mode == 0 ? new HorSlidePage() : new VerSlidePage();
		mPageMode.setBookPageLoader(mPageLoader);
		mPageMode.setBookView(mBookView);
		mPageMode.setNoteListener(this);
		applyReadModeColors();
		mBookView.setPageMode(mPageMode);
	}

	private void applyReadModeColors() {
		// Read mode 1 is night: dark gray background and darker blank pages. Otherwise the
		// background is light gray and blank pages are white.
		boolean night = mBookReaderInfo.mBookReaderConfig.getReadMode() == 1;
		mPageMode.setBgColor(night ? Color.rgb(34, 34, 34) : Color.rgb(204, 204, 204));
		mPageMode.setBlankPageColor(night ? Color.rgb(51, 51, 51) : Color.WHITE);
	}

	private void initNotes() {
		String ssid = mBookReaderInfo.ssId;
		// Books without an ssId get no notes. Both parsers stay null, and showNotes, askEpubNote
		// and askPageNote check for that.
		if (ssid == null) {
			return;
		}
		// Notes live in <user root>/note/<ssid>.ann.
		File noteFile = new File(UsersUtil.getCurUserRootDir() + "/note/" + ssid + ".ann");
		if (mBookReaderInfo.isEpubBook()) {
			mEpubNotes = new NoteXmlParserEpub(ssid);
			mEpubNotes.setHomeFolder(mBookReaderInfo.homeFolder);
			mEpubNotes.setPublicDir(UsersUtil.getPublicDir());
			mEpubNotes.loadDom(noteFile.getAbsolutePath());
			CurBookNotes notes = mEpubNotes.getAllNotes();
			if (notes != null) {
				// The notes go to BitmapManager so they are drawn on rendered pages.
				mBitmapManager.setCurBookNotes(notes);
			}
		} else {
			mNoteXmlParser = new NoteXmlParser(ssid);
			mNoteXmlParser.setHomeFolder(mBookReaderInfo.homeFolder);
			mNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
			mNoteXmlParser.loadDom(noteFile.getAbsolutePath());
			mPdfNotes = new NoteXmlParserPdf(new File(noteFile.getParentFile(), ssid + ".pdfann"));
		}
	}

	private void initBars() {
		LayoutInflater inflater = LayoutInflater.from(this);
		mToolBarView = inflater.inflate(R.layout.reader_ex_toolbar, null);
		// Both bars anchor on the book view. The bookmarks and settings buttons dismiss the tool
		// bar before opening their own view.
		mToolBar = new PopupWindowBar(mBookView, mToolBarView);
		mToolBar.setMode(0);
		bindButton(mToolBarView, R.id.reader_ex_btn_back, EnumReaderButton.BACK);
		bindButton(mToolBarView, R.id.reader_ex_btn_catalog, EnumReaderButton.CATALOG);
		bindButton(mToolBarView, R.id.reader_ex_btn_bookmark, EnumReaderButton.BOOKMARK);
		mToolBarView.findViewById(R.id.reader_ex_btn_bookmarks).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mToolBar.dismiss();
				showBookmarks();
			}
		});
		bindButton(mToolBarView, R.id.reader_ex_btn_notes, EnumReaderButton.NOTE);
		mToolBarView.findViewById(R.id.reader_ex_btn_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mToolBar.dismiss();
				showSettings();
			}
		});

		mSettingView = inflater.inflate(R.layout.reader_ex_settings, null);
		mSettingBar = new PopupWindowBar(mBookView, mSettingView);
		mSettingBar.setMode(0);
		bindButton(mSettingView, R.id.reader_ex_btn_font_small, EnumReaderButton.FONT_ZOOM_OUT);
		bindButton(mSettingView, R.id.reader_ex_btn_font_large, EnumReaderButton.FONT_ZOOM_IN);
		bindButton(mSettingView, R.id.reader_ex_btn_read_mode, EnumReaderButton.READ_MODE);
		ListView modes = (ListView) mSettingView.findViewById(R.id.reader_ex_page_modes);
		mPageModeAdapter = new PageModeAdapter(this);
		modes.setAdapter(mPageModeAdapter);
		// The clicked row position is passed as currentStatus, and onClickButton hands it on to
		// changePageMode.
		modes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickButton(EnumReaderButton.PAGE_MODE, view, position);
			}
		});
	}

	private void bindButton(View root, int id, final EnumReaderButton button) {
		root.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickButton(button, v, 0);
			}
		});
	}

	// ------------------------------------------------------------------ ReaderListener

	@Override
	public void back() {
		finish();
	}

	@Override
	public void showHintMessage(String mootipInfo) {
		toast(mootipInfo);
	}

	@Override
	public void onLoadStatusChanged() {
		// This may be called from the loader thread, so the progress bar is updated on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPageMode != null) {
					mLoading.setVisibility(mPageMode.isLoading ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	@Override
	public boolean isLoadingPage(boolean isLoading) {
		// Unlike onLoadStatusChanged, this sets the progress bar directly and returns its argument
		// unchanged.
		mLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		return isLoading;
	}

	@Override
	public void onPageChanged(PageInfo pageInfo) {
		if (pageInfo == null) {
			return;
		}
		// A page turn clears the zoom record and the text selection. mSelEnd keeps its old value,
		// but nothing reads it while mSelStart is -1.
		mBookReaderInfo.mCurPage = new PageInfo(pageInfo.pageType, pageInfo.pageNo);
		mEpubZoom.clearZoomBookpi();
		mSelStart = -1;
	}

	@Override
	public void loadingPageSuccess(BookPageInfo bpi) {
		if (bpi == null || bpi.mPageInfo == null) {
			return;
		}
		// Keeps the loaded page's data on mCurPage so note and long-press code can map touches
		// into its bitmap, then refreshes the bookmark button.
		PageInfo pi = new PageInfo(bpi.mPageInfo.pageType, bpi.mPageInfo.pageNo);
		pi.mBookPageInfo = bpi;
		mBookReaderInfo.mCurPage = pi;
		mBookReaderInfo.mLastLoadedPage = pi;
		mLoading.setVisibility(View.GONE);
		updateToolsBar(0, mBookReaderInfo.hasBookmark(pi) ? 1 : 0);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		float w = mBookView.getWidth();
		float h = mBookView.getHeight();
		// Only a tap in the central third both ways opens the tool bar; on a 900-wide view, for
		// example, x must lie between 300 and 600. Other taps return false and are not consumed
		// here.
		if (e.getX() > w / 3 && e.getX() < w * 2 / 3 && e.getY() > h / 3 && e.getY() < h * 2 / 3) {
			toggleToolBar();
			return true;
		}
		return false;
	}

	@Override
	public void goToPage(PageInfo page) {
		if (page == null) {
			return;
		}
		// The reader stores copies it makes itself, so later changes to the caller's PageInfo
		// don't touch its state. The zoom record is cleared as on a page turn.
		mBookReaderInfo.mCurPage = new PageInfo(page.pageType, page.pageNo);
		mEpubZoom.clearZoomBookpi();
		mPageLoader.goToPage(new PageInfo(page.pageType, page.pageNo), true);
	}

	@Override
	public BookReaderInfo getBookReaderInfo() {
		return mBookReaderInfo;
	}

	@Override
	public void onClickButton(EnumReaderButton buttonEnum, View view, int currentStatus) {
		// There is no default branch; button values that are not listed do nothing.
		switch (buttonEnum) {
		case BACK:
			back();
			break;
		case CATALOG:
			mToolBar.dismiss();
			showCatalog();
			break;
		case BOOKMARK:
			toggleBookmark();
			break;
		case NOTE:
			mToolBar.dismiss();
			showNotes(mBookView);
			break;
		case FONT_ZOOM_IN:
			zoomFont(true);
			break;
		case FONT_ZOOM_OUT:
			zoomFont(false);
			break;
		case PAGE_MODE:
			changePageMode(currentStatus);
			break;
		case READ_MODE:
			changeReadMode();
			break;
		}
	}

	/** index 0：当前页是否有书签(newValue 1 有) */
	@Override
	public void updateToolsBar(int index, int newValue) {
		// Only index 0, the bookmark button, is handled.
		if (index == 0 && mToolBarView != null) {
			((Button) mToolBarView.findViewById(R.id.reader_ex_btn_bookmark))
					.setText(newValue == 1 ? R.string.reader_ex_bookmark_del : R.string.reader_ex_bookmark_add);
		}
	}

	// ------------------------------------------------------------------ 工具栏

	private void toggleToolBar() {
		// The settings bar is closed first so that only one bar is visible.
		if (mSettingBar != null) {
			mSettingBar.dismiss();
		}
		TextView title = (TextView) mToolBarView.findViewById(R.id.reader_ex_title);
		PageInfo cur = mBookReaderInfo.mCurPage;
		// The title shows the book title and current/total pages, for example "Title  12/300".
		title.setText(mBookReaderInfo.mBookTitle + "  " + cur.pageNo + "/" + mBookReaderInfo.mTotalPage);
		mToolBar.changeBackground(mBookReaderInfo.mBookReaderConfig.getReadMode());
		mToolBar.show();
	}

	private void showSettings() {
		mPageModeAdapter.setReadMode(mBookReaderInfo.mBookReaderConfig.getReadMode());
		// Selects the row for the saved page mode, and the read-mode button is labelled with the
		// opposite mode.
		mPageModeAdapter.setSelectedItem(PageModeUtil.getPosByState(mBookReaderInfo.mBookReaderConfig.getPageMode()));
		mPageModeAdapter.notifyDataSetChanged();
		((Button) mSettingView.findViewById(R.id.reader_ex_btn_read_mode)).setText(
				mBookReaderInfo.mBookReaderConfig.getReadMode() == 1 ? R.string.reader_ex_day : R.string.reader_ex_night);
		mSettingBar.changeBackground(mBookReaderInfo.mBookReaderConfig.getReadMode());
		mSettingBar.show();
	}

	// ------------------------------------------------------------------ 目录

	private void showCatalog() {
		// Only epub books get a catalog here; any other book just shows the no-catalog message.
		final bookCatelog[] catalog = mBookReaderInfo.isEpubBook() ? mBitmapManager.getCatalog() : null;
		if (catalog == null || catalog.length == 0) {
			toast(getString(R.string.reader_ex_no_catalog));
			return;
		}
		String[] items = new String[catalog.length];
		for (int i = 0; i < catalog.length; i++) {
			StringBuilder sb = new StringBuilder();
			// Each level above 1 adds one full-width space, so a level-3 entry gets two.
			for (int k = 1; k < catalog[i].level; k++) {
				sb.append("　");
			}
			items[i] = sb.append(catalog[i].title).toString();
		}
		new AlertDialog.Builder(this).setTitle(R.string.reader_ex_catalog)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// gotoCatalog maps the entry to a page; a result of 0 or less is ignored.
						int page = mBitmapManager.gotoCatalog(catalog[which].index);
						if (page > 0) {
							goToPage(new PageInfo(6, page));
						}
					}
				}).show();
	}

	// ------------------------------------------------------------------ 书签

	private void toggleBookmark() {
		PageInfo cur = mBookReaderInfo.mCurPage;
		// Bookmarks are stored per ssId, so nothing happens without one.
		if (mBookReaderInfo.ssId == null) {
			return;
		}
		if (mBookReaderInfo.hasBookmark(cur)) {
			mBookReaderInfo.deleteBookmark(cur);
			toast(getString(R.string.reader_ex_bookmark_deleted));
			updateToolsBar(0, 0);
		} else {
			// The bookmark title joins the page-type label and the formatted page number.
			String title = mBookReaderInfo.bookmarkMgr.getPageType(cur.pageType) + " "
					+ mBookReaderInfo.bookmarkMgr.getFormatPage(cur.pageNo);
			// The button text changes only when adding succeeds.
			if (mBookReaderInfo.addBookmark(title, cur)) {
				toast(getString(R.string.reader_ex_bookmark_added));
				updateToolsBar(0, 1);
			}
		}
	}

	private void showBookmarks() {
		if (mBookReaderInfo.ssId == null) {
			return;
		}
		// pages and titles are filled in the same order, so a dialog index picks the matching
		// page.
		final List<PageInfo> pages = new ArrayList<PageInfo>();
		List<String> titles = new ArrayList<String>();
		Cursor c = mBookReaderInfo.bookmarkMgr.getAllBookmark(mBookReaderInfo.ssId);
		if (c != null) {
			if (c.getCount() > 0) {
				do {
					titles.add(c.getString(c.getColumnIndex("title")));
					pages.add(new PageInfo(c.getInt(c.getColumnIndex("pageType")), c.getInt(c.getColumnIndex("pageNo"))));
				} while (c.moveToNext());
			}
			// The cursor is closed before the dialog opens because its rows were copied into the
			// lists first.
			c.close();
		}
		if (titles.isEmpty()) {
			toast(getString(R.string.reader_ex_no_bookmark));
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.reader_ex_bookmarks)
				.setItems(titles.toArray(new String[titles.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToPage(pages.get(which));
					}
				}).show();
	}

	// ------------------------------------------------------------------ 字号、翻页方式、白天夜间

	private void zoomFont(boolean in) {
		// Only epub books reflow; other formats just get a message.
		if (!mBookReaderInfo.isEpubBook()) {
			toast(getString(R.string.reader_ex_font_only_text));
			return;
		}
		// 排版时停下读页线程，免得它翻动解析器的当前页
		mPageLoader.pauseLoad();
		if (in) {
			mEpubZoom.zoomInEpub();
		} else {
			mEpubZoom.zoomOutEpub();
		}
		// The new page number is read while loading is still paused, right after the layout has
		// changed.
		int page = mBitmapManager.getCurrentPageNum();
		mPageLoader.resumeLoad();
		int state = mEpubZoom.mZoomFontState;
		// States 1 and -1 mean the size limit was reached and only a message is shown. States 100
		// and -100 mean the book was laid out again.
		if (state == 1) {
			toast(getString(R.string.reader_ex_font_max));
		} else if (state == -1) {
			toast(getString(R.string.reader_ex_font_min));
		} else if (state == 100 || state == -100) {
			// 重新排版后回到原来的位置
			mBookReaderInfo.mFontSize = mBookReaderInfo.mBookReaderConfig.getFontSize();
			mBookReaderInfo.mTotalPage = mBitmapManager.getAllPageNum();
			mBookReaderInfo.pageInfo.put(6, mBookReaderInfo.mTotalPage);
			mBitmapManager.setCount(mBookReaderInfo.mTotalPage);
			// 连续缩放时仍以缩放前记下的位置为准(EpubBookZoom 保留该记录直到翻页)
			mBookReaderInfo.mCurPage = new PageInfo(6, page > 0 ? page : 1);
			// A page of 0 or less falls back to page 1, and the total page count is refreshed
			// before going there.
			mPageLoader.goToPage(new PageInfo(6, page > 0 ? page : 1), true);
		}
	}

	private void changePageMode(int position) {
		PageMode pm = mPageModeAdapter.getPageMode(position);
		// A null mode leaves both the settings and the view unchanged.
		if (pm == null) {
			return;
		}
		// The mode is saved first because setupPageMode reads it back from the config.
		mBookReaderInfo.mBookReaderConfig.savePageMode(pm.getReadInfoState());
		mSettingBar.dismiss();
		setupPageMode();
		// The new page mode gets the current view size and reloads its pages here, because the
		// startLoad in onCreate ran only once.
		mPageMode.setScreen(mBookView.getWidth(), mBookView.getHeight());
		mPageMode.reloadBookPageInfos();
		mBookView.postInvalidate();
	}

	private void changeReadMode() {
		// Switches between 0 and 1 and saves the result. The renderer, colors and loader are then
		// updated so the pages are drawn again in the new mode.
		int mode = mBookReaderInfo.mBookReaderConfig.getReadMode() == 1 ? 0 : 1;
		mBookReaderInfo.mBookReaderConfig.saveReadMode(mode);
		mBitmapManager.setReadMode(mode);
		applyReadModeColors();
		mSettingBar.dismiss();
		mPageLoader.changeReadMode();
		mPageLoader.notifyLoader(true);
		mBookView.postInvalidate();
	}

	// ------------------------------------------------------------------ 笔记

	private void showNotes(View anchor) {
		// Epub books use a simple dialog. Other formats use a NoteListPopupWindow that is created
		// once and reused, with its read mode and note visibility refreshed each time it opens.
		if (mBookReaderInfo.isEpubBook()) {
			showEpubNotes();
			return;
		}
		if (mNoteXmlParser == null) {
			toast(getString(R.string.reader_ex_no_note));
			return;
		}
		if (mNoteListWindow == null) {
			mNoteListWindow = new NoteListPopupWindow(this, mNoteHandler, mNoteXmlParser);
			mNoteListWindow.setPdfNoteXmlParser(mPdfNotes);
			mNoteListWindow.setBookType(mBookReaderInfo.mBookType);
			mNoteListWindow.setReaderViewActionListener(this);
			mNoteListWindow.setUserName(mBookReaderInfo.extraUserName);
			mNoteListWindow.showShareMyNoteButton(View.GONE);
		}
		mNoteListWindow.setReadMode(mBookReaderInfo.mBookReaderConfig.getReadMode());
		mNoteListWindow.setViewNote(mShowNotes);
		mNoteListWindow.showNoteList(anchor);
	}

	private void showEpubNotes() {
		CurBookNotes all = mEpubNotes == null ? null : mEpubNotes.getAllNotes();
		if (all == null || all.Notes == null || all.Notes.length == 0) {
			toast(getString(R.string.reader_ex_no_note));
			return;
		}
		final NoteInfo[] notes = all.Notes;
		final int[] pages = new int[notes.length];
		String[] items = new String[notes.length];
		for (int i = 0; i < notes.length; i++) {
			BookPagesInfo bpi = new BookPagesInfo();
			// Each note's start (content id, offset) becomes a record that finds its page under
			// the current layout, so page numbers follow font changes.
			bpi.setRecord(notes[i].s_contentID + "," + notes[i].s_offset);
			pages[i] = mBitmapManager.getPageNumberByRecord(bpi);
			String kind = getString(notes[i].type == 1 ? R.string.reader_ex_add_note : R.string.reader_ex_highlight);
			items[i] = getString(R.string.reader_ex_page_of, pages[i]) + " " + kind + "：" + notes[i].getNoteTag();
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.reader_ex_notes)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A page of 0 or less means the note's position was not found, and tapping
						// that row does nothing.
						if (pages[which] > 0) {
							goToPage(new PageInfo(6, pages[which]));
						}
					}
				}).create();
		// A long press on a row asks whether to delete that note. The list view is only available
		// after create(), which is why the dialog is created first and shown afterwards.
		dialog.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(ReaderEx.this).setMessage(R.string.reader_ex_delete_note)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								deleteEpubNote(notes[position]);
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
				return true;
			}
		});
		dialog.show();
	}

	private void deleteEpubNote(NoteInfo note) {
		// Removes the note from the rendered page and from the parser, then reloads the page to
		// redraw it.
		mBitmapManager.deleteCurPageNoteById(note.getNoteID());
		mEpubNotes.removeNoteInfo(note);
		toast(getString(R.string.reader_ex_note_deleted));
		reloadCurrentPage();
	}

	private void reloadCurrentPage() {
		PageInfo cur = mBookReaderInfo.mCurPage;
		mPageLoader.goToPage(new PageInfo(cur.pageType, cur.pageNo), true);
	}

	/** 点击位置在页面位图中的坐标 */
	private float[] toPagePoint(BookPageInfo bpi, float x, float y) {
		// Maps a view point into bitmap pixels using the rectangle the page was drawn in, or
		// returns null when the page, rect or bitmap is missing, recycled or empty. Example: rect
		// left 100, width 500, bitmap width 1000 and x 350 give (350-100)*1000/500 = 500.
		if (bpi == null || bpi.mPageRectF == null || bpi.mBitmap == null || bpi.mBitmap.isRecycled()) {
			return null;
		}
		RectF r = bpi.mPageRectF;
		if (r.width() <= 0 || r.height() <= 0) {
			return null;
		}
		return new float[] { (x - r.left) * bpi.mBitmap.getWidth() / r.width(),
				(y - r.top) * bpi.mBitmap.getHeight() / r.height() };
	}

	private BookPageInfo currentPage() {
		// Returns page data attached by loadingPageSuccess or drawCurPageNote; this is null before
		// the first page has loaded.
		return mBookReaderInfo.mCurPage == null ? null : mBookReaderInfo.mCurPage.mBookPageInfo;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		// The press point is kept for askPageNote. A selection starts only on epub pages that have
		// word info.
		mPressX = event.getX();
		mPressY = event.getY();
		mSelStart = -1;
		mSelEnd = -1;
		BookPageInfo bpi = currentPage();
		if (mBookReaderInfo.isEpubBook() && bpi != null && bpi.mPageOutData != null
				&& bpi.mPageOutData.pageWordsInfo != null) {
			float[] p = toPagePoint(bpi, mPressX, mPressY);
			if (p != null) {
				// A negative offset leaves no selection, because the code below treats mSelStart <
				// 0 as no selection.
				mSelStart = bpi.mPageOutData.pageWordsInfo.getOffsetAt(p[0], p[1]);
				mSelEnd = mSelStart;
			}
		}
	}

	@Override
	public void onLongPressMove(MotionEvent event) {
		BookPageInfo bpi = currentPage();
		if (mSelStart < 0 || bpi == null || bpi.mPageOutData == null || bpi.mPageOutData.pageWordsInfo == null) {
			return;
		}
		float[] p = toPagePoint(bpi, event.getX(), event.getY());
		if (p != null) {
			int off = bpi.mPageOutData.pageWordsInfo.getOffsetAt(p[0], p[1]);
			// A point outside any word (negative offset) keeps the previous end.
			if (off >= 0) {
				mSelEnd = off;
			}
		}
	}

	@Override
	public void onLongPressUp(MotionEvent event) {
		// The release point is applied as the final end before the note dialog opens.
		onLongPressMove(event);
		if (mBookReaderInfo.isEpubBook()) {
			if (mSelStart >= 0) {
				askEpubNote();
			}
		} else {
			// Books that are not epub always ask for a note at the press position.
			askPageNote();
		}
	}

	/** epub/txt：选中的文字加高亮或批注 */
	private void askEpubNote() {
		final BookPageInfo bpi = currentPage();
		if (bpi == null || mEpubNotes == null) {
			return;
		}
		final PageWordInfo pwi = bpi.mPageOutData.pageWordsInfo;
		// The selection can run backwards, so it is ordered and e is made exclusive by adding 1.
		// Example: start 40 and end 35 give s = 35 and e = 41.
		final int s = Math.min(mSelStart, mSelEnd);
		final int e = Math.max(mSelStart, mSelEnd) + 1;
		final String text = pwi.getText(s, e);
		final EditText input = new EditText(this);
		input.setHint(R.string.reader_ex_note_hint);
		// Highlight saves the selected text as the tag with type 0; add note saves the typed text
		// with type 1.
		new AlertDialog.Builder(this).setTitle(text).setView(input)
				.setPositiveButton(R.string.reader_ex_highlight, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveEpubNote(bpi, pwi, s, e, 0, text);
					}
				}).setNeutralButton(R.string.reader_ex_add_note, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveEpubNote(bpi, pwi, s, e, 1, input.getText().toString());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void saveEpubNote(BookPageInfo bpi, PageWordInfo pwi, int s, int e, int type, String tag) {
		NoteInfo note = new NoteInfo();
		note.setType(type);
		note.setColorIndex(0);
		note.s_contentID = pwi.fileId;
		note.s_offset = s;
		note.e_contentID = pwi.fileId;
		note.e_offset = e;
		note.setNoteTag(tag == null ? "" : tag);
		// The note is stored and the page reloaded only when BitmapManager can draw it. The result
		// is passed on either way, but only success shows a message.
		Bitmap bmp = mBitmapManager.drawCurPageHighLight(pwi, note);
		boolean ok = bmp != null;
		if (ok) {
			mEpubNotes.addNoteInfo(note);
			reloadCurrentPage();
		}
		onSaveNoteComplete(ok, note.colorIndex);
	}

	/** 其它格式：在长按处加一条批注 */
	private void askPageNote() {
		final BookPageInfo bpi = currentPage();
		final float[] p = toPagePoint(bpi, mPressX, mPressY);
		// Needs a mapped press point and a note parser.
		if (p == null || mNoteXmlParser == null) {
			return;
		}
		final EditText input = new EditText(this);
		input.setHint(R.string.reader_ex_note_hint);
		new AlertDialog.Builder(this).setTitle(R.string.reader_ex_add_note).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PageInfo pi = bpi.mPageInfo;
						// Stores the page, the bitmap size and the point in bitmap space, with
						// blue as the color.
						mNoteXmlParser.addNote(pi.pageType, pi.pageNo, bpi.mBitmap.getWidth(), bpi.mBitmap.getHeight(), p[0],
								p[1], input.getText().toString(), Color.BLUE);
						onSaveNoteComplete(true, Color.BLUE);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** 画页时当前页的位置已记在 bpi.mPageRectF，笔记的坐标由此换算 */
	@Override
	public void drawCurPageNote(BookPageInfo pageInfo) {
		// Page data is attached only when the page being drawn equals mCurPage.
		if (pageInfo != null && mBookReaderInfo.mCurPage != null && pageInfo.mPageInfo != null
				&& pageInfo.mPageInfo.equals(mBookReaderInfo.mCurPage)) {
			mBookReaderInfo.mCurPage.mBookPageInfo = pageInfo;
		}
	}

	@Override
	public void onSaveNoteComplete(boolean isSuccess, int color) {
		if (isSuccess) {
			toast(getString(R.string.reader_ex_note_saved));
		}
	}

	/** 笔记列表窗口的“显示/隐藏笔记”：what 1，arg1 为 1 显示 */
	@Override
	public void onNotifyMessage(Message msg) {
		if (msg.what == 1) {
			mShowNotes = msg.arg1 == 1;
			if (mBookReaderInfo.isEpubBook() && mEpubNotes != null) {
				// Hiding swaps in an empty CurBookNotes, and the notes come back from the parser
				// when shown again. For other formats only mShowNotes changes, and the note list
				// uses it the next time it opens.
				CurBookNotes notes = mShowNotes ? mEpubNotes.getAllNotes() : new CurBookNotes();
				mBitmapManager.setCurBookNotes(notes);
				reloadCurrentPage();
			}
		}
	}

	// ------------------------------------------------------------------ 进度与最近阅读

	/** 记下阅读进度，书进入最近阅读列表 */
	private void saveRecent() {
		if (mBookReaderInfo == null || mBookReaderInfo.ssId == null || recentDao == null) {
			return;
		}
		try {
			// The book needs a row in the books table; without one it is neither updated nor added
			// to recent reading.
			Book book = bookDao.get(mBookReaderInfo.ssId, SqliteBookDao.BOOK_INFO_MAPPER);
			if (book == null) {
				return;
			}
			PageInfo cur = mBookReaderInfo.mCurPage;
			// 阅读进度(读页线程翻页时也会写)
			if (cur.pageType == 6 && mBookReaderInfo.mTotalPage > 0) {
				book.startPage = cur.pageNo;
				book.pageNum = mBookReaderInfo.mTotalPage;
				bookDao.update(book);
			}
			book.pageType = cur.pageType;
			book.pageNo = cur.pageNo;
			book.fromType = mBookReaderInfo.bookFromType;
			book.extInfo = getIntent().getStringExtra("extInfo");
			recentDao.insertOrUpdate(book);
		} catch (Exception e) {
			// Exceptions are printed and ignored so that saving never interrupts the lifecycle
			// call.
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mOpened) {
			// The default bookmark records the current position before the recent entry is
			// written.
			mBookReaderInfo.setDefaultBookmark();
			saveRecent();
		}
	}

	@Override
	protected void onDestroy() {
		if (mOpened) {
			if (mToolBar != null) {
				mToolBar.dismiss();
			}
			if (mSettingBar != null) {
				mSettingBar.dismiss();
			}
			// The loader is stopped before BitmapManager is destroyed and the book closed, because
			// the loader renders through them.
			mPageLoader.stopLoad();
			if (mEpubNotes != null) {
				mEpubNotes.save();
			}
			if (mNoteXmlParser != null) {
				mNoteXmlParser.save();
			}
			mBitmapManager.destroy();
			mBookReaderInfo.closeBook();
		}
		super.onDestroy();
	}

	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
