package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.pathserver.LoadingActivity;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Md5Util;
import com.elnoren.util.Security;
import com.elnoren.util.UtilBookFileCover;
import com.gartetor.bookstore.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.dao.SqliteScannedRecordsDao;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ui.ISBNSearcher;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.SecurityUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;
import com.belvoro.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CaptureISBNLoading extends LoadingActivity {
	/** 搜索完成标志 */
	private boolean isFinished = false;
	/** 二维码字符串 */
	private String isbn;
	/** 根据ISBN查到的结果信息 */
	private SearchResultInfo searchResultInfo;
	/** 文件下载提供者 */
	private BookDownloadProvider bookDownloadProvider;
	/** 书籍下载监听 */
	private BookDownloadListener bookDownloadListener;
	/** Dao */
	private SqliteScannedRecordsDao scannedRecordsDao;
	
	@Inject public IShelfDao shelfDao;
	
	private SqliteSchoolsDao schoolsDao;
	private ISBNSearcher isbnSearcher;
	private SqliteLibraryLoginInfoDao loginInfoDao;
	
	private static final int SEARCH_NO_RESULT = 0;
	private static final int SEARCH_NO_NETWORK = 1;
	private static final int NETWORK_OUT_TIME = 2;
	private static final int DOWNLOAD_TOUCHMACHINE = 3;
	private static final int ADD_TASK = 4;
	private static final int OTHER_ERROR = 5;
	
	/**
	 * Receives messages posted by process() and the download helpers. SEARCH_NO_RESULT,
	 * SEARCH_NO_NETWORK and NETWORK_OUT_TIME show a toast and close the screen.
	 * DOWNLOAD_TOUCHMACHINE and OTHER_ERROR only show msg.obj as text, so the activity stays open.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_NO_RESULT:
				ToastManager.showTextToast(CaptureISBNLoading.this, "抱歉，没有查到此书！");
				finish();
				break;
			case SEARCH_NO_NETWORK:
				ToastManager.showNoNetWorkMessage(CaptureISBNLoading.this);
				finish();
				break;
			case NETWORK_OUT_TIME:
				ToastManager.showTextToast(CaptureISBNLoading.this, R.string.no_network);
				finish();
				break;
			case DOWNLOAD_TOUCHMACHINE:
				ToastManager.showTextToast(CaptureISBNLoading.this, msg.obj.toString());
				break;
			case ADD_TASK:
				Book book = (Book)msg.obj;
				addDownloadTask(book);
				break;
			case OTHER_ERROR:
				ToastManager.showTextToast(CaptureISBNLoading.this, msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// process() calls contains on this value straight away, so the launching intent must
		// supply the "CaptureIsbn" extra.
		isbn = getIntent().getStringExtra("CaptureIsbn");
		searchResultInfo = new SearchResultInfo();
		scannedRecordsDao = SqliteScannedRecordsDao.getInstance(getApplicationContext(), SaveLoginInfo.getUsername(getApplicationContext()));
		bookDownloadProvider = new BookDownloadProvider();
		// This is the first bridge to the download service; beginOPDSDownload and addDownloadTask
		// bridge again whenever the provider is not ready.
		bookDownloadProvider.bridge(this);
		loading();
	}

	@Override
	protected int process(Intent data) {
		if(isbn.contains("GEDE:")){
			int index = isbn.indexOf("GEDE:");
			if (index > -1) {
				// Adding 5 skips the five characters of "GEDE:", so "xGEDE:abc" leaves "abc".
				isbn = isbn.substring(index + 5);
				String url = getDetailUrl(isbn);
				if (StringUtil.isEmpty(url)) {
					// An empty URL ends the work silently, with no toast and no finish().
					return 0;
				}
				return toDownloadBook(url);
			}
		}else if(isbn.contains("BORROWMACHINE:")){
			int index = isbn.indexOf("BORROWMACHINE:");
			if (index > -1) {
				// Unlike the GEDE branch, this keeps the prefix; the next line strips it with
				// replace before decoding.
				isbn = isbn.substring(index);
				Security security = new Security();
				String url = security.Decode(isbn.replace("BORROWMACHINE:", ""), "YOUR_QRCODE_KEY", 0);
				return toDownloadBook(url);
			}
		}
		// Only codes with neither prefix reach this point, because each prefix branch always
		// returns. With no stored school id (-1), nothing happens and the method returns 0.
		int schoolId = SaveLoginInfo.getSchoolId(this);
		if(schoolId != -1){
			if (schoolsDao == null) {
				schoolsDao = SqliteSchoolsDao.getInstance(getApplicationContext());
			}
			isbn = RegexUtils.getISBN(isbn);
			if (isbn == null) {
				// The toast here does not finish the activity.
				handler.obtainMessage(OTHER_ERROR, "ISBN不合法").sendToTarget();
			}else {
				SchoolInfo schoolInfo = schoolsDao.get(schoolId);
				// schoolUrl stays null when the school is unknown, and becomes "" when the school
				// has no domain.
				String schoolUrl = null;
				if (schoolInfo != null) {
					schoolUrl = schoolInfo.getDomain();
					if (schoolUrl == null) {
						schoolUrl = "";
					}
				}
				isbnSearcher = new ISBNSearcher(this);
				List<SearchResultInfo> resultList = null;
				try {
					resultList = isbnSearcher.search(isbn, schoolUrl);
				} catch (Exception e) {
					e.printStackTrace();
					// A thrown search posts the no-result message. A null or empty list posts
					// nothing.
					handler.obtainMessage(SEARCH_NO_RESULT).sendToTarget();
				}
				if (resultList != null && resultList.size() > 0) {
					SearchResultInfo resultInfo = resultList.get(0);
					insertToScannedRecords(resultInfo);
				}
			}
		}
		return 0;
	}
	
	/**
	 * Takes the text between the last "/" and the first ".h" as the id. For example,
	 * "a.com/b/978123.html" gives start 8 and end 14, so the id is "978123". The id and the
	 * current millis, joined by "&", are DES-encrypted, Base64-encoded and URL-encoded into a key
	 * parameter. The method returns "" whenever no id or key can be built.
	 */
	private String getDetailUrl(String string) {
		try {
			string = URLDecoder.decode(string, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		int start = string.lastIndexOf("/") + 1;
		int end = string.indexOf(".h");
		String isbn = "";
		if (start > -1 && end > start) {
			isbn = string.substring(start, end);
		}
		if (StringUtil.isEmpty(isbn)) {
			return "";
		}

		String date = String.valueOf(System.currentTimeMillis());

		if (StringUtil.isEmpty(date)) {
			return "";
		}
		try {
			String key = SecurityUtils.encryptDES_Base64(isbn + "&" + date, "YOUR_DES_KEY");
			if (StringUtil.isEmpty(key)) {
				return "";
			}
			key = URLEncoder.encode(key, "utf-8");
			String dec = "?key=";
			// The key is appended with "&" when the URL already seems to carry a query with m= or
			// c= parameters, and with "?" otherwise.
			if (string.contains("m=")||string.contains("c=")) {
				dec = "&key=";
			}
			return "http://" + string + dec + key;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns 1 when the book is already shelved or has been queued, and 0 in every other case.
	 */
	private int toDownloadBook(String URL) {
		if (isFinished || StringUtil.isEmpty(URL)) {
			return 0;
		}
		if (!NetUtil.checkNetwork(getApplicationContext())) {
			handler.obtainMessage(SEARCH_NO_NETWORK).sendToTarget();
			return 0;
		}
		int result = JsonParser.parseQRCode(URL, searchResultInfo);
		// A parse result of 0 means there is no downloadable book. A non-empty qiHao is then shown
		// as a message, and otherwise the screen closes with the no-result toast.
		if (result == 0) {
			if(!StringUtil.isEmpty(searchResultInfo.getQiHao())){
				handler.obtainMessage(DOWNLOAD_TOUCHMACHINE, searchResultInfo.getQiHao()).sendToTarget();
			}else{
				handler.obtainMessage(SEARCH_NO_RESULT).sendToTarget();
			}
			return 0;
		}
		// Redirects are resolved first, so both ids below come from the final PDF URL.
		searchResultInfo.setPdfUrl(setFormatUrl(searchResultInfo.getPdfUrl()));
		String SSID = String.valueOf(Md5Util.buildSsidByUrl(searchResultInfo.getCoverUrl(), searchResultInfo.getPdfUrl()));
		// The shelf check uses an id built from the cover and PDF URLs. The new Book uses the
		// ssnum when present, and otherwise an MD5 of the PDF URL.
		if (shelfDao.isExist(SSID)) {// 已下载
			return 1;
		}
		if(!StringUtil.isEmpty(searchResultInfo.getSsnum())){
			SSID = searchResultInfo.getSsnum();
		}else{
			SSID = Md5Util.strToMd5(searchResultInfo.getPdfUrl());//防止为空
		}
		Book book = new Book();
		book.book_source = 3;
		book.setSsid(SSID);
		book.title = searchResultInfo.getTitle();
		book.bookProtocol = searchResultInfo.getPdfUrl();
		book.bookType = getBookType(searchResultInfo.getPdfUrl());
		book.cover = searchResultInfo.getCoverUrl();
		if (beginOPDSDownload(book, searchResultInfo.getPdfUrl())) {
			return 1;
		} else {
			handler.obtainMessage(DOWNLOAD_TOUCHMACHINE, "下载失败").sendToTarget();
			return 0;
		}
	}
	
	/** 根据文件后缀设置bookType，无法识别时按2处理 */
	private int getBookType(String url) {
		int result = -1;
		String bookStrType = null;
		if (!StringUtil.isEmpty(url)) {
			int index = url.lastIndexOf(".");
			if (index > -1) {
				bookStrType = url.substring(index);
			}
		}
		if (bookStrType!=null) {
			result = Book.getBookType(bookStrType);
		}
		if (result == -1) {
			result = 2;
		}
		return result;
	}
	
	/** 插入或更新足迹 */
	private void insertToScannedRecords(final SearchResultInfo searchResultInfo) {
		// The write runs on its own thread so the caller never waits on the database. Nothing
		// reports whether it succeeded.
		new Thread() {
			@Override
			public void run() {
				scannedRecordsDao.insertOrUpdate(searchResultInfo);
			}
		}.start();
	}
	
	/**
	 * Returns false only when the book has no ssid. Credentials go into the global ConstantModule
	 * fields, so a later matching login overwrites an earlier one.
	 */
	private boolean beginOPDSDownload(Book book, String bookUrl) {
		StatWrapper.onOpenBookShelf(getApplicationContext());
		if (!TextUtils.isEmpty(book.ssid)) {
			if(loginInfoDao == null) {
				loginInfoDao = new SqliteLibraryLoginInfoDao(getApplicationContext());
			}
			List<OpdsLoginInfo> list = loginInfoDao.getAll();
			for (OpdsLoginInfo opdsLoginInfo : list) {
				int domainPosition = opdsLoginInfo.getMainUrl().indexOf(".");
				String linkStringAfterWWW = opdsLoginInfo.getMainUrl().substring(domainPosition);
				if (book.bookProtocol.contains(linkStringAfterWWW)) {
					ConstantModule.LoginName = opdsLoginInfo.getUsername();
					ConstantModule.LoginPw = opdsLoginInfo.getPassword();
				}
			}
			book.pdzUrl = bookUrl;
			
			// This blocks, re-bridging each round, until the provider reports ready. Only then is
			// the book handed to the handler, where addDownloadTask runs.
			while (!bookDownloadProvider.isReady()) {
				bookDownloadProvider.bridge(this);
				bookDownloadProvider.awaitForReady();
			}
			handler.obtainMessage(ADD_TASK, book).sendToTarget();
			return true;
		}
		return false;
	}
	
	private void addDownloadTask(Book book) {
		if (!bookDownloadProvider.isReady()) {
			bookDownloadProvider.bridge(this);
			bookDownloadProvider.awaitForReady();
		}

		// The listener is created once and then reused, so it keeps the first book. onDestroy uses
		// that book's ssid to unregister it.
		if (bookDownloadListener == null) {
			bookDownloadListener = new BookDownloadListener(book);
		}
		bookDownloadProvider.addTask(book, shelfDao, bookDownloadListener);
		// The cover is fetched only when a cover URL exists, and it is saved at the path
		// UtilBookFileCover gives for this book.
		if (!TextUtils.isEmpty(searchResultInfo.getCoverUrl())) {
			L.i(searchResultInfo.getCoverUrl());
			bookDownloadProvider.downloadCover(this, String.valueOf(book.ssid), searchResultInfo.getCoverUrl(),
					UtilBookFileCover.getCoverFile(book).getAbsolutePath());
		}
		StatWrapper.onDownloadBook(this, NetUtil.encodeParams(book.toNameValuePairs()));
	}
	
	class BookDownloadListener extends DownloadListenerImpl {
		private Book book;
		public BookDownloadListener(Book book) {
			this.book = book;
		}
		@Override
		public void onStart(String aTaskid) {
			Log.d("wsg", "onStart()");
		}
		@Override
		public void onCancel(String aTaskid) {
			// Announces a cancelled download by broadcasting the opds "downloaded" action.
			Intent intent = new Intent();
			intent.setAction("com.belvoro.opds.downloaded");
			sendBroadcast(intent);
		}
	}
	
	/** 跟随302跳转，返回最终地址 */
	private String setFormatUrl(String urlString) {
		// Each redirect hop uses a new client. Only status 302 is followed, by recursing on its
		// Location header. For example, A redirecting 302 to B, which answers 200, returns B. Any
		// other status, or an I/O failure, returns the URL reached so far.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(urlString);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
				urlString = response.getFirstHeader("Location").getValue();
				urlString = setFormatUrl(urlString);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return urlString;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onBackPressed() {
		isFinished = true;
		if(isbnSearcher != null) {
			isbnSearcher.setFinished();
		}
		finish();
	}

	@Override
	protected void onStop() {
		// Leaving the screen marks the work as finished too, and also tells a running ISBN search
		// to stop.
		isFinished = true;
		if(isbnSearcher != null) {
			isbnSearcher.setFinished();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if(loginInfoDao != null) {
			loginInfoDao.close();
		}
		if (bookDownloadListener != null) {
			// The task id has to match the ssid the listener's book was queued under, or the
			// listener would stay registered.
			String taskId = String.valueOf(bookDownloadListener.book.ssid);
			bookDownloadProvider.removeListener(taskId, bookDownloadListener);
		}
		// The provider is destroyed only after its listener has been removed.
		bookDownloadProvider.destroy();
		super.onDestroy();
	}
	
}
