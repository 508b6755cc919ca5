/*
 * Loads one OPDS catalogue page and sends each usable entry to the listener, tagged with how it
 * should be shown. The IReaderEx from setIReader reads the feed at params[0], and isDirOrData then
 * sorts every entry into login, logout, register, dir or data, or drops it. Kept entries are each
 * wrapped in a one-key map from that tag to the entry and published one by one. The task finishes
 * by calling onPostExecute with null.
 */
package com.gartetor.bookstore.logic;

import android.content.Context;

import com.gartetor.bookstore.R;
import com.gartetor.bookstore.util.Entry;
import com.gartetor.bookstore.util.IReaderEx;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.L;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentCenterOpdsSiteLoadTask extends MyAsyncTask<String, Map<String, Entry>, Void> {

	public final static String OPDS_LOGIN = "login";
	public final static String OPDS_LOGOUT = "logout";
	public final static String OPDS_REGISTER = "register";
	public final static String OPDS_ISDATA = "data";
	public final static String OPDS_ISDIR = "dir";
	private Context context;
	private AsyncTaskListener asyncTaskListener;
	private IReaderEx iReader;
	/**
	 * Entry titles listed here are removed from the page instead of being shown.
	 */
	private String[] deleteList = {"新功能：在线网页文集汇编", "授权书目", "合作伙伴", "注册会员获取更多书籍"};
	private final String TAG = ContentCenterOpdsSiteLoadTask.class.getSimpleName();

	public ContentCenterOpdsSiteLoadTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Void doInBackground(String... params) {

		String url = params[0];
		List<Map<String, Entry>> entries = new ArrayList<Map<String, Entry>>();
		if (iReader == null) {
			L.i(TAG, "do in background get a null ireader!");
		} else {
			iReader.setPath(url);
			InputStream in = iReader.getInputStream(url);
			if (in != null) {
				// 解析数据
				iReader.read(in, (iReader.getSearchUrl() == null ? true : false));

				// 初始化该机构方案的书目信息
				List<Entry> inientrys = iReader.getEntrys();
				// entryCount starts at the full size and loses one per dropped entry, so with 10
				// entries of which 2 are dropped the log reports 8.
				int entryCount = inientrys.size();
				if (!inientrys.isEmpty()) {
					for (int i = 0; i < inientrys.size(); i++) {
						String keyResult = isDirOrData(inientrys.get(i));
						if (keyResult != null) {
							Map<String, Entry> entryInfo = new HashMap<String, Entry>();
							entryInfo.put(keyResult, inientrys.get(i));
							entries.add(entryInfo);
						} else {
							entryCount--;
						}
					}
					if (entries.size() > 0) {
						for (Map<String, Entry> entryInfo : entries) {
							// Cancellation is checked before each publish, so entries left after a
							// cancel are skipped rather than sent.
							if (!isCancelled()) {
								publishProgress(entryInfo);
							}
						}
					}

					L.i(TAG, " 当前目录有 " + entryCount + " 本书！");
				}
			}
		}
		return null;
	}

	/**
	 * Returns the tag for an entry, or null to drop it; entries without a link and titles in
	 * deleteList give null. The special titles are tested first, in the order logout, register
	 * (compared after trimming), then the login title from string resources.
	 */
	private String isDirOrData(Entry data) {
		String result = null;
		if (null != data && data.getLink() != null) {
			if (data.getTitle().equals("退出我的书库")) {
				result = OPDS_LOGOUT;
			} else if (data.getTitle().trim().equals("免费注册")) {
				result = OPDS_REGISTER;
			} else if (data.getTitle().equals(context.getString(R.string.opds_login_title))) {
				result = OPDS_LOGIN;
			} else {
				for (int i = 0; i < deleteList.length; i++) {
					if (data.getTitle().equals(deleteList[i])) {
						return result;
					}
				}
				// Any other entry is a directory when its link type contains application/atom+xml,
				// and a downloadable book otherwise.
				if (data.getLink().getLinktype().contains("application/atom+xml")) {// 其他机构
					result = OPDS_ISDIR;
				} else {// 书籍
					result = OPDS_ISDATA;
				}
			}
		}
		return result;
	}
	
	@Override
	protected void onProgressUpdate(Map<String, Entry>... values) {
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(null);
		}
		context = null;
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
