/*
 * Probes a URL as an OPDS library: the IReaderEx given through setIReader opens and parses the
 * feed, and if that yields any entries the task builds an OpdsLibraryInfo for it. The listener is
 * set through setAsyncTaskListener, since the constructor stores nothing, and gets onPreExecute
 * and then onPostExecute with that info or null. Both setters must be called before execution for
 * a result to be produced and reported.
 */
package com.gartetor.bookstore.logic;

import android.content.Context;

import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.util.Entry;
import com.gartetor.bookstore.util.IReaderEx;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.io.InputStream;
import java.util.Map;

public class CheckOpdslibTask extends MyAsyncTask<String, Map<String, Entry>, OpdsLibraryInfo> {
	public final static String OPDS_LOGIN ="login";
	public final static String OPDS_LOGOUT ="logout";
	public final static String OPDS_REGISTER = "register";
	public final static String OPDS_ISDATA = "data";
	public final static String OPDS_ISDIR = "dir";

	private AsyncTaskListener asyncTaskListener;
	private IReaderEx iReader;

	public CheckOpdslibTask(Context context) {
	}

	@Override
	protected void onPreExecute() {
		if(asyncTaskListener != null){
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected OpdsLibraryInfo doInBackground(String... params) {

		String url = params[0];
		OpdsLibraryInfo opdsLibrary = null;
		// Null comes back when no reader is set, the stream cannot be opened, or parsing leaves no
		// entries.
		if (iReader != null) {
			iReader.setPath(url);
			InputStream in = iReader.getInputStream(url);
			if (in != null) {
				// 解析数据
				iReader.read(in, (iReader.getSearchUrl() == null ? true : false));

				if(!iReader.getEntrys().isEmpty()){
					opdsLibrary = new OpdsLibraryInfo();
					opdsLibrary.setMainUrl(url);
					// The library is keyed by a uuid computed from its main URL, not from the feed
					// contents.
					String uuid =Md5Util.strToMd5(url);
					opdsLibrary.setUuid(uuid);
					if(iReader.getSearchUrl()!=null){
						opdsLibrary.setSearchUrl(iReader.getSearchUrl());
					}
				}
			}
		}

	
		return opdsLibrary;
	}

	
	
	@Override
	protected void onPostExecute(OpdsLibraryInfo result) {
		super.onPostExecute(result);
		if(asyncTaskListener != null){
			asyncTaskListener.onPostExecute(result);
		}
		// Dropping the listener after delivery means a reused instance reports nothing unless
		// setAsyncTaskListener is called again.
		asyncTaskListener = null;
	}

	
	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	public IReaderEx getIReader() {
		return iReader;
	}

	public void setIReader(IReaderEx iReader) {
		this.iReader = iReader;
	}
}
