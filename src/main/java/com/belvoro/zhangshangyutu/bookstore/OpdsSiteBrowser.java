/*
 * Drives a host activity's ListView over one OPDS catalogue without being an activity itself. The
 * constructor prepares an IReaderEx with the library's main address and any saved login, binds the
 * adapter and listeners, and loads the home page. load() runs ContentCenterOpdsSiteLoadTask, which
 * streams entries one by one into the adapter. Afterwards the reader's next link becomes nextUrl,
 * which onScroll follows to append pages. A login failure comes back through loginHandler, asks
 * for credentials, stores them per library and retries the failed address. The host must pass on
 * onActivityResult and call destroy.
 */
package com.belvoro.zhangshangyutu.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.bookstore.logic.ContentCenterOpdsSiteLoadTask;
import com.gartetor.bookstore.util.Entry;
import com.gartetor.bookstore.util.IReaderEx;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.belvoro.zhangshangyutu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;

/**
 * 浏览一个外部OPDS书源(AddVideoActivity 以 extra "lib" 打开时)：目录逐层进入、翻到底加载下一页、
 * 书源首页按钮、通过书源的搜索地址搜索(ContentSearchActivity 频道 8 交回 searchPath)、
 * 服务器要求登录时输入用户名密码(记入书源登录信息)、把书加入书架下载
 */
public class OpdsSiteBrowser implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		View.OnClickListener, OpdsSiteAdapter.BtnAddToBookShelfListener {

	/**
	 * Request code used for the search screen. onActivityResult only acts on results carrying it.
	 */
	public static final int REQUEST_SEARCH = 0x0F01;

	private final Activity activity;
	private final OpdsLibraryInfo library;
	private final ListView lvContent;
	private final View vWait;
	private final View vWaitMore;
	private final View btnHome;
	private final View btnSearch;

	private final IReaderEx reader;
	/**
	 * Backing list shared with the adapter. A new top-level load clears it, and paging keeps it.
	 */
	private final List<Map<String, Entry>> entries = new ArrayList<Map<String, Entry>>();
	private final OpdsSiteAdapter adapter;
	private final IShelfDao shelfDao;
	private final BookDownloadProvider bookDownloadProvider;

	/**
	 * Current load. Starting another cancels it if it is unfinished.
	 */
	private ContentCenterOpdsSiteLoadTask task;
	/**
	 * Next page address from the last completed load, or null when there is none. A null value
	 * stops paging.
	 */
	private String nextUrl;
	/**
	 * True from the start of a load until its onPostExecute, so scrolling cannot trigger
	 * overlapping page loads.
	 */
	private boolean loading;

	public OpdsSiteBrowser(Activity activity, OpdsLibraryInfo library, ListView lvContent, View vWait,
			View vWaitMore, View btnHome, View btnSearch) {
		this.activity = activity;
		this.library = library;
		this.lvContent = lvContent;
		this.vWait = vWait;
		this.vWaitMore = vWaitMore;
		this.btnHome = btnHome;
		this.btnSearch = btnSearch;

		// This is not an injected class, so the shelf DAO is fetched from the activity's injector.
		shelfDao = RoboGuice.getInjector(activity).getInstance(IShelfDao.class);
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(activity);

		reader = new IReaderEx();
		reader.setInitPath(library.getMainUrl());
		// Field initialisers run before the constructor body, so loginHandler is already built
		// here even though it is declared further down.
		reader.setLoginHandler(loginHandler);
		// Saved credentials are looked up by the library's uuid, as stored by showLoginDialog.
		OpdsLoginInfo login = SqliteLibraryLoginInfoDao.getInstance(activity).get(library.getUuid());
		if (login != null) {
			reader.setUsername(login.getUsername());
			reader.setPasswd(login.getPassword());
		}

		adapter = new OpdsSiteAdapter(activity, entries, shelfDao, R.layout.rss_cata_list_item, 48, 64);
		adapter.setAddToBookShelfListener(this);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);
		// Either button may be null. Then it gets no listener, and onClick never matches it.
		if (btnHome != null) {
			btnHome.setVisibility(View.VISIBLE);
			btnHome.setOnClickListener(this);
		}
		if (btnSearch != null) {
			btnSearch.setVisibility(View.VISIBLE);
			btnSearch.setOnClickListener(this);
		}
		load(library.getMainUrl(), false);
	}

	private void load(String url, final boolean more) {
		// Cancels an unfinished earlier load, so only the latest page feeds the list.
		if (task != null && !task.isFinished()) {
			task.cancel(true);
		}
		// Set before execute, so scroll events fired while the task starts do not request the same
		// page again.
		loading = true;
		task = new ContentCenterOpdsSiteLoadTask(activity);
		task.setIReader(reader);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				// A "more" load keeps the rows and shows the footer spinner. Any other load
				// empties the list first and shows the main spinner.
				if (more) {
					vWaitMore.setVisibility(View.VISIBLE);
				} else {
					entries.clear();
					adapter.notifyDataSetChanged();
					vWait.setVisibility(View.VISIBLE);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onUpdateProgress(Object result) {
				Map<String, Entry> item = (Map<String, Entry>) result;
				// A book entry gets an ssid from a hash of its link, which is used later as the
				// Book's ssid. Its cover is prefetched into the local cache.
				Entry book = item.get(ContentCenterOpdsSiteLoadTask.OPDS_ISDATA);
				if (book != null) {
					book.ssid = String.valueOf(Md5Util.buildSsidByUrl(book.getLink().getLinkhref()));
					if (book.getBookcover() != null) {
						loadCover(book.getBookcover().getLinkhref());
					}
				}
				adapter.add(item);
			}

			@Override
			public void onPostExecute(Object result) {
				loading = false;
				// Read from the reader after every load, so a page without a next link ends
				// paging.
				nextUrl = reader.getNextLink() == null ? null : reader.getNextLink().getLinkhref();
				vWait.setVisibility(View.GONE);
				vWaitMore.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		});
		task.execute(url);
	}

	private void loadCover(String url) {
		final String path = ResourcePathGenerator.getLocalOpdsCoverPath(String.valueOf(Md5Util.buildSsidByUrl(url)));
		// Skips covers that have no cache path or are already cached.
		if (path == null || new File(path).exists()) {
			return;
		}
		SSImageLoader.getInstance().loadImage(url, new SimpleOnLoadingListener() {
			@Override
			public void onComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					Utils.savePNG(loadedImage, path);
					// Refreshes the list so rows can pick up the newly written cover file.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the number of entries are ignored.
		if (position >= entries.size()) {
			return;
		}
		Map<String, Entry> item = entries.get(position);
		// Directory entries and login entries both open their link as a fresh page. Book entries
		// do nothing on tap and are added through the row's button.
		Entry dir = item.get(ContentCenterOpdsSiteLoadTask.OPDS_ISDIR);
		if (dir == null) {
			dir = item.get(ContentCenterOpdsSiteLoadTask.OPDS_LOGIN);
		}
		if (dir != null) {
			load(dir.getLink().getLinkhref(), false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, with the first visible row at 10, 5 rows visible and 15 in total, 10 + 5 >=
		// 15 loads the next page. The totalItemCount > 0 check stops an empty list from triggering
		// a load.
		if (!loading && nextUrl != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			load(nextUrl, true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		if (v == btnHome) {
			// Reloads the library's main address and drops the current rows.
			load(library.getMainUrl(), false);
		} else if (v == btnSearch) {
			// Without a search address there is nothing to search, so a toast is shown instead.
			if (library.getSearchUrl() == null) {
				ToastManager.showTextToast(activity, R.string.store_opds_no_search);
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("lib", library);
			// The request code lets the chosen search address return through onActivityResult.
			BookShelfManager.getInstance().searchBook(activity, intent, REQUEST_SEARCH);
		}
	}

	/**
	 * 搜索页(书源不是书城自己的书库时)把填好关键字的搜索地址交回来
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Loads the returned address as a fresh list when the result is OK, has data and carries a
		// searchPath. Anything else is ignored.
		if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
			String searchPath = data.getStringExtra("searchPath");
			if (searchPath != null) {
				load(searchPath, false);
			}
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs this browser.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler loginHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the activity starts finishing are dropped, so no dialog or
			// toast is shown on a closing screen.
			if (activity.isFinishing()) {
				return;
			}
			if (msg.what == IReaderEx.LOGINERROR) {
				// A login error carries a map whose "path" is the address to retry after login.
				Map<String, Object> info = (Map<String, Object>) msg.obj;
				showLoginDialog((String) info.get("path"));
			} else if (msg.what == IReaderEx.OUTOFTIME) {
				ToastManager.showTextToast(activity, R.string.store_opds_load_failed);
			}
		}
	};

	/**
	 * 书源要求登录：输入用户名密码后重新读取，登录信息按书源记下
	 */
	private void showLoginDialog(final String path) {
		View root = LayoutInflater.from(activity).inflate(R.layout.store_opds_login, null);
		final EditText etUsername = (EditText) root.findViewById(R.id.store_etOpdsUsername);
		final EditText etPassword = (EditText) root.findViewById(R.id.store_etOpdsPassword);
		// Only the username is prefilled, and the password is always typed again.
		if (reader.getUsername() != null) {
			etUsername.setText(reader.getUsername());
		}
		CustomerDialog dialog = new CustomerDialog(activity);
		dialog.addContentView(root);
		dialog.setDialogTitle(R.string.store_opds_login).setPositiveButton(R.string.store_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The username is trimmed and the password is kept exactly as typed.
						String username = etUsername.getText().toString().trim();
						String password = etPassword.getText().toString();
						reader.setUsername(username);
						reader.setPasswd(password);
						OpdsLoginInfo login = new OpdsLoginInfo();
						login.setUuid(library.getUuid());
						login.setMainUrl(library.getMainUrl());
						login.setUsername(username);
						login.setPassword(password);
						// Stored under the library's uuid, which the constructor reads back the
						// next time this library opens.
						SqliteLibraryLoginInfoDao.getInstance(activity).insertOrUpdate(login);
						// Retries the address that required login, with the reader now holding the
						// new credentials.
						load(path, false);
					}
				}).setNegativeButton(R.string.store_cancel, null);
		dialog.show();
	}

	/**
	 * 把书源中的书加入书架下载(带书源的登录信息)
	 */
	@Override
	public void addToBookShelf(final Entry dataEntry) {
		String url = dataEntry.getLink().getLinkhref();
		// Picks the type from the link's MIME type: a type containing "pdf" gives ".pdf", one
		// containing "text/plain" gives ".txt", and anything else gives ".epub".
		int bookType = Book.getBookType(dataEntry.getLink().getLinktype().contains("pdf") ? ".pdf"
				: dataEntry.getLink().getLinktype().contains("text/plain") ? ".txt" : ".epub");
		SharedPreferences preferences = RoboGuice.getInjector(activity).getInstance(SharedPreferences.class);
		Book book = new Book();
		// Uses the ssid set when the entry arrived in onUpdateProgress.
		book.setSsid(dataEntry.ssid);
		book.book_source = 2;
		book.title = dataEntry.getTitle();
		book.author = dataEntry.getAutorname();
		book.bookProtocol = url;
		book.pdzUrl = url;
		book.bookType = bookType;
		book.classify = preferences.getString("classify", null);
		if (dataEntry.getBookcover() != null) {
			book.cover = dataEntry.getBookcover().getLinkhref();
		}
		// State 1 marks the row as queued. The start and error callbacks reset it to 0, while
		// completion only refreshes.
		dataEntry.state = 1;
		adapter.notifyDataSetChanged();
		bookDownloadProvider.addTask(book, shelfDao, new DownloadListenerImpl() {
			@Override
			public void onStart(String id) {
				dataEntry.state = 0;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCompleted(String id) {
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String id, Throwable error) {
				dataEntry.state = 0;
				adapter.notifyDataSetChanged();
			}
		}, ConstantModule.USER_AGENT, reader.getUsername(), reader.getPasswd());
		ToastManager.showTextToast(activity, R.string.store_added_to_bookshelf);
	}

	/**
	 * The host must call this when it is destroyed, to cancel an unfinished load and release the
	 * download provider.
	 */
	public void destroy() {
		if (task != null && !task.isFinished()) {
			task.cancel(true);
		}
		bookDownloadProvider.destroy();
	}
}
