package com.elnoren.bookshelf;

import android.annotation.SuppressLint;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.google.inject.Singleton;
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

/**
 * A singleton activity that also acts as a Provider of BookViewEventAdapter. Its get() returns the
 * activity itself, so anything injected with that provider sends its book events here.
 */
@Singleton
public class BookShelf extends AbsSearchActivity implements BookOperation.BookViewEventAdapter,
        Provider<BookOperation.BookViewEventAdapter>, SearchBarControl.SearchBarActionListener, View.OnClickListener {
    /**
     * The ssid of the placeholder "add book" entry that initAddBtn writes into both the book table
     * and the shelf table. onClickDelete stops its delete loop when it reaches this ssid.
     */
    public static String SSId = "1111";

    /**
     * bookStyle holds STYLE_SHELF or STYLE_LIST. BooksViewWrapper uses it to choose between the
     * grid and the list, and onStop saves it under "bookStyle".
     */
    private static final int STYLE_SHELF = 0;
    private static final int STYLE_LIST = 1;
    private static final String TAG=BookShelf.class.getSimpleName();
    private String extHomeFolderPath;
    private int bookStyle = STYLE_SHELF;
    private WindowEventMgr windowEventMgr = new WindowEventMgr();
    /**
     * Starts as "unknown" rather than null. With this value, the first switchClassify(null) sees a
     * difference and loads the unclassified books. doAction sets it back to "unknown" for the same
     * reason.
     */
    private String classifyId = "unknown";
    private boolean startClassifyWithEdit = false;

    /**
     * A device id supplied by injection under the name "uniqueId". onReusmeDL passes it to the
     * path client.
     */
    @Inject
    @Named("uniqueId")
    private String uniqueId;
    @Inject
    private IBookDao bookDao;
    @Inject
    private IShelfDao shelfDao;
    @Inject
    private IRecentBookDao recentDao;
    @Inject
    private RecentAdapter recentAdapter;
    @Inject
    private BookAdapter booksAdapter;
    @Inject
    private HttpAsyncClientProvider httpClientProvider;
    @Inject
    private IClassifyDao classifyDao;
    @Inject
    private AsynPathRequest pathClient;
    @Inject
    private SharedPreferences preferences;
    /**
     * A result with this request code only makes the adapter redraw, so reading progress shows
     * after the reader closes.
     */
    private static final int BOOK_OPEN_REQUEST_CODE = 0;
    private BooksViewWrapper booksViewWrapper;
    /**
     * onReusmeDL creates a new handler on each call, and setParams overwrites it with the helper
     * and book of whichever request reported an expired path.
     */
    private PathExpiredHandler pathExpiredHandler;

    private ImageView btnAdd, btnScan, btnDone;
    private Button btnDel, btnBack, btnCance;
    private GridView booksGridView;
    private ListView booksListView;
    private View booksListContainer;
    /**
     * Owned by the activity. updateBooksCursor closes the old cursor before replacing it, and
     * onDestroy closes the last one.
     */
    private Cursor booksCursor;
    private View booksGridContainer;
    private View shelf_root;
    private AddBookPopupMenu menuPopup;
    private MenuPopupDismissListener menuPopupDismissListener;
    private TextView tvTitle;
    private RecentViewGroup recentContainer;
    private TextView tvNoRecentBook;
    /**
     * Created in initBookShelf. setInEditState passes the same set to the adapter, so the adapter
     * and onSelectBook work on one collection.
     */
    private Set<Book> seletedBooks;

    protected GestureDetector gestureDetector;

    /**
     * Both receivers are registered in initBookShelf and unregistered in onDestroy.
     */
    private ResumeDownloadBroadcastReceiver RDReceiver = null;
    private IntentFilter dlFilter;
    private CoverFinishedBroadcastReceiver coverReceiver = null;
    private IntentFilter coverFilter;
    /**
     * A scanned code waiting for login to finish. It is cleared as soon as onCaptureISBNLoading
     * has been called with it.
     */
    private String isbn;
    public static final int CAPTURE_REQUEST_CODE = 991;
    public static final int LOGIN_REQUEST_CODE = 992;
    public static final int CAPTURE_LOADING_CODE = 993;
    public static final int LOADING_FROM_WEIXIN = 1001;
    private LoginServiceConnection loginServiceConnection;
    private boolean canOpenBook = true;
    /**
     * When true, onCreate makes sure the placeholder add-book entry exists before the shelf loads.
     */
    protected boolean isInitAddBtn = true;
    private LoadingDialog loadingDialog;
    /**
     * A scanned code that contains either of these prefixes skips the login check in
     * startISBNLoading.
     */
    public final static String touchMachine = "BORROWMACHINE:";
    public final static String GEDE = "GEDE:";
    public static final int LOADING_BORROWING_INFORMATION = 500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before injectViews looks up views inside it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookshelf);
        injectViews();
        // This dialog is shown briefly when a book opens and dismissed in onStop.
        loadingDialog = new LoadingDialog(this, R.style.customer_dialog);
        loadingDialog.setLoadingText(R.string.opening_book_please_wait);// 提示message
        if (isInitAddBtn) {
            initAddBtn();
        }
        // The recent-books header has to be added to the grid before initBookShelf sets the grid's
        // adapter.
        initRecentShelf();
        initBookShelf();

        // Every touch passes through dispatchTouchEvent into this detector. A fling to the right
        // closes the shelf with an animation.
        gestureDetector = new GestureDetector(this,
                new MyGestureListener(this) {
                    @Override
                    public void onFling2RightDetected() {
                        AnimationHelper.finishWithAnimation(BookShelf.this);
                    }

                });

        // Starts the download service and records its class name with the application, which
        // manages services by name.
        startService(new Intent(this, DownloadService.class));
        loginServiceConnection = new LoginServiceConnection();
        BookShelfManager.getInstance().bindLogin(this, loginServiceConnection);
        // 将创建的service添加到DroidApplication进行统一管理；
        ((DroidApplication) getApplication()).addService(DownloadService.class
                .getName());
        // The download provider is created after the shelf is initialised. It is first used when a
        // download or cover request arrives.
        bookDownloadprovider = new BookDownloadProvider();
        bookDownloadprovider.bridge(this);
    }

    /**
     * Loads the fade-in animation and makes the view visible as soon as the animation starts. A
     * duration of 0 or less keeps the duration defined in the resource.
     */
    private void viewAlphaIn(final View view, int duration) {
        Animation alphaInAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.alpha_fade_in);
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
     * The fade-out counterpart of viewAlphaIn: the view is set to GONE when the animation starts.
     * A duration of 0 or less keeps the duration from the resource.
     */
    private void viewAlphaOut(final View view, int duration) {
        Animation alphaOutAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.alpha_fade_out);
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

    /**
     * The block runs when the placeholder is missing from either table. insertIfNotExist keeps the
     * book row from being written twice, and the shelf row is checked again on its own. Example:
     * the book row exists but the shelf row does not, so only insertShelfAddBook writes anything.
     * bookType and orderBy are set to -1 on this entry.
     */
    private void initAddBtn() {
        if (!bookDao.exist(SSId) || !shelfDao.isExist(SSId)) {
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
     * 判断书架是否有书
     */
    protected boolean isBookShelfHasBook() {
        // Returns true when getAllshelfbooks gives back a non-empty list.
        List<Book> books = shelfDao.getAllshelfbooks();
        if (books.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the previous selection before handing the set to the adapter, so edit mode always
     * starts with nothing selected. The add, scan and back buttons give way to delete and cancel.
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
        // Uses the "title" intent extra if there is one; otherwise the default shelf title.
        String title = getIntent().getStringExtra("title");
        if (title == null)
            title = getString(R.string.my_bookshelf);
        tvTitle.setText(title);

        booksViewWrapper = new BooksViewWrapper();

        menuPopupDismissListener = new MenuPopupDismissListener();
        booksGridView.setAdapter(booksAdapter);
        booksGridView.setTag(R.layout.book);
        // Starting a drag puts the shelf into edit mode. Dropping moves the item in the adapter
        // first and then saves the new order of all items with updateOrder.
        booksGridView.setOnDragListener(new GridView.OnDragListener() {
            @Override
            public void onDragStart(int startPosition) {
                onEditBook();
            }

            @Override
            public void onDrag(int moveX, int moveY) {

            }

            @Override
            public void onDragStop(int startPostion, int stopPosition) {
                booksAdapter.changeOrder(startPostion, stopPosition);
                updateOrder();
            }
        });
        booksListView.setAdapter(booksAdapter);
        booksListView.setTag(R.layout.book1);

        btnDone.setVisibility(View.GONE);

        btnScan.setVisibility(View.VISIBLE);
        btnAdd.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);

        btnAdd.setOnClickListener(this);
        btnScan.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnCance.setOnClickListener(this);

        // Must be created before any selection callback arrives; onSelectBook ignores events while
        // it is still null.
        seletedBooks = new HashSet<Book>();

        // This local variable hides the field. The category comes from the "classify" intent
        // extra, or from the value onPause last saved, and may end up null.
        String classifyId = getIntent().getStringExtra("classify");
        if (classifyId == null) {
            classifyId = preferences.getString("classify", null);
        }
        switchClassify(classifyId);

        // Marks the last adapter position as not draggable. Example: 5 items make position 4
        // fixed. updateBooksCursor sets this again after every reload.
        booksGridView
                .setUndragablePositions(new int[] {booksAdapter.getCount() - 1});
        setExtHomeFolderFile();
        httpClientProvider.bridge(this);

        RDReceiver = new ResumeDownloadBroadcastReceiver();
        dlFilter = new IntentFilter();
        dlFilter.addAction("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching these receivers.
        registerReceiver(RDReceiver, dlFilter, RECEIVER_NOT_EXPORTED);

        coverReceiver = new CoverFinishedBroadcastReceiver();
        coverFilter = new IntentFilter(MyIntents.ACTION_COVER_FINISHED);
        // Each finished cover download triggers a redraw of the matching visible book view in
        // CoverFinishedBroadcastReceiver.
        registerReceiver(coverReceiver, coverFilter, RECEIVER_NOT_EXPORTED);

    }

    private void initRecentShelf() {
        // Inflates the recent-books header and connects its RecentViewGroup to the injected
        // recentAdapter.
        View recentView = create(R.layout.bookshelf_recent);
        booksGridView.addHeaderView(recentView);
        recentContainer = (RecentViewGroup) view(recentView, R.id.recentContainer);
        tvNoRecentBook = (TextView) view(recentView, R.id.tvNoRecentBook);
        recentContainer.setAdapter(recentAdapter);
    }

    private void setExtHomeFolderFile() {
    }

    @Override
    @SuppressLint("NewApi")
    protected void injectViews() {
        // The grid container is part of the activity layout. The list container is inflated on its
        // own with create and is not attached here.
        super.injectViews();
        booksGridContainer = view(R.layout.bookshelf_grid);
        booksGridView = (GridView) view(R.id.bookshelf);
        // booksListContainer is used here only to find the list view.
        booksListContainer = create(R.layout.bookshelf_list);
        booksListView = (ListView) view(booksListContainer, R.id.booklist);

        btnAdd = (ImageView) view(R.id.ivAddBook);
        btnAdd.setImageResource(R.drawable.add_book_icon);
        btnScan = (ImageView) view(R.id.ivScan);
        btnScan.setImageResource(R.drawable.iv_scanner_press);
        btnDel = (Button) view(R.id.btnRight2);
        btnBack = (Button) view(R.id.btnBack);
        btnCance = (Button) view(R.id.btnLeft);
        btnDone = (ImageView) view(R.id.btnDone);

        tvTitle = (TextView) view(R.id.tvTitle);
        shelf_root = view(R.id.shelf_root);
        btnBack.setText(R.string.book_shelf_back_text);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The add button toggles the popup: if it is showing it is dismissed, otherwise a new one
        // opens at the bottom with shelf_root faded in. MenuPopupDismissListener fades shelf_root
        // out again.
        if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.ivAddBook) {
            if (menuPopup != null && menuPopup.isShowing()) {
                menuPopup.dismiss();
            } else {
                menuPopup = new AddBookPopupMenu(BookShelf.this);
                menuPopup.setOnDismissListener(menuPopupDismissListener);
                menuPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                shelf_root.setVisibility(View.VISIBLE);
                viewAlphaIn(shelf_root, 0);
            }
        } else if (id == R.id.btnRight2) {
            onClickDelete();
        } else if (id == R.id.btnLeft) {
            cancelEditState();
        } else if (id == R.id.ivScan) {
            BookShelfManager.getInstance().onScannerAction(
                    BookShelf.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first check is separate from the else-if chain below it, so returning from the
        // reader also reaches the other branches.
        if (requestCode == BOOK_OPEN_REQUEST_CODE) {
            booksAdapter.notifyDataSetChanged();
        }
        // A scan result that comes back with data starts the ISBN flow; a result with no data is
        // ignored.
        if (requestCode == CAPTURE_REQUEST_CODE && data != null) {
            startISBNLoading(data);
        } else if (requestCode == CAPTURE_LOADING_CODE && resultCode == 1) {
            updateBooksCursor(classifyId);
            booksViewWrapper.requestLayout();
            showDialog();
        } else if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            if (isbn != null) {
                BookShelfManager.getInstance().onCaptureISBNLoading(this, isbn);
                isbn = null;
            }
        }

    }

    protected void startISBNLoading(Intent data) {
        // The code is stored in the field first, so a login round trip can still find it in
        // onActivityResult.
        isbn = data.getStringExtra("CaptureIsbn");
        if (isbn != null) {
            StatWrapper.onScanBarcode(BookShelf.this);
            // 判断是否是借阅机设备的条形码，若是则免登录直接借阅图书
            if ((isbn.contains(touchMachine) || isbn.contains(GEDE))) {
                BookShelfManager.getInstance().onCaptureISBNLoading(this, isbn);
                isbn = null;
            } else {
                // If checkLogin returns true, isbn keeps the code until LOGIN_REQUEST_CODE comes
                // back with RESULT_OK. If it returns false, the code is handled here at once.
                if (!BookShelfManager.getInstance().checkLogin(this, LOGIN_REQUEST_CODE)) {
                    BookShelfManager.getInstance().onCaptureISBNLoading(this, isbn);
                    isbn = null;
                }
            }
        }
    }

    /**
     * 添加完成，提醒继续扫描或者去书架。
     */
    private void showDialog() {
        // The negative button has no listener and only closes the dialog. The positive button
        // opens the scanner again.
        new CustomerDialog(BookShelf.this)
                .setMessage(R.string.already_add_to_bookshelf)
                .setNegativeButton(R.string.goto_bookshelf, null)
                .setPositiveButton(R.string.continue_to_scan,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BookShelfManager.getInstance().onScannerAction(
                                        BookShelf.this);
                            }
                        }).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reloads the current category; the new intent's extras are not read.
        super.onNewIntent(intent);
        updateBooksCursor(classifyId);
        booksViewWrapper.requestLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The recent row refreshes each time the activity becomes visible, so books read in the
        // reader show up.
        updateRecentBooks();
        L.i("bookshelf onStart...");
    }

    @Override
    protected void onStop() {
        loadingDialog.dismiss();
        // commit() writes the chosen view style synchronously before the activity stops.
        preferences.edit().putInt("bookStyle", bookStyle).commit();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor may already have been closed by updateBooksCursor, so it is closed only if
        // still open.
        if (booksCursor != null && !booksCursor.isClosed()) {
            booksCursor.close();
        }
        httpClientProvider.destroy();
        bookDownloadprovider.destroy();

        // These receivers were registered in initBookShelf.
        unregisterReceiver(RDReceiver);
        unregisterReceiver(coverReceiver);
        // The connection is set to null after unbinding so it cannot be unbound twice.
        if (loginServiceConnection != null) {
            BookShelfManager.getInstance().unBindLogin(this,
                    loginServiceConnection);
            loginServiceConnection = null;
        }

    }

    /**
     * Saves the adapter's current order on a background thread. Position i gets orderBy = count -
     * i, so the first item has the highest value and the "orderBy desc" query keeps it first.
     * Example: 4 items get 4, 3, 2, 1.
     */
    private void updateOrder() {
        new Thread() {
            @Override
            public void run() {
                int count = booksAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    Book book = (Book) booksAdapter.getItem(i);
                    shelfDao.updateOrder(book.getSsid(), count - i);
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Window listeners hear about the show event before the cursor reloads and the layout
        // animation runs.
        windowEventMgr.fireWindowShowEvent();
        updateBooksCursor(classifyId);
        booksViewWrapper.startLayoutAnimation();
    }

    /**
     * 更新最近书籍
     */
    public void updateRecentBooks() {
        // Asks the DAO for 4 recent books with the short info mapper. An empty result shows the
        // "no recent books" text.
        List<Book> tempBooks = recentDao.getRecentBooks(4, RecentBookDao.BOOK_SIMPLE_INFO_MAPPER);
        recentAdapter.changeBooks(tempBooks);
        if (tempBooks.size() == 0) {
            tvNoRecentBook.setVisibility(View.VISIBLE);
        } else {
            tvNoRecentBook.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        windowEventMgr.fireWindowHiddenEvent();
        // Saves the current category for the next start. A null category removes the key, so
        // initBookShelf falls back to null and loads the unclassified books.
        SharedPreferences.Editor editor = preferences.edit();
        if (classifyId != null) {
            editor.putString("classify", classifyId);
        } else {
            editor.remove("classify");
        }
        editor.commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A gesture the detector consumes never reaches the normal dispatch, so a right fling is
        // not also handled as a tap.
        return gestureDetector.onTouchEvent(ev) ? true : super
                .dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // When in edit mode, Back leaves edit mode and keeps the activity open.
        if (!cancelEditState()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when edit mode was active and has now ended. The selection set stays as it
     * is; setInEditState clears it next time.
     */
    public boolean cancelEditState() {
        if (booksAdapter.isEditMode()) {
            booksAdapter.setEditMode(false);
            booksAdapter.notifyDataSetChanged();
            btnAdd.setVisibility(View.VISIBLE);
            btnScan.setVisibility(View.VISIBLE);
            btnCance.setVisibility(View.GONE);
            btnDel.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);

            return true;
        }

        return false;
    }

    public void switchClassify(String classify) {
        switchClassify(classify, null);
    }

    /**
     * An id that classifyDao cannot find leaves c null, so classifyId becomes null and the
     * unclassified books are loaded. A reload happens only when the id changes. Examples: "a" to
     * "a" does nothing, null to null does nothing, "unknown" to null reloads. The one-argument
     * overload passes null as the selection.
     */
    public void switchClassify(String classify, Set<Book> selected) {
        Classify c = null;
        if (classify != null) {
            c = classifyDao.get(classify);
        }
        if ((classifyId != null || classify != null)
                && (classifyId == null || !classifyId.equals(classify))) {
            classifyId = c == null ? null : c.uuid;
            updateBooksCursor(classifyId);
            booksAdapter.setSelectedBooks(selected);
            booksViewWrapper.startLayoutAnimation();
        }
    }

    @Override
    public void onSelectBook(Book book, boolean selected) {
        // Selection events that arrive before initBookShelf has created the set are ignored.
        if (seletedBooks != null) {
            if (selected) {
                seletedBooks.add(book);
            } else {
                seletedBooks.remove(book);
            }
            // The delete button label shows the selection count after every add or remove.
            countSelectedNum(seletedBooks.size());
        }
    }

    protected void countSelectedNum(final int size) {
        // The text is set in a Runnable posted to the button, so this method can be called from
        // any thread.
        btnDel.post(new Runnable() {
            @Override
            public void run() {
                btnDel.setText(String.format(getResources().getString(
                        R.string.delete_num), size));
            }
        });

    }

    protected void AllBooksDelete() {

    }

    @Override
    public void onReadBook(String book_id, BookView view) {
        // The loading dialog is closed 1000 ms later whether or not the reader has appeared.
        if (canOpenBook) {
            Book book = view.getBook();
            Intent intent = getOpenIntent(book);
            if (intent != null) {
                loadingDialog.show();// 启动加载进度条
                // 在设定的延时后启动给定的 Runnable
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, 1000);// 延迟时长单位ms
                // The user name and cloud server extras are added only for a logged-in, non-guest
                // user.
                String userName = getUsername();
                if (userName != null) {
                    intent.putExtra("extra_user_name", userName);
                    intent.putExtra("extra_cloud_svr",
                            "http://cloud.example/cloud");
                }
                startActivityForResult(intent, BOOK_OPEN_REQUEST_CODE);
                StatWrapper.onBsReadBook(this,
                        NetUtil.encodeParams(book.toNameValuePairs()));
            } else {
                // A null intent means no book file was found; the user is offered removal of the
                // shelf entry.
                showBookFileNotExistDlg(book);
            }
        }
    }

    private Intent getOpenIntent(Book book) {
        // Tries the default location first. If that fails, it tries the home sub-folder on primary
        // storage and then on secondary storage, skipping any candidate equal to
        // ConstantModule.homeFolder.
        Intent intent = Util.getOpenIntent(true, BookShelf.this, book);
        if (intent == null) {
            File externalStorage = StorageUtils.getExternalStorage();
            File homeFolder = new File(externalStorage, ConstantModule.subFolderRelativePath);
            if (!homeFolder.equals(ConstantModule.homeFolder)) {
                intent = Util.getOpenIntent(homeFolder, true, BookShelf.this, book);
            }
            if (intent == null) {
                externalStorage = StorageUtils.getSecondaryStorage();
                homeFolder = new File(externalStorage, ConstantModule.subFolderRelativePath);
                if (!homeFolder.equals(ConstantModule.homeFolder)) {
                    intent = Util.getOpenIntent(homeFolder, true, BookShelf.this, book);
                }
            }
            // The extra carries the last folder that was tried, which is the folder the intent was
            // built from, so the reader knows which root to use.
            if (intent != null) {
                intent.putExtra("homeFolder", homeFolder.getPath());
            }
        }
        return intent;
    }

    private String getUsername() {
        // Returns null for an empty or "guest" name. Otherwise it URL-encodes the name, turns the
        // encoder's "+" into "%20", and puts the school id and "_" in front. Example: "Ann Lee"
        // becomes "<schoolId>_Ann%20Lee". If encoding fails, the raw name is kept.
        String userName = BookShelfManager.getInstance().getUserName(this);
        if (StringUtil.isEmpty(userName) || userName.equals("guest")) {
            userName = null;
        } else {
            try {
                userName = URLEncoder.encode(userName, "utf-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            userName = BookShelfManager.getInstance().getSchoolId(this) + "_" + userName;
        }
        return userName;
    }

    private void showBookFileNotExistDlg(final Book book) {
        // Confirming removes the book from the shelf and recent tables and refreshes both views.
        // No files are deleted here.
        new CustomerDialog(BookShelf.this)
                .setMessage(R.string.book_not_exist_sure_to_delte)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                shelfDao.delete(book.ssid);
                                recentDao.delete(book.ssid);
                                updateBooksCursor(classifyId);
                                updateRecentBooks();
                            }
                        }).show();
    }

    @Override
    public void onReusmeDL(String book_id, final BookView view) {
        Log.e(TAG, "onReusmeDL bookid:" + book_id);
        final Book book = view.getBook();
        // If the protocol is missing, it is read from the old-style download index. If the index
        // exists but has no protocol, nothing happens. Once the protocol is saved, the old temp
        // and index files are deleted.
        if (book.bookProtocol == null) {
            DownloadIndex dlIndex = DownloadIndex.getIndex(
                    ConstantModule.homeFolder, book.ssid, true);
            if (dlIndex != null) {
                book.bookProtocol = dlIndex.getBookProtocol();
                if (book.bookProtocol == null) {
                    return;
                }
                if (shelfDao.updateBookProtocol(book_id, book.bookProtocol))
                    deleteTempFile(book);
            }
        }
        if (book.getBookProtocol() == null
                || book.getBookProtocol().startsWith("book://")) {
            String userName = BookShelfManager.getInstance().getUserName(this);
            // Empty or guest users are sent to the path server as "unRegister". Other users are
            // sent as the school id, "_" and the name, without URL encoding.
            if (StringUtil.isEmpty(userName) || userName.equals("guest")) {
                userName = "unRegister";
            } else {
                userName = BookShelfManager.getInstance().getSchoolId(this) + "_" + userName;
            }
            pathClient.setUserName(userName);
            pathClient.setUniqueId(uniqueId);
            pathClient.setClient(httpClientProvider);
            final ResumeAsynPathRequestHelper pathRequestHelper = new ResumeAsynPathRequestHelper();
            pathRequestHelper.setContext(this).setPathClient(pathClient)
                    .setAlert(false);
            // The book view is the download listener, so resolved downloads, errors and progress
            // are reported to it.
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
            // completed == 2 is the cancelled state set by onCancelDL. It is reset to 0 in the
            // database and on the view before the restart.
            if (view.getBook().completed == 2) {
                shelfDao.updateCompletedFlag(book_id, 0);
                view.getBook().completed = 0;
            }
            // The helper is stored in BookDownloadManager under the ssid until proccesPathResponse
            // removes it. With no protocol, onException(0, ...) takes its error branch at once,
            // because only code 300 is retried.
            if (book.getBookProtocol() != null) {
                executePathRequest(pathRequestHelper, book.getBookProtocol());
                BookDownloadManager.put(String.valueOf(book.ssid),
                        pathRequestHelper);
            } else {
                pathRequestHelper.onException(0, null, null);
            }
        } else {
            onReusmeDLOPDS(book, view);
        }
    }

    private void executePathExpired(
            final ResumeAsynPathRequestHelper pathRequestHelper,
            final Book book) {
        // Asks BookShelfManager for a fresh protocol. A null result does nothing. The fixed error
        // string leads to a toast asking the user to log in and an error on the listener. Any
        // other string is saved as the new protocol and requested again.
        BookShelfManager.getInstance().onExecutePathExpired(BookShelf.this, book,
                new AsyncTaskListenerImpl() {
                    @Override
                    public void onPostExecute(Object obj) {
                        if (obj != null) {
                            if (obj.equals("验证错误")) {
                                ToastManager
                                        .showTextToast(
                                                getApplicationContext(),
                                                String.format(
                                                        "请登录后继续下载:《%s》",
                                                        book.title));
                                pathRequestHelper.listener.onError(
                                        String.valueOf(book.ssid), null);
                            } else {
                                book.bookProtocol = (String) obj;
                                shelfDao.updateBookProtocol(book.ssid,
                                        book.bookProtocol);
                                executePathRequest(pathRequestHelper,
                                        (String) obj);
                            }
                        }
                    }
                });

    }

    private void executePathRequest(
            ResumeAsynPathRequestHelper pathRequestHelper, String protocol) {
        // If the HTTP client is not ready, this rebinds it and blocks the calling thread until it
        // is ready, then executes the request.
        if (!httpClientProvider.isReady()) {
            httpClientProvider.bridge(this);
            httpClientProvider.awaitForReady();
        }
        pathRequestHelper.execute(protocol);
    }

    @Override
    public void onCancelDL(String book_id, BookView view) {
        Log.e("bookview", "onCancelDL");
        Book book = view.getBook();
        // Cancels the running task and saves completed = 2. onReusmeDL and proccesPathResponse
        // both check this value.
        bookDownloadprovider.cancelTask(String.valueOf(book_id));
        this.shelfDao.updateCompletedFlag(book_id, 2);
        book.completed = 2;
        view.setProgressColor(true);
    }

    @Override
    public void onNoCover(Book book) {
        File localCover = UtilBookFileCover.getCoverFile(book);
        // A cover download starts only when no local cover file exists and the book has a
        // non-empty cover URL.
        if (!localCover.exists() && !TextUtils.isEmpty(book.cover)) {
            bookDownloadprovider.downloadCover(this, book.ssid, book.cover,
                    localCover.getAbsolutePath());
        }
    }

    private void deleteLocalBook(Book book) {
        File bookFile = Util.getBookFile(book);
        // Files under extHomeFolderPath are left in place. With an empty bookPath the book's whole
        // parent folder is deleted; otherwise only the book file. Temp files are removed in either
        // case.
        if (!isLocalLibraryBook(bookFile.getAbsolutePath())) {
            if (bookFile.exists()) {
                if (StringUtil.isEmpty(book.bookPath)) {
                    Utils.deleteFiles(bookFile.getParentFile().getAbsolutePath());
                } else {
                    Utils.deleteFiles(bookFile.getAbsolutePath());
                }
            }
        }

        deleteTempFile(book);
    }

    private boolean isLocalLibraryBook(String bookPath) {
        // Returns false whenever extHomeFolderPath is null.
        return (extHomeFolderPath != null && bookPath
                .startsWith(extHomeFolderPath));
    }

    private void deleteTempFile(Book book) {

        // Removes the old-style dl.temp and dl.index files in <homeFolder>/<ssid> and the ".temp"
        // file next to the book file. File.delete simply returns false for files that are not
        // there.
        File fbookfolder = new File(ConstantModule.homeFolder, "" + book.ssid);
        final File ftemp = new File(fbookfolder, "dl.temp");
        final File findex = new File(fbookfolder, "dl.index");
        final File fNewTemp = new File(Util.getBookFile(book).getAbsolutePath()
                + ".temp");

        ftemp.delete();
        findex.delete();
        fNewTemp.delete();
    }

    @Override
    public BookOperation.BookViewEventAdapter get() {
        return this;
    }

    @Override
    public void doAction(SearchBarControl control, String kw) {
        // Replaces the category cursor with search results. classifyId is set to "unknown" so the
        // next switchClassify reloads. A keyword that becomes empty after escaping gives a null
        // cursor, which leaves the shelf unchanged. The search bar is hidden in both cases.
        booksCursor = getLikeBooksCursor(kw);
        if (booksCursor != null) {
            classifyId = "unknown";
            booksAdapter.changeCursor(booksCursor);
            booksViewWrapper.requestLayout();
        }
        control.show(false);
    }

    private void onReusmeDLOPDS(Book book, BookView view) {
        Log.e("bookview", "onReusmeDLOPDS");
        // Blocks until the HTTP client is ready, as executePathRequest does.
        if (!httpClientProvider.isReady()) {
            httpClientProvider.bridge(this);
            httpClientProvider.awaitForReady();
        }
        try {
            // The protocol string is used directly as the download URL, with login details taken
            // from ConstantModule. Any exception is logged, and the cancelled flag is still reset
            // afterwards.
            BookShelfManager.getInstance().onSetOpdsLoginInfo(BookShelf.this, book.bookProtocol);
            book.pdzUrl = book.bookProtocol;
            bookDownloadprovider.addTask(book, shelfDao, view,
                    ConstantModule.USER_AGENT,
                    ConstantModule.LoginName, ConstantModule.LoginPw);

            File localCover = UtilBookFileCover.getCoverFile(book);
            if (!localCover.exists() && !TextUtils.isEmpty(book.cover)) {
                bookDownloadprovider.downloadCover(this, book.ssid, book.cover,
                        localCover.getAbsolutePath());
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

    /**
     * Keeps window show and hide listeners for the activity and delivers onPause and onResume to
     * them. Every other adapter method throws UnsupportedOperationException.
     */
    class WindowEventMgr implements BookOperation.BookViewEventAdapter {
        /**
         * A synchronized list, so listeners can be added or removed while events are being sent.
         */
        List<BookOperation.WindowListener> listeners = Collections
                .synchronizedList(new LinkedList<BookOperation.WindowListener>());

        @Override
        public void onReadBook(String book_id, BookView view) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onReusmeDL(String book_id, BookView view) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onCancelDL(String book_id, BookView view) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void addWindowListener(BookOperation.WindowListener l) {
            listeners.add(l);
        }

        @Override
        public void removeWindowListener(BookOperation.WindowListener l) {
            listeners.remove(l);
        }

        /**
         * Each listener runs in its own try block, so one that throws is logged and does not stop
         * the others.
         */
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

        @Override
        public void onSelectBook(Book book, boolean selected) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onAddBook() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onEditBook() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onNoCover(Book book) {
            throw new UnsupportedOperationException();
        }
    }


    private BookDownloadProvider bookDownloadprovider;

    /**
     * Called by ResumeAsynPathRequestHelper when the path server reports code 300 and retries are
     * left.
     */
    public interface PathExpiredListener {
        public void onPathExpired();
    }

    /**
     * A path request helper for resuming one book. It turns a resolved path into a download task
     * and counts expired-path retries.
     */
    public class ResumeAsynPathRequestHelper extends AsynPathRequestHelper {
        DownloadListener listener;
        private static final int MAX_PATH_EXPIRED_TIMES = 3;
        /**
         * Counts code-300 replies. Because of the post-increment, values 0, 1 and 2 pass the check
         * and allow 3 retries; the fourth code 300 goes to the error branch, which resets the
         * count to 0.
         */
        private int pathExpiredTimes = 0;
        PathExpiredListener pathExpiredListener;

        @Override
        protected void proccesPathResponse(String bookProtocol,
                                           PathResponse response) {
            // If the user cancelled while the request was running, the response is dropped.
            if (listener != null && listener instanceof BookView) {
                BookView bookView = (BookView) listener;
                if (bookView.getBook().completed == 2) {
                    return;
                }
            }

            Book book = new Book();
            book.ssid = response.getSSId();
            book.bookProtocol = bookProtocol;
            book.title = response.getBookName();

            // The media type "book/epubpdg" gives bookType 5; every other or missing type gives 0.
            if (response.getMediaType() != null
                    && response.getMediaType().equals("book/epubpdg")) {
                book.bookType = 5;
            } else {
                book.bookType = 0;
            }

            try {
                String bookUrl = response.getPdzUrl();
                // Only the last path segment is URL-encoded. Example: ".../dir/a b.pdz" becomes
                // ".../dir/a+b.pdz", because URLEncoder turns a space into "+". A URL with no "/"
                // is used unchanged.
                int index = bookUrl.lastIndexOf('/');
                if (index > -1) {
                    String bookPath = bookUrl.substring(0, index + 1);
                    String bookName = bookUrl.substring(index + 1);
                    bookUrl = bookPath + URLEncoder.encode(bookName, "utf-8");
                }

                book.pdzUrl = bookUrl;
                // The finished book goes as message 1 to this helper's own handleMessage, which
                // adds the download task.
                obtainMessage(1, book).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The BookDownloadManager entry is removed even when building the URL failed.
            BookDownloadManager.remove(String.valueOf(book.ssid));
        }

        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        public void setPathExpiredListener(PathExpiredListener pathExpiredListener) {
            this.pathExpiredListener = pathExpiredListener;
        }

        @Override
        protected void onException(int errorCode, Exception exception,
                                   PathResponse response) {
            if ((errorCode == 300
                    || (response != null && response.getErrorCode() == 300))
                    && (pathExpiredTimes++ < ResumeAsynPathRequestHelper.MAX_PATH_EXPIRED_TIMES)) {
                if (pathExpiredListener != null) {
                    pathExpiredListener.onPathExpired();
                }
            } else {
                pathExpiredTimes = 0;
                // The listener is cast to BookView, so this branch expects the book view set in
                // onReusmeDL. A book already cancelled (completed 2) gets no second error.
                BookView view = (BookView) listener;
                if (view.getBook().completed != 2) {
                    shelfDao.updateCompletedFlag(view.getBook().ssid, 2);

                    // The error message puts together the server message, the exception class and
                    // the response's error code (or the given code when there is no response), and
                    // is passed to the view as an IOException.
                    String errorMsg = "can't reach path server exception. ";
                    if (response != null && response.getErrorMsg() != null) {
                        errorMsg += response.getErrorMsg();
                    }
                    if (exception != null) {
                        errorMsg += exception.getClass().getName();
                    }
                    if (response != null) {
                        errorMsg += " errorCode=" + response.getErrorCode();
                    } else {
                        errorMsg += " errorCode=" + errorCode;
                    }

                    String exceptionMsg = errorMsg;
                    Exception pathException = new IOException(exceptionMsg);
                    view.onError(String.valueOf(view.getBook().ssid),
                            pathException);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 carries the resolved Book. The download task is queued with this
                // helper's listener, and the cover is fetched if it is missing.
                case 1:
                    Book book = (Book) msg.obj;
                    bookDownloadprovider.addTask(book, shelfDao, listener);
                    File localCover = UtilBookFileCover.getCoverFile(book);
                    if (!localCover.exists()
                            && !TextUtils.isEmpty(book.cover)) {
                        bookDownloadprovider.downloadCover(
                                BookShelf.this, book.ssid, book.cover,
                                localCover.getAbsolutePath());
                    }
                    break;
            }
        }
    }

    /**
     * Moves the expired-path callback onto this handler's thread before a new protocol is
     * requested. The handler is created in onReusmeDL, so it uses that thread's looper. setParams
     * must be called before the message is sent.
     */
    class PathExpiredHandler extends Handler {
        private ResumeAsynPathRequestHelper pathRequestHelper;
        private Book book;

        public void setParams(
                ResumeAsynPathRequestHelper pathRequestHelper, Book book) {
            this.pathRequestHelper = pathRequestHelper;
            this.book = book;
        }

        @Override
        public void handleMessage(Message msg) {
            executePathExpired(pathRequestHelper, book);
        }

    }

    /**
     * When a broadcast carries a bookId, the download of the matching on-screen book view is
     * resumed. Only visible children are searched, and only a book with completed 0 is resumed;
     * the first match ends the search.
     */
    public class ResumeDownloadBroadcastReceiver extends BroadcastReceiver {

        public ResumeDownloadBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action
                    .equals("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver")) {
                String bookId = intent.getStringExtra("bookId");
                if (!TextUtils.isEmpty(bookId)) {
                    int booksCount = booksViewWrapper.getChildCount();
                    for (int i = 0; i < booksCount; i++) {
                        View child = booksViewWrapper.getChildAt(i);
                        if (child instanceof BookView) {
                            BookView view = (BookView) child;
                            Book book = view.getBook();
                            if (book.getSsid().equals(bookId)
                                    && book.completed == 0) {
                                onReusmeDL(book.getSsid(), view);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells the visible book view whose ssid equals the "id" extra that its cover is ready. Books
     * that are not on screen are skipped.
     */
    private class CoverFinishedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MyIntents.ACTION_COVER_FINISHED)) {
                String bookId = intent.getStringExtra("id");
                int booksCount = booksViewWrapper.getChildCount();
                for (int i = 0; i < booksCount; i++) {
                    View child = booksViewWrapper.getChildAt(i);
                    if (child instanceof BookView) {
                        BookView view = (BookView) child;
                        Book book = view.getBook();
                        if (book.getSsid().equals(bookId)) {
                            view.onCoverFinished();
                            return;
                        }
                    }
                }
            }
        }
    }

    protected void onClickDelete() {
        // Copies the selection so that clearing seletedBooks later does not change what the dialog
        // and the background file deletion work through.
        final Set<Book> s = new HashSet<Book>(getSelectedBooks());
        if (!s.isEmpty()) {
            LayoutInflater factory = LayoutInflater.from(this);
            final View view = factory.inflate(R.layout.book_delete_alert, null);
            TextView tvDeleteBookName = (TextView) view.findViewById(R.id.tvDeleteBookName);
            tvDeleteBookName.setText(R.string.del_books__tip);
            final CheckBox cbWithDeleteLocalBook = (CheckBox) view.findViewById(R.id.cbWithDeleteLocalBook);
            new AlertDialog.Builder(BookShelf.this)
                    .setTitle(R.string.warning)
                    .setView(view)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Each selected book is removed from the shelf and recent
                                    // tables before the views are reloaded.
                                    for (Book book : s) {
                                        if (book.getSsid().equals(SSId)) {
                                            return;
                                        }
                                        shelfDao.delete(book.ssid);
                                        recentDao.delete(book.ssid);
                                    }
                                    StatWrapper.onBsMoveBook(getApplicationContext());
                                    updateBooksCursor(classifyId);
                                    updateRecentBooks();
                                    int k = booksViewWrapper.getChildCount();
                                    List<View> l = new ArrayList<View>(
                                            s.size());
                                    // Views are chosen by their selected state and then passed to
                                    // removeViews.
                                    for (int i = 0; i < k; i++) {
                                        View v = booksViewWrapper.getChildAt(i);
                                        if (v.isSelected()) {
                                            l.add(v);
                                        }
                                    }
                                    booksViewWrapper.removeViews(l.toArray(new View[0]));

                                    // Book files are deleted on a background thread only when the
                                    // checkbox is ticked.
                                    if (cbWithDeleteLocalBook.isChecked()) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                for (Book book : s) {
                                                    deleteLocalBook(book);
                                                }
                                            }
                                        }).start();
                                    }
                                    // Resets the selection and the delete label, calls
                                    // AllBooksDelete when the shelf is empty, and leaves edit
                                    // mode.
                                    seletedBooks.clear();
                                    countSelectedNum(seletedBooks.size());
                                    if (!isBookShelfHasBook()) {
                                        AllBooksDelete();
                                    }
                                    cancelEditState();

                                }
                            }).setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            /* User clicked Cancel	*/
                        }
                    }).create().show();
        }
    }

    private Set<Book> getSelectedBooks() {
        return seletedBooks;
    }

    private Cursor getLikeBooksCursor(String kw) {
        // The keyword is escaped for LIKE and wrapped in "%" to match anywhere in the title, with
        // the most recently updated books first. Returns null when the escaped keyword is empty.
        String s = UtilBookshelf.safeSqlLike(kw);
        if (!StringUtil.isEmpty(s)) {
            return getContentResolver().query(ShlefProviderModel.ALL_BOOKS_URI,
                    null, "title like ?", new String[] {"%" + s + "%"},
                    "t_shelf.updateTime desc");
        }
        return null;
    }

    private void updateBooksCursor(String classifyId) {
        // The old cursor is closed before a new query. A null category matches rows with "classify
        // is null"; otherwise rows whose classify equals the id. Either way the order is orderBy
        // desc and then updateTime desc.
        if (booksCursor != null && !booksCursor.isClosed()) {
            booksCursor.close();
        }

        booksCursor = null;
        if (classifyId != null) {
            booksCursor = getContentResolver().query(ShlefProviderModel.ALL_BOOKS_URI,
                    null, "classify=?", new String[] {classifyId},
                    "t_shelf.orderBy desc,t_shelf.updateTime desc");
        } else {
            booksCursor = getContentResolver().query(ShlefProviderModel.ALL_BOOKS_URI,
                    null, "classify is null", null,
                    "t_shelf.orderBy desc,t_shelf.updateTime desc");
        }
        booksAdapter.changeCursor(booksCursor);
        // The adapter count changes with each reload, so the last position is marked not draggable
        // again.
        booksGridView
                .setUndragablePositions(new int[] {booksAdapter.getCount() - 1});
    }

    @Override
    public void finish() {
        // Applies the scale and slide transition after finishing; the same transition runs for
        // Back and the back button.
        super.finish();
        finishWithAnim();
    }

    protected void finishWithAnim() {
        overridePendingTransition(R.anim.scale_in_left,
                R.anim.slide_out_right);
    }

    @Override
    public void addWindowListener(BookOperation.WindowListener l) {
        windowEventMgr.addWindowListener(l);
    }

    @Override
    public void removeWindowListener(BookOperation.WindowListener l) {
        windowEventMgr.removeWindowListener(l);
    }

    @Override
    public void onAddBook() {
        // Behaves the same as tapping the add button in onClick.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        } else {
            menuPopup = new AddBookPopupMenu(BookShelf.this);
            menuPopup.setOnDismissListener(menuPopupDismissListener);
            menuPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            shelf_root.setVisibility(View.VISIBLE);
            viewAlphaIn(shelf_root, 0);
        }
    }

    @Override
    public void onEditBook() {
        setInEditState();
    }

    class MenuPopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            viewAlphaOut(shelf_root, 0);
        }
    }

    /**
     * Sends layout and child lookups to the grid or the list according to bookStyle. requestLayout
     * always affects both.
     */
    class BooksViewWrapper {
        private final AbsListView getBooksView() {
            return bookStyle == STYLE_LIST ? booksListView : booksGridView;
        }

        public void removeViews(View[] views) {
        }

        public void startLayoutAnimation() {
            getBooksView().scheduleLayoutAnimation();
        }

        public int getChildCount() {
            return getBooksView().getChildCount();
        }

        public View getChildAt(int i) {
            return getBooksView().getChildAt(i);
        }

        public void requestLayout() {
            booksListView.requestLayout();
            booksGridView.requestLayout();
        }
    }

    /**
     * Passes the login service binder to BookShelfManager once the connection from bindLogin in
     * onCreate is made.
     */
    class LoginServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BookShelfManager.getInstance().setLoginServiceBinder(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    }
}
