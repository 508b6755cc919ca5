/*
 * Feeds the bookshelf grid by loading Book rows from a cursor into an in-memory list, then binding
 * each BookView with a cover, selection state, reading progress and download listeners. Covers
 * come from the shared bitmap cache or a local cover file, with a per-book default drawable also
 * passed as the fallback image. When a recycled view switches books, the old book's download
 * listener is removed before the new book is attached. setEditMode and setSelectedBooks take
 * effect only on the next bind.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvoro.zhangshangyutu.BookShelfFragment;
import com.elnoren.CoverBitmapCache;
import com.elnoren.core.Res;
import com.elnoren.core.dao.SqliteSupport;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.book.BookDownloadManager;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.BitmapUtil;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class encapsulates a list of books. 用于在书架上显示书籍列表信息
 * 
 */
@SuppressWarnings("unused")
public class BookAdapter extends BaseAdapter {

	/**
	 * 通过仓储来取得这个缓存对象 Shelf中也可以直接获取了
	 */
	@Inject
	private CoverBitmapCache CACHE;

	@Inject
	private LayoutInflater Inflater;

	@Inject
	private IBookDao bookDao;

	@Inject
	private BookOperation.BookViewEventAdapter eventAdapter;

	/**
	 * Caller-owned set of chosen books; null means no book shows as selected.
	 */
	private Set<Book> selected;

	private Cursor cursor;

	/** 书籍对列表 */
	private List<Book> books;

	private boolean editMode = false;

	private final String TAG = BookAdapter.class.getSimpleName();

	private SSImageLoader mImageLoader;

	int position = -1;

	private ImageView ivAdd;
	private Context mContext;
	private LayoutInflater inflater;

	@Inject
	public BookAdapter(Context context) {
		mImageLoader = SSImageLoader.getInstance();
		mContext = context;
		books = new ArrayList<Book>();
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 更改书籍列表显示内容
	 * 
	 * @param cursor
	 */
	public void changeCursor(Cursor cursor) {
		this.cursor = cursor;
		/**
		 * 先刷数据，再来刷布局
		 */
		SqliteSupport sqliteSupport = new SqliteSupport();
		// Clearing first makes the list mirror the cursor instead of appending to the previous
		// rows.
		books.clear();
		sqliteSupport.query(books, this.cursor, SqliteShelfDao.BOOK_INFO_MAPPER);
		notifyDataSetChanged();
	}

	/**
	 * 将指定位置的条目移动到目标位置
	 * 
	 * @param curIndex 指定位置的条目
	 * @param targetIndex 目标位置
	 */
	public void changeOrder(int curIndex,int targetIndex) {
		
		// The target index applies after removal: with [A,B,C,D], moving 0 to 2 removes A giving
		// [B,C,D], then inserts it to give [B,C,A,D].
		books.add(targetIndex, books.remove(curIndex));
		notifyDataSetChanged();
	}

	/**
	 * 书籍View结构的绘制
	 * 
	 * @param view
	 * @param context
	 * @param position
	 */
	public void bindView(View view, Context context, int position) {

		Book oldBook;
		Book newBook = books.get(position);
		// The book matching the shelf's current SSId is marked complete, so handleView hides its
		// progress view.
		if (newBook.getSsid().equals(BookShelf.SSId)) {
			newBook.setCompleted(1);
		}
		((BookView) view).setBookDao(bookDao);
		((BookView) view).setEventAdapter(eventAdapter);
		oldBook = ((BookView) view).getBook();
		// Cover, listeners and selection are rebuilt only for a fresh view or one switching books;
		// a view rebound to the same book keeps them and only refreshes progress and edit mode.
		if (oldBook == null || !newBook.ssid.equals(oldBook.ssid)) {
			Bitmap oldBitmap = null, newBitmap = null;
			oldBitmap = CACHE.createIfNotExist(newBook.ssid);
			// On a cache miss the downloaded cover file is loaded, enlarged to the grid width and
			// stored in the cache for later binds.
			if (oldBitmap == null) {
				String coverUrl = ResourcePathGenerator
						.getLocalOpdsCoverPath(newBook.getSsid());
				Log.i(TAG, "book folder do not have cover! "
						+ "get cover from local img path:" + coverUrl);
				File coverFile = new File(coverUrl);
				if (coverFile.exists()) {
					Log.i(TAG, "cover exist!");
					oldBitmap = BitmapUtil.getLocalBitmap(coverUrl);
					if (oldBitmap != null) {
						// 如果下载的图书封面，则将封面图片调大
						oldBitmap = adjustCoverSize(oldBitmap);
						// 将封面放入硬缓存中
						CACHE.put(newBook.ssid, oldBitmap);
					}
				}
			}
			String[] defaultCovers = context.getResources().getStringArray(
					R.array.default_book_covers);
			// Default cover is chosen by hash: for a hashCode of -7 and three names, 7 % 3 = 1
			// picks the second name, the same one on every bind while the hash stays the same.
			String coverName = defaultCovers[Math.abs(newBook.hashCode())
					% defaultCovers.length];
			int drawableId = Res.getDrawableId(mContext, coverName);
			newBitmap = BitmapFactory.decodeResource(mContext.getResources(),
					drawableId);
			((BookView) view).setAdjustBookCover(true);
			((BookView) view).setCoverBackground(R.drawable.default_cover_bg);
			((BookView) view).changeOutInfo(newBook, oldBitmap, newBitmap);

			((BookView) view).handlePosition(position);
			// Must run while the view still holds the old book, because handleView reads it to
			// detach its download listener before setting the new one.
			handleView(newBook, (BookView) view);
		}
		((BookView) view).changeReadingProgress(newBook);
		((BookView) view).setInEditMode(editMode);
	}

	private void handleView(Book newBook, BookView view) {

		Book oldBook;
		oldBook = view.getBook();

		if (oldBook != null) {
			String oldBookId = String.valueOf(oldBook.ssid);
			// Detaches the recycled view from the previous book's download task so that task's
			// progress no longer updates this view.
			if (DownloadManager.hasTask(oldBookId)) {
				DownloadManager.removeListener(oldBookId, view);
			}
		}
		view.clearOldInfo();
		view.setBook(newBook);
		view.setOnClickListener(view);

		view.setCoverCacheContainer(CACHE);
		view.setBookCoverState();
		if (selected != null) {

			if (selected.contains(newBook)) {
				view.setBookSelected(true);
			} else {
				view.setBookSelected(false);
			}
		} else {
			view.setBookSelected(false);
		}
		String newBookId = String.valueOf(newBook.ssid);
		// 针对下载中止的书籍来加监听
		// 针对书籍缓存的添加本地缓存进度的显示
		if (newBook.completed != 1) {
			if (DownloadManager.hasTask(newBookId)) {
				DownloadManager.addListener(String.valueOf(newBook.ssid), view);
				view.setProgressColor(false);
			} else {
				newBook.completed = 2;
				view.setProgressColor(true);
			}

			// Pending tasks show a waiting state; otherwise saved download info gives existing and
			// total lengths, or 0 and 0 when none is stored.
			if (DownloadManager.hasPendingTask(newBookId)) {
				view.onPending(newBookId);
			} else {
				DownloadFileInfo downloadFileInfo = DownloadManager
						.getDownloadFileInfo(view.getContext(), newBookId);

				if (downloadFileInfo != null) {
					view.onTotalLength(newBookId, mContext,
							downloadFileInfo.getExistLen(),
							downloadFileInfo.getTotalLen());
				} else {
					view.onTotalLength(newBookId, mContext, 0L, 0L);
				}
			}
		} else {
			view.removeProcessView();
		}

		// 针对每次重新获取书籍下载路径的处理
		if (BookDownloadManager.contains(newBookId)) {
			AsynPathRequestHelper requestHelper = BookDownloadManager.get(newBookId);
			if (requestHelper instanceof BookShelf.ResumeAsynPathRequestHelper) {
				((BookShelf.ResumeAsynPathRequestHelper) requestHelper).setListener(view);
			} else if (requestHelper instanceof BookShelfFragment.ResumeAsynPathRequestHelper) {
				((BookShelfFragment.ResumeAsynPathRequestHelper) requestHelper).setListener(view);
			}
		}
	}

	public void setSelectedBooks(Set<Book> selected) {
		this.selected = selected;
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * 控制层设置EditMode
	 * 
	 * @param editMode
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	// ************前面为自己实现**********************

	@Override
	public int getCount() {
			return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int layId = R.layout.book;
		// Reuses convertView when the grid passes one, otherwise inflates the book layout.
		View view = (convertView == null) ? inflater.inflate(layId, null)
				: convertView;
		bindView(view, mContext, position);
		return view;
	}

	/**
	 * 
	 * 函数名称：adjustCoverSize 功能描述：调大图书封面大小
	 * 
	 * @param oldBitmap
	 * @return
	 */
	private Bitmap adjustCoverSize(Bitmap oldBitmap) {
		// Scales to the grid item width; when scaling yields a bitmap the original is recycled, so
		// callers must use only the returned bitmap.
		int bookWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.grid_item_width);
		if (oldBitmap != null) {
			Bitmap newBitmap = BitmapUtil.scaleBitmapW(oldBitmap, bookWidth);
			if (newBitmap != null) {
				if (oldBitmap != null) {
					oldBitmap.recycle();
				}
				oldBitmap = newBitmap;
			}
		}
		return oldBitmap;
	}

	// ************前面为自己实现**********************
}
