/*
 * Loading screen that fetches book details in the background and then opens BookDetailActivity
 * with the first parsed result. onCreate reads the request type into the static type field and
 * calls loading(), and process does the work for the Book type only. A worker thread fills
 * searchResultInfo and jsonString and posts a result code to DetailHandler. The handler either
 * redirects to the detail screen or shows a network toast.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elnoren.pathserver.LoadingActivity;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;

public class WeiXinLoadingActivity extends LoadingActivity {

	public static final String KEY_TYPE = "_key_WeiXinLoading_type";

	public static final int Book = 0x01;
	public static final int Rss = 0x02;
	public static final int Journal = 0x03;

	/**
	 * This field is static, so it is shared by every instance; DetailHandler reads it when
	 * handling DATA_OK. The default 0 matches none of the three type constants.
	 */
	public static int type = 0;

	private DetailHandler mHandler;
	private String detailUrl;
	
	private SearchResultInfo searchResultInfo = null;
	private String jsonString = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new DetailHandler();
		type = getIntent().getIntExtra(KEY_TYPE, 0);
		loading();
	}

	@Override
	protected int process(Intent intent) {
		// Any type other than Book returns 0 without starting a request.
		if (type == Book) {
			String d = getIntent().getStringExtra(BookDetailActivity.D);
			String dxNumber = getIntent().getStringExtra(BookDetailActivity.DX_NUMBER);
			// When the extra is missing this defaults to true, so the Chinese URL form is used.
			boolean isChinese = getIntent().getBooleanExtra(BookDetailActivity.LANGUAGE, true);

			// For the Chinese form the pieces are appended to the base URL, e.g. dxNumber "123"
			// and d "abc" give "dxNumber=123&d=abc". The foreign form passes dxNumber and then d
			// to the format template instead.
			String dxNumberUrl = "dxNumber=" + dxNumber;
			String dUrl = "&d=" + d;
			if (isChinese) {
				detailUrl = ScholarshipWebInterfaces.BOOK_DETAIL_URL + dxNumberUrl + dUrl;
			} else {
				detailUrl = String.format(ScholarshipWebInterfaces.BOOK_DETAIL_URL_FOREIGN, dxNumber, d);
			}
			getBookDetail(detailUrl);
		}
		return 0;
	}

	/**
	 * Forwards the objects the worker thread filled, plus the URL that produced them. setResult
	 * comes before finish so that the caller receives RESULT_OK.
	 */
	private void redirectBookDetail(BookDetailUrlInfo bookDetialUrlInfo) {
		Intent intent = new Intent(this, BookDetailActivity.class);
		intent.putExtra("type", 5);
		intent.putExtra("bookDetailUrlInfo", bookDetialUrlInfo);
		intent.putExtra("searchResultInfo", searchResultInfo);
		intent.putExtra("jsonString", jsonString);
		intent.putExtra("detailUrl", detailUrl);
		setResult(Activity.RESULT_OK);
		startActivity(intent);
		finish();
	}

	private void showToast(int resid) {
		ToastManager.showTextToast(this, resid);
	}

	private void showToast(String msg) {
		ToastManager.showTextToast(this, msg);
	}

	private void getBookDetail(final String bookDetailUrl) {

		new Thread() {
			public void run() {
				try {
					// Fresh objects are created on each fetch. They are written on the worker
					// thread and read later by redirectBookDetail, after the handler message
					// arrives.
					searchResultInfo = new SearchResultInfo();
					List<BookDetailUrlInfo> tempList = new ArrayList<BookDetailUrlInfo>();
					jsonString =  JsonParser.getISBNDetailUrl(bookDetailUrl, tempList,searchResultInfo);
					
					// When the parser yields several entries, only the first one is forwarded.
					if (tempList.size() > 0) {
						mHandler.obtainMessage(DetailHandler.DATA_OK,
								tempList.get(0)).sendToTarget();
					} else {
						// An empty result is reported as NO_NETWORK unless the saved mode is
						// online, in which case it is reported as a timeout.
						int mode = SaveLoginInfo.getMode(WeiXinLoadingActivity.this);
						if (mode != SaveLoginInfo.LOGIN_ONLINE) {
							mHandler.obtainMessage(DetailHandler.NO_NETWORK).sendToTarget();
						} else {
							mHandler.obtainMessage(DetailHandler.OUT_TIME).sendToTarget();
						}
					}
				} catch (Exception e) {
					// Any exception from parsing or the request is mapped to DATA_ERROR.
					e.printStackTrace();
					mHandler.obtainMessage(DetailHandler.DATA_ERROR).sendToTarget();
				}
			};
		}.start();

	}

	/**
	 * The handler is created in onCreate on the main thread, so its messages are handled there.
	 * DATA_ERROR and NO_NETWORK show the same toast.
	 */
	class DetailHandler extends Handler {
		public static final int DATA_OK = 1;
		public static final int DATA_ERROR = 2;
		public static final int OUT_TIME = 3;
		public static final int NO_NETWORK = 4;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_OK:
				if (type == Book) {
					redirectBookDetail((BookDetailUrlInfo) msg.obj);
				}
				break;
			case OUT_TIME:
				showToast(R.string.network_timeout);
				break;
			case DATA_ERROR:
			case NO_NETWORK:
				showToast(R.string.network_exception);
				break;
			}
		};
	}
}
