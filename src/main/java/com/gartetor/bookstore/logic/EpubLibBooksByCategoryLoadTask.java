/*
 * Loads one page of books for the category URL given as params[0]. JsonParser fills a list of
 * BookInfo and returns the page's PageInfo. Each book goes to the listener through
 * onUpdateProgress before onPostExecute delivers the PageInfo, so the caller receives the books
 * before the paging state.
 */
package com.gartetor.bookstore.logic;

import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.util.JsonParser;
import com.gartetor.document.PageInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.L;

import java.util.ArrayList;
import java.util.List;

public class EpubLibBooksByCategoryLoadTask extends MyAsyncTask<String, BookInfo, PageInfo> {

	private AsyncTaskListener asyncTaskListener;
	private static final String TAG = EpubLibBooksByCategoryLoadTask.class.getSimpleName();

	public EpubLibBooksByCategoryLoadTask(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected PageInfo doInBackground(String... params) {

		String cataUrl = params[0];
		L.i(TAG, "" + cataUrl);
		List<BookInfo> bookInfos = new ArrayList<BookInfo>();
		// The returned PageInfo is passed on unchanged, even when no books were parsed.
		PageInfo pageInfo = JsonParser.getnBookListByCategory(cataUrl, bookInfos);
		if (bookInfos != null && bookInfos.size() > 0) {
			for (BookInfo bookInfo : bookInfos) {
				publishProgress(bookInfo);
			}
		}

		return pageInfo;
	}

	@Override
	protected void onProgressUpdate(BookInfo... values) {
		// Late updates after cancellation are ignored; each call carries a single book, so only
		// values[0] is read.
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(PageInfo result) {
		super.onPostExecute(result);

		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
