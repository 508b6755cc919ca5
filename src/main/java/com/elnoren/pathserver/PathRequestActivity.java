package com.elnoren.pathserver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.http.HttpAsyncClientProvider;
import com.google.inject.Inject;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;

/**
 * 打开 book:// 协议：向路径服务器取得书籍地址，usestyle=2 时下载到书架，否则交给阅读器在线阅读。
 * 结果码：RESULT_OK 成功，400/500/900 为 AsynPathRequestHelper 的错误码。
 */
public class PathRequestActivity extends LoadingActivity {

	private static final String TAG = "PathRequestActivity";
	/**
	 * The usestyle query value that selects downloading to the shelf instead of reading online.
	 */
	private static final int USESTYLE_DOWNLOAD = 2;

	@Inject
	private IShelfDao shelfDao;
	@Inject
	private AsynPathRequest pathClient;
	@Inject
	private HttpAsyncClientProvider httpClientProvider;
	private BookDownloadProvider bookDownloadProvider;

	private String bookProtocol;
	private String readerAction;
	private String uniqueId;
	private int pageType;
	private int pageNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		bookProtocol = intent.getStringExtra("bookProtocal");
		readerAction = intent.getStringExtra("readerAction");
		uniqueId = intent.getStringExtra("uniqueId");
		pageType = intent.getIntExtra("page_type", 0);
		pageNo = intent.getIntExtra("page_no", 0);
		// The bindings start here, so the client and the download service may still be connecting
		// when process runs; both are waited for later.
		httpClientProvider.bridge(this);
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(this);
		loading();
	}

	@Override
	protected void onDestroy() {
		httpClientProvider.destroy();
		bookDownloadProvider.destroy();
		super.onDestroy();
	}

	@Override
	protected int process(Intent data) {
		// A missing or empty protocol is rejected as a bad request.
		if (StringUtil.isEmpty(bookProtocol)) {
			return 400;
		}
		// Arrays carry the results out of the anonymous callback, which blockRequest invokes
		// before returning.
		final PathResponse[] response = new PathResponse[1];
		final IOException[] exception = new IOException[1];
		pathClient.setUserName(getUserName());
		pathClient.setUniqueId(uniqueId);
		pathClient.setClient(httpClientProvider);
		pathClient.blockRequest(bookProtocol, new AsynPathRequest.PathRequestCallback() {
			@Override
			public void callback(String bookPath, PathResponse r, AsynPathRequest asynPathRequest,
					IOException e) {
				response[0] = r;
				exception[0] = e;
			}
		});
		if (exception[0] != null) {
			Log.e(TAG, "path request failed: " + bookProtocol, exception[0]);
			IOException e = exception[0];
			// Socket, timeout and unknown-host errors map to 900. Every other failure maps to 500,
			// including an error code from the path server.
			if (e instanceof SocketTimeoutException || e instanceof SocketException
					|| e instanceof UnknownHostException) {
				return 900;
			}
			return 500;
		}
		if (response[0] == null) {
			return 400;
		}
		if (getUseStyle() == USESTYLE_DOWNLOAD) {
			return download(response[0]) ? RESULT_OK : 500;
		}
		// For reading online, the whole response goes to the reader as the "resdata" extra, with
		// fromType 1 and the requested page.
		Intent intent = new Intent(readerAction);
		intent.putExtra("fromType", 1);
		intent.putExtra("resdata", response[0]);
		intent.putExtra("page_type", pageType);
		intent.putExtra("page_no", pageNo);
		startActivity(intent);
		return RESULT_OK;
	}

	private int getUseStyle() {
		try {
			// Decodes the protocol's query as GBK and returns the first usestyle value:
			// "…?usestyle=2" gives 2. A missing parameter or an unparsable URI gives -1.
			for (NameValuePair nvp : URLEncodedUtils.parse(new URI(bookProtocol), "gbk")) {
				if (nvp.getName().equals("usestyle")) {
					return StringUtil.parseInt(nvp.getValue());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "url parse error", e);
		}
		return -1;
	}

	/** 把路径服务器给出的书加入下载队列(书架上显示下载进度) */
	private boolean download(PathResponse response) {
		final Book book = new Book();
		book.ssid = response.getSSId();
		book.bookProtocol = bookProtocol;
		book.title = response.getBookName();
		// The "book/epubpdg" media type becomes type 5; anything else becomes 0.
		book.bookType = "book/epubpdg".equals(response.getMediaType()) ? 5 : 0;
		String bookUrl = response.getPdzUrl();
		if (StringUtil.isEmpty(book.ssid) || StringUtil.isEmpty(bookUrl)) {
			return false;
		}
		try {
			// Only the last path segment is URL-encoded: ".../dir/a b.pdz" becomes
			// ".../dir/a+b.pdz". The directory part stays unchanged.
			int index = bookUrl.lastIndexOf('/');
			if (index > -1) {
				bookUrl = bookUrl.substring(0, index + 1)
						+ URLEncoder.encode(bookUrl.substring(index + 1), "utf-8");
			}
		} catch (Exception e) {
			return false;
		}
		book.pdzUrl = bookUrl;
		// Waits up to 10 seconds for the download service unless on the main thread; still not
		// connected means failure.
		bookDownloadProvider.awaitForReady();
		if (!bookDownloadProvider.isReady()) {
			return false;
		}
		final CountDownLatch latch = new CountDownLatch(1);
		// addTask runs on the UI thread while this thread waits on the latch. Called from the UI
		// thread, runOnUiThread runs the task at once, so the latch is already open.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					bookDownloadProvider.addTask(book, shelfDao, null);
				} finally {
					latch.countDown();
				}
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}

	private String getUserName() {
		String userName = BookShelfManager.getInstance().getUserName(this);
		// An empty or "guest" user becomes "unRegister". Otherwise the name is prefixed with the
		// school id: school 12 and user "u1" give "12_u1".
		if (!StringUtil.isEmpty(userName) && !userName.equals("guest")) {
			return BookShelfManager.getInstance().getSchoolId(this) + "_" + userName;
		}
		return "unRegister";
	}
}
