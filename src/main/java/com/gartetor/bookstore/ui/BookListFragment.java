/*
 * Shows a paged list of books fetched from a catalog URL and lets the user download any of them to
 * the bookshelf. loadData runs EpubLibBooksByCategoryLoadTask on searchUrl, filled with either the
 * keyword or the series id plus the page number. Each streamed book goes into tempBookList and is
 * merged into the adapter's curBookList when the page finishes; scrolling near the end fetches the
 * next page while curPage is below pageCount. Adding a book first resolves its download URL with
 * OpdsBookDownloadUrlTask, then hands a Book to BookDownloadProvider. That provider's listener
 * copies the cached cover, marks the shelf record and broadcasts BOOK_DOWNLOADED, which this
 * fragment's own receiver uses to refresh the list.
 */
package com.gartetor.bookstore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.imports.FileManager;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.util.Md5Util;
import com.elnoren.util.UtilBookFileCover;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.logic.EpubLibBooksByCategoryLoadTask;
import com.gartetor.bookstore.logic.OpdsBookDownloadUrlTask;
import com.gartetor.document.PageInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringHelper;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.google.inject.Inject;
import com.belvoro.zhangshangyutu.bookstore.OpdsBookDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;

public class BookListFragment extends RoboFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, BookInfoAdapter.BtnAddToBookShelfListener {
    protected static final int ACTIVITY_DOWNLOAD_OPDS = 1026562;

    /**
     * Broadcast action sent by BookDownloadListener.onCompleted with the book's id as the "ssid"
     * extra; bookDownLoadedReceiver listens for it and redraws the list.
     */
    public static final String BOOK_DOWNLOADED = "com.belvoro.opds.downloaded";
    /**
     * Message codes for mHandler: DOWNLOAD_COMPLETED only refreshes the adapter, while
     * BOOK_INFO_INIT and BOOK_INFO_MORE carry the PageInfo of a first or a later page.
     */
    private final static int DOWNLOAD_COMPLETED = 1;
    private final static int BOOK_INFO_INIT = 2;
    private final static int BOOK_INFO_MORE = 3;
    private View view;
    private ListView lvBookView;
    private View waitPressBar;
    private boolean isSearch = false;
    private BookInfoAdapter bookInfoAdapter;
    /**
     * Page being requested, starting at 1; loadData(false) resets it, loadNextPage increments it,
     * and mHandler then overwrites it with the page number the server reports.
     */
    private int curPage = 1;
    private View footerView;
    /**
     * Total page count, taken only from the first page's PageInfo; while it is 0, onScroll never
     * asks for another page.
     */
    private int pageCount = 0;
    /**
     * Set in onPreExecute and cleared in onPostExecute so that onScroll cannot start a second page
     * load while one is running.
     */
    private boolean isLoading = false;
    private List<BookInfo> curBookList;
    /**
     * Collects the books of the page currently loading; its contents are appended to curBookList
     * in one step when the page completes.
     */
    private List<BookInfo> tempBookList;
    /**
     * URL-resolution tasks still running, kept so onDestroy can cancel them; each one removes
     * itself by task id when it finishes.
     */
    private List<OpdsBookDownloadUrlTask> dealUrlTaskList;
    /**
     * searchUrl is a format string with two placeholders, filled in order with the keyword or
     * series id and then curPage.
     */
    private String searchUrl, keyWord;
    private SSImageLoader mImageLoader = SSImageLoader.getInstance();
    private BookDownloadProvider bookDownloadProvider;
    private EpubLibBooksByCategoryLoadTask curTask;
    /**
     * Read from the "seriesId" argument, defaulting to -1 when that key is absent; any value above
     * -1 makes loadData format searchUrl with the id instead of the keyword.
     */
    private int seriesId;
    /**
     * Hash of the cover URL for the most recently started download; it is shared across downloads,
     * so copyOpdsCover2BookFolder copies the cover recorded last.
     */
    private int coverSSID;
    /**
     * Holds only the last listener created by beginOPDSDownload; earlier listeners are not
     * referenced again.
     */
    private BookDownloadListener bookDownloadListener;
    private RelativeLayout rlWaitMore;

    @Inject
    protected IShelfDao shelfDao;

    @Inject
    private IBookDao bookDao;

    @Inject
    private SharedPreferences preferences;

    public BookListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != getArguments()) {
            searchUrl = getArguments().getString("searchUrl");
            isSearch = getArguments().getBoolean("isSearch", false);
            keyWord = getArguments().getString("keyWord");
            seriesId = getArguments().getInt("seriesId", -1);
        }
        // The adapter below receives curBookList itself, so the later add and clear calls on this
        // list appear in the view after notifyDataSetChanged.
        dealUrlTaskList = new ArrayList<OpdsBookDownloadUrlTask>();
        curBookList = new ArrayList<BookInfo>();
        tempBookList = new ArrayList<BookInfo>();

        bookInfoAdapter = new BookInfoAdapter(getActivity(), curBookList, shelfDao);
        bookInfoAdapter.setAddToBookShelfListener(this);
        lvBookView.setAdapter(bookInfoAdapter);
        lvBookView.setOnItemClickListener(this);
        lvBookView.setOnScrollListener(this);
        // 数据加载
        if (searchUrl != null && keyWord != null) {
            loadData(false);
        }
        if (seriesId > -1) {
            loadData(false);
        }

        // 广播接受者(接受是否下载成功)
        IntentFilter filter = new IntentFilter();
        filter.addAction(BOOK_DOWNLOADED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        getActivity().registerReceiver(bookDownLoadedReceiver, filter);

        // 初始化书籍下载Provider
        bookDownloadProvider = new BookDownloadProvider();
        // The provider is bridged to the activity before any addTask call in beginOPDSDownload,
        // and destroyed in onDestroy.
        bookDownloadProvider.bridge(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views found here are used by onActivityCreated, which runs after onCreateView.
        view = inflater.inflate(R.layout.fragment_book_list, null);
        lvBookView = (ListView) view.findViewById(R.id.contentLv);
        waitPressBar = view.findViewById(R.id.waitPressBar);
        // The footer holds rlWaitMore, the "loading more" indicator, which stays hidden until a
        // next-page load starts.
        footerView = inflater.inflate(R.layout.listview_footer_more, null);
        rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
        rlWaitMore.setVisibility(View.GONE);
        lvBookView.addFooterView(footerView);
        waitPressBar.setVisibility(View.VISIBLE);
        lvBookView.setFooterDividersEnabled(false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * With add false, paging restarts at 1, any unfinished task is cancelled and onPreExecute
     * empties the list; with add true, the page that loadNextPage has already advanced to is
     * appended.
     */
    public void loadData(final boolean add) {
        if (!add) {
            curPage = 1;
            if (curTask != null && !curTask.isFinished()) {
                curTask.cancel(true);
            }
        }
        curTask = new EpubLibBooksByCategoryLoadTask(new AsyncTaskListenerImpl() {
            @Override
            public void onPostExecute(Object obj) {
                rlWaitMore.setVisibility(View.GONE);
                waitPressBar.setVisibility(View.GONE);
                lvBookView.setFooterDividersEnabled(false);
                isLoading = false;
                PageInfo pageInfo = (PageInfo) obj;
                if (pageInfo != null) {
                    if (!add) {
                        // With a single page there is nothing more to load, so the footer is
                        // removed and no "more" row remains.
                        if (pageInfo != null && pageInfo.getTotalPage() == 1) {
                            lvBookView.setFooterDividersEnabled(true);
                            lvBookView.removeFooterView(footerView);
                        }
                        // The handler sets pageCount and curPage only when it processes this
                        // message, which is after this callback returns.
                        mHandler.obtainMessage(BOOK_INFO_INIT, pageInfo).sendToTarget();
                    } else {
                        mHandler.obtainMessage(BOOK_INFO_MORE, pageInfo).sendToTarget();
                    }
                }
                // The merge runs even when pageInfo is null, so books streamed before a failed
                // page still appear.
                curBookList.addAll(tempBookList);
                bookInfoAdapter.notifyDataSetChanged();
                // The "no results" toast applies only to the first page of a search.
                if (isSearch && !add) {
                    if (curBookList.size() == 0) {
                        Toast.makeText(getActivity(), R.string.search_null, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Each book arrives one at a time and is only queued here; it becomes visible when
            // onPostExecute merges tempBookList.
            public void onUpdateProgress(Object obj) {
                BookInfo bookInfo = (BookInfo) obj;
                tempBookList.add(bookInfo);

                // Prefetches the cover into the local cache, where copyOpdsCover2BookFolder later
                // looks for it.
                if (StringHelper.isValidateUrl(bookInfo.getBookCover())) {
                    downloadVCover(bookInfo.getBookCover());
                }

                // The hash of the book path becomes ssnum, which downloadOpdsBook uses as the task
                // id when dxid is empty.
                if (StringHelper.isValidateUrl(bookInfo.getBookPath())) {
                    bookInfo.setSsnum(String.valueOf(Md5Util.buildSsidByUrl(bookInfo.getBookPath())));
                }
            }

            public void onPreExecute() {
                isLoading = true;
                if (add) {
                    lvBookView.setFooterDividersEnabled(true);
                    rlWaitMore.setVisibility(View.VISIBLE);
                } else {
                    waitPressBar.setVisibility(View.VISIBLE);
                    rlWaitMore.setVisibility(View.GONE);
                    lvBookView.setFooterDividersEnabled(false);
                    // Clearing the list right away stops the previous results from showing while
                    // the new ones load.
                    curBookList.clear();
                    bookInfoAdapter.notifyDataSetChanged();
                }
                isLoading = true;
                // Emptied at the start of every page so that onPostExecute appends only this
                // page's books.
                tempBookList.clear();
            }
        });

        // For example, with seriesId 7 and curPage 2, String.format(searchUrl, 7, 2) puts 7 in the
        // first placeholder and 2 in the second.
        if (seriesId > -1) {
            curTask.execute(formatRequestUrl(seriesId));
        } else {
            curTask.execute(formatRequestUrl(keyWord));
        }
    }

    private String formatRequestUrl(String keyWord) {
        return String.format(searchUrl, keyWord, curPage);
    }

    private String formatRequestUrl(int seriesId) {
        return String.format(searchUrl, seriesId, curPage);
    }

    /**
     * curPage is raised before the load so the request asks for the following page; mHandler later
     * replaces it with the page the server reports.
     */
    private void loadNextPage() {
        curPage++;
        footerView.setVisibility(View.VISIBLE);
        loadData(true);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is null for DOWNLOAD_COMPLETED, and casting null leaves pageInfo null.
            PageInfo pageInfo = (PageInfo) msg.obj;
            switch (msg.what) {
                case DOWNLOAD_COMPLETED:
                    bookInfoAdapter.notifyDataSetChanged();
                    break;
                case BOOK_INFO_INIT: {
                    if (pageInfo != null) {
                        rlWaitMore.setVisibility(View.GONE);
                        // pageCount is set only here, from the first page, and is the limit that
                        // onScroll checks.
                        pageCount = pageInfo.getTotalPage();
                        curPage = pageInfo.getCurPage();
                    } else {
                        Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case BOOK_INFO_MORE: {
                    if (pageInfo != null) {
                        curPage = pageInfo.getCurPage();
                    }
                    break;
                }
            }
        }
    };

    private BroadcastReceiver bookDownLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action; the check keeps onReceive limited to it.
            if (intent.getAction().equals(BOOK_DOWNLOADED)) {
                if (bookInfoAdapter != null) {
                    bookInfoAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    private void downloadVCover(final String bookCover) {
        // The cache file is named after the hash of the cover URL; nothing is fetched when the
        // path is blank or the file already exists.
        final String path = ResourcePathGenerator.getLocalOpdsCoverPath(String.valueOf(Md5Util.buildSsidByUrl(bookCover)));
        if (!TextUtils.isBlank(path) && !new File(path).exists()) {
            mImageLoader.loadImage(bookCover, new SimpleOnLoadingListener() {
                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        Utils.savePNG(loadedImage, path);
                    }
                    // The adapter is refreshed even when no bitmap came back, so the row is
                    // redrawn in either case.
                    bookInfoAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(bookDownLoadedReceiver);
        // Only the most recent download listener is detached from the provider.
        if (bookDownloadListener != null) {
            String taskId = String.valueOf(bookDownloadListener.book.ssid);
            bookDownloadProvider.removeListener(taskId, bookDownloadListener);
        }
        bookDownloadProvider.destroy();
        // 取消所有url解析
        if (curTask != null && !curTask.isFinished()) {
            curTask.cancel(true);
        }
        // Stops every download-URL lookup that has not yet finished.
        if (null != dealUrlTaskList && dealUrlTaskList.size() > 0) {
            for (OpdsBookDownloadUrlTask task : dealUrlTaskList) {
                if (task != null && !task.isFinished()) {
                    task.cancel(true);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // A position at or past the list size is the footer row, so the click is ignored.
        if (position >= curBookList.size()) {
            return;
        }
        BookInfo bookInfo = curBookList.get(position);
        gotoBookDetailActivity(bookInfo);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 21 rows (20 books plus the footer), first visible 12, visible 8 gives
        // 21-12-8=1, so the next page loads if online, idle and curPage < pageCount;
        // firstVisibleItem > 0 keeps a list that fits on screen from triggering.
        if (totalItemCount > 1 && firstVisibleItem > 0) {
            int lastPostion = Math.abs(totalItemCount - firstVisibleItem - visibleItemCount);
            if (lastPostion <= 1 && NetUtil.checkNetwork(getActivity()) && !isLoading) {
                if (curPage < pageCount) {
                    loadNextPage();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Request code passed when opening the detail screen for a result.
     */
    private final int GOTOBOOKSHELF_REQUEST_CODE = 64;

    private void gotoBookDetailActivity(BookInfo bookInfo) {
        Intent intent = new Intent(getActivity(), OpdsBookDetailActivity.class);
        intent.putExtra("bookInfo", bookInfo);
        startActivityForResult(intent, GOTOBOOKSHELF_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    private void downloadOpdsBook(final BookInfo bookInfo) {
        String taskId;
        // The task id is dxid when it is present, otherwise the ssnum from onUpdateProgress; the
        // same id becomes the Book's ssid and the download key.
        if (!StringUtil.isEmpty(bookInfo.getDxid())) {
            taskId = bookInfo.getDxid();
        } else {
            taskId = bookInfo.getSsnum();
        }
        final String finalTaskId = taskId;
        OpdsBookDownloadUrlTask opdsUrlTask = new OpdsBookDownloadUrlTask(taskId, new AsyncTaskListenerImpl() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // State 1 marks the row as resolving; it goes back to 0 if no URL comes back.
                bookInfo.setState(1);
                bookInfoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPostExecute(Object obj) {
                // Removed from the in-flight list before the result is examined, so it is removed
                // on success and on failure alike.
                removeDealUrlTask(finalTaskId);
                String downloadUrl = (String) obj;
                if (downloadUrl == null) {
                    bookInfo.setState(0);
                    ToastManager.showTextToast(getActivity(), R.string.downloading_error);
                    bookInfoAdapter.notifyDataSetChanged();
                } else {
                    String ext = null;
                    if (downloadUrl != null) {
                        // The extension keeps its dot: for a URL ending in "book.epub" the
                        // extension is ".epub"; with no dot the type is left unchanged.
                        int index = downloadUrl.lastIndexOf('.');
                        if (index > -1) {
                            ext = downloadUrl.substring(index);
                        }
                    }
                    if (ext != null) {
                        bookInfo.setBookType(Book.getBookType(ext));
                    }
                    String bookUrl = bookInfo.getBookPath();
                    String coverUrl = bookInfo.getBookCover();
                    // The same hash that downloadVCover used to name the cache file, so
                    // copyOpdsCover2BookFolder can find it.
                    coverSSID = Md5Util.buildSsidByUrl(coverUrl);
                    Book book = new Book();
                    book.setSsid(finalTaskId);
                    book.book_source = 2;
                    book.title = bookInfo.getTitle();
                    book.bookProtocol = bookUrl;
                    book.bookType = bookInfo.getBookType();
                    book.cover = coverUrl;
                    // Returns false when the ssid is empty; then neither the statistics call nor
                    // the dialog happens.
                    if (beginOPDSDownload(book, bookUrl)) {
                        StatWrapper.onDownloadBook(getActivity(), NetUtil.encodeParams(book.toNameValuePairs()));
                        showBookShelfDialog(R.string.already_add_to_bookshelf);
                    }
                }
            }
        });
        dealUrlTaskList.add(opdsUrlTask);
        opdsUrlTask.execute(bookInfo.getBookPath());
    }

    /**
     * If more than one task matches, the last one is removed; if none matches, remove(null) leaves
     * the list as it is.
     */
    private void removeDealUrlTask(String taskId) {
        OpdsBookDownloadUrlTask curUrlTask = null;
        for (OpdsBookDownloadUrlTask task : dealUrlTaskList) {
            if (task.getTaskId().equals(taskId)) {
                curUrlTask = task;
            }
        }
        dealUrlTaskList.remove(curUrlTask);
    }

    private boolean beginOPDSDownload(Book book, String bookUrl) {
        boolean success;
        if (!TextUtils.isEmpty(book.ssid)) {
            success = true;
            // Returns null when no "classify" preference has been saved.
            String classifyId = preferences.getString("classify", null);
            book.classify = classifyId;
            book.pdzUrl = bookUrl;

            // Replaces the previously stored listener, which is why onDestroy can reach only the
            // latest one.
            bookDownloadListener = new BookDownloadListener(book);
            bookDownloadProvider.addTask(book, shelfDao, bookDownloadListener);
        } else {
            success = false;
        }
        return success;
    }

    private void showBookShelfDialog(int msg) {
        // The positive button opens the bookshelf, and the negative one only closes the dialog.
        new CustomerDialog(getActivity()).setMessage(msg).setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoBookShelf();
            }
        }).setNegativeButton(R.string.i_know, null).show();
    }

    private void gotoBookShelf() {
        Intent intent = new Intent(getActivity(), BookShelf.class);
        // CLEAR_TOP reuses an existing bookshelf activity in the task and closes the activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    /**
     * Keeps the Book so that onCompleted can flag its shelf record and onDestroy can read its
     * ssid.
     */
    class BookDownloadListener extends DownloadListenerImpl {
        private Book book;

        public BookDownloadListener(Book book) {
            this.book = book;
        }

        @Override
        public void onStart(String id) {
            // The cover is copied once the download starts; onPending also reaches this point.
            copyOpdsCover2BookFolder(id);
            bookInfoAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCancel(String id) {
        }

        @Override
        public void onProgress(String id, long existLength, long totalLength, long speed) {
        }

        @Override
        public void onCompleted(String id) {
            // Completion updates the in-memory book and the shelf record, refreshes through
            // mHandler and broadcasts the id.
            book.completed = 1;
            shelfDao.updateCompletedFlag(book.ssid);
            mHandler.obtainMessage(DOWNLOAD_COMPLETED).sendToTarget();
            Intent intent = new Intent();
            intent.setAction(BOOK_DOWNLOADED);
            intent.putExtra("ssid", id);
            // getActivity returns null once the fragment is detached, and in that case the
            // broadcast is skipped.
            if (getActivity() != null) {
                getActivity().sendBroadcast(intent);
            }
        }

        @Override
        public void onError(String id, Throwable error) {
            // An existing file is treated as a finished download; any other error is ignored.
            if (error instanceof FileAlreadyExistException) {
                onCompleted(id);
            }
        }

        @Override
        public void onPending(String id) {
            super.onPending(id);
            onStart(id);
        }
    }

    @Override
    public void addToBookShelf(BookInfo bookInfo) {
        downloadOpdsBook(bookInfo);
    }

    /**
     * Copies the cached cover recorded in coverSSID into the book's cover location, creating one
     * missing parent folder level, and copies only when the target is absent and the source
     * exists.
     */
    private void copyOpdsCover2BookFolder(String id) {
        String coverPathFrom = ResourcePathGenerator.getLocalOpdsCoverPath(String.valueOf(coverSSID));
        File coverFileTo = UtilBookFileCover.getCoverFile(id);
        File coverFileFrom = new File(coverPathFrom);
        if (!coverFileTo.getParentFile().exists()) {
            coverFileTo.getParentFile().mkdir();
        }
        if (!coverFileTo.exists() && coverFileFrom.exists()) {
            FileManager fileManager = new FileManager();
            fileManager.copyFile(coverFileFrom, coverFileTo.getParentFile(), coverFileTo.getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void dismissWaitBar() {
        waitPressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only changes the keyword used by the next loadData call; it does not start a reload by
     * itself.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
