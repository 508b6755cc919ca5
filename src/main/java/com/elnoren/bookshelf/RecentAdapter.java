/*
 * Shows up to four recently read books, each sized from dp arrays indexed by position and bound
 * with a cached, file-loaded or default cover. Unlike the shelf adapter it rebinds every view
 * fully on each call, marks each shown book complete and attaches no download listeners.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.CoverBitmapCache;
import com.elnoren.core.Res;
import com.gartetor.util.DisplayUtil;
import com.elnoren.document.Book;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.BitmapUtil;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends BaseAdapter {

	/**
	 * 通过仓储来取得这个缓存对象 Shelf中也可以直接获取了
	 */
	@Inject
	private CoverBitmapCache CACHE;

	@Inject
	private BookOperation.BookViewEventAdapter eventAdapter;

	/** 书籍对列表 */
	private List<Book> recentBooks;

	/**
	 * Per-position sizes in dp; getView indexes them by position, so each array needs at least as
	 * many entries as getCount returns, at most four.
	 */
	private int[] viewWidths;
	private int[] viewHeights;

	private Context mContext;
	private LayoutInflater inflater;

	@Inject
	public RecentAdapter(Context context) {
		mContext = context;
		recentBooks = new ArrayList<Book>();
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewWidths = mContext.getResources().getIntArray(
				R.array.recentViewWidths);
		viewHeights = mContext.getResources().getIntArray(
				R.array.recentViewHeights);
	}

	/**
	 * 更改最近阅读列表书籍和顺序
	 * 
	 * @param books
	 */
	public void changeBooks(List<Book> books) {
		// Copies into the adapter's own list, so later changes to the caller's list are not shown
		// until the next call.
		recentBooks.clear();
		recentBooks.addAll(books);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Caps the display at four: with six recent books only the first four are shown.
		if (recentBooks.size() > 4) {
			return 4;
		}
		return recentBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return recentBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = (convertView == null) ? inflater.inflate(
				R.layout.recentbook, null) : convertView;
		ViewGroup.LayoutParams params;
		// Converts the position's dp width and height to pixels, so slot 0 may differ in size from
		// slot 3.
		params = new ViewGroup.LayoutParams(DisplayUtil.dp2px(mContext,
				viewWidths[position]), DisplayUtil.dp2px(mContext,
				viewHeights[position]));
		view.setLayoutParams(params);
		bindView(view, mContext, position);
		return view;
	}

	/**
	 * 书籍View结构的绘制
	 * 
	 * @param view
	 * @param context
	 * @param position
	 */
	public void bindView(View view, Context context, int position) {
		BookView bookView = (BookView) view;
		Bitmap oldBitmap = null, newBitmap = null;
		Book book = recentBooks.get(position);
		book.setCompleted(1);
		((BookView) view).setEventAdapter(eventAdapter);
		oldBitmap = CACHE.createIfNotExist(book.ssid);
		// On a cache miss, loads the local cover file and caches it, without the width scaling the
		// shelf adapter applies.
		if (oldBitmap == null) {
			String coverUrl = ResourcePathGenerator
					.getLocalOpdsCoverPath(book.getSsid());
			File coverFile = new File(coverUrl);
			if (coverFile.exists()) {
				oldBitmap = BitmapUtil.getLocalBitmap(coverUrl);
				// 将封面放入硬缓存中
				if (oldBitmap != null) {
					CACHE.put(book.ssid, oldBitmap);
				}
			}
		}
		String[] defaultCovers = context.getResources().getStringArray(
				R.array.default_book_covers);
		// Same hash-based default cover choice as the shelf, so a book gets the same fallback name
		// in both lists.
		String coverName = defaultCovers[Math.abs(book.hashCode())
				% defaultCovers.length];
		int drawableId = Res.getDrawableId(mContext, coverName);
		newBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				drawableId);
		bookView.changeOutInfo(book, oldBitmap, newBitmap);

		bookView.handlePosition(position);
		// Old info is cleared before the book is set; no download listener is detached here,
		// unlike the shelf adapter.
		bookView.clearOldInfo();
		bookView.setBook(book);
		bookView.setOnClickListener(bookView);
		bookView.setCoverCacheContainer(CACHE);
		bookView.setBookCoverState();
	}
}
