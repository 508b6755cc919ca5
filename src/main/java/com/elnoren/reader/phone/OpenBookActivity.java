/*
 * Opens a book from the data URL this activity was started with. The query string is decoded as
 * GBK, and the book is opened only if it has a non-empty ssid and is not rejected as a duplicate.
 * The URL, page position and injected uniqueId are then handed to PathRequestActivity, started for
 * a result. Any non-OK result code is posted to an AsynPathRequestHelper, whose response callback
 * does nothing.
 */
package com.elnoren.reader.phone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.core.util.AlertDialogUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.IShelfDao;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.ConstantModule;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import roboguice.activity.RoboActivity;

public class OpenBookActivity extends RoboActivity {
	private static final String TAG = "OpenBookActivity";

	/**
	 * Injected from the binding named "uniqueId" and passed on as an extra to PathRequestActivity.
	 */
	@Inject @Named("uniqueId") public String uniqueId;
	@Inject public IShelfDao shelfDao;
	
	protected static final int PATH_REQUEST = 1;
	
	private AsynPathRequestHelper pathRequestHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate...");
		
		Intent intent = getIntent();
		String url = intent.getDataString();
		
		// The helper is only used in onActivityResult, to send failing result codes as empty
		// messages.
		pathRequestHelper = new AsynPathRequestHelper() {
			@Override
			protected void proccesPathResponse(String bookProtocol, PathResponse response) {}
		}.setContext(this);
		
		// A fresh launch always starts at page type 0, page 0.
		openBook(url, 0, 0);
	}

	// 打开书
	public boolean openBook(String url, int pageType, int pageNo) {
		URI uri;

		boolean success = false;
		
		List<NameValuePair> params;
		try {
			// A malformed URL, or a null one when the intent has no data, lands in the catch and
			// returns false.
			uri = new URI(url);
			params = URLEncodedUtils.parse(uri, "gbk");
		} catch (Exception e) {
			Log.e(TAG, "url parse error", e);
			return success;
		}

		// Stays -1 when the parameter is absent; if a name repeats, the last value wins.
		int usestyle = -1;
		String ssid = null;
		
		for (NameValuePair nvp : params) {
			if (nvp.getName().equals("ssid")) {
				ssid = nvp.getValue();
			} else if (nvp.getName().equals("usestyle")) {
				usestyle = StringUtil.parseInt(nvp.getValue());
			}
		}
		
		// Without an ssid nothing is launched and the method returns false; usestyle 2 with an
		// ssid already on the shelf also returns false, after an alert.
		if (StringUtil.isEmpty(ssid)){
			return success;
		}
		
		// 如果是已经存在的书则弹出提示框
		if (usestyle == 2 && shelfDao.isExist(ssid)) {
			AlertDialogUtil.alert(this, "这本书已经存在!");
			return success;
		}

		try {
			Log.v("zyl", "--------" + url);

			Intent intent = new Intent();

			// NO_HISTORY keeps PathRequestActivity out of the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setClass(this, PathRequestActivity.class);

			intent.putExtra("bookProtocal", url);
			intent.putExtra("readerAction", ConstantModule.ReaderExAction);
			intent.putExtra("uniqueId", uniqueId);
			intent.putExtra("page_type", pageType);
			intent.putExtra("page_no", pageNo);

			startActivityForResult(intent, PATH_REQUEST);

		} catch (ActivityNotFoundException e) {
			// A missing activity is only logged; the method still reports true.
			Log.e(TAG, "ActivityNotFound", e);
		}
		
		success = true;
		return success;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only PATH_REQUEST is handled, and RESULT_OK needs no further action here.
		switch (requestCode) {
		case PATH_REQUEST:
			if (resultCode != Activity.RESULT_OK){
				pathRequestHelper.sendEmptyMessage(resultCode);
			}
			break;
		}
	}
}
