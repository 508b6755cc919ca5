/*
 * Draws one shelf slot as stacked layers (cover, fallback title, a bottom status line, a corner
 * check mark) and handles clicks and download callbacks for the Book it holds. The owner supplies
 * the book and collaborators through the setters. To repaint for a new book it calls clearOldInfo,
 * then changeOutInfo, then setBookCoverState, which reads the hasCover flag set by changeOutInfo.
 * Download callbacks are filtered by ssid and keep book.completed in step with the status line;
 * onClick reads book.completed to choose read, cancel or resume. The last drawn download numbers
 * are saved so a pause can redraw them.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.CoverBitmapCache;
import com.elnoren.dao.IBookDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.error.FileAlreadyExistException;

/**
 * 书架上的一本书：封面(没有封面时为默认封面加书名)、下载进度或阅读进度、编辑时的选中标记。
 * 点击：编辑时选中/取消，"+"为添加书籍，已下载的书打开阅读，下载中的暂停，暂停的继续下载。
 */
public class BookView extends FrameLayout implements DownloadListener, View.OnClickListener {

	private static final int COLOR_DOWNLOADING = Color.WHITE;
	private static final int COLOR_PAUSED = Color.LTGRAY;

	private ImageView ivCover;
	private TextView tvTitle;
	private TextView tvState;
	private ImageView ivSelected;

	private Book book;
	private IBookDao bookDao;
	private BookOperation.BookViewEventAdapter eventAdapter;
	private CoverBitmapCache coverCache;
	/**
	 * True when the image shows a real cover or the add icon; setBookCoverState asks for a cover
	 * download only when this is false.
	 */
	private boolean hasCover = false;
	private boolean editMode = false;
	private int position;
	/** 最近一次显示的下载进度 */
	private long shownLength, shownTotal;

	public BookView(Context context) {
		super(context);
		init(context);
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Children are added in drawing order, so the title text overlays the cover, and the status
	 * bar and check mark draw above both; those two start hidden.
	 */
	private void init(Context context) {
		ivCover = new ImageView(context);
		ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(ivCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		tvTitle = new TextView(context);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setTextSize(12);
		tvTitle.setMaxLines(4);
		tvTitle.setPadding(6, 6, 6, 6);
		addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		tvState = new TextView(context);
		tvState.setGravity(Gravity.CENTER);
		tvState.setTextSize(11);
		tvState.setTextColor(COLOR_DOWNLOADING);
		tvState.setBackgroundColor(0x88000000);
		tvState.setVisibility(View.GONE);
		addView(tvState, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));

		ivSelected = new ImageView(context);
		ivSelected.setImageResource(android.R.drawable.checkbox_on_background);
		ivSelected.setVisibility(View.GONE);
		addView(ivSelected, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
	}

	/** 宽度由网格给出时，高度按封面 3:4 的比例 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces a height only when the parent left height open and gave a usable width: a width
		// of 300 gives an exact height of 400.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
				&& MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int height = MeasureSpec.getSize(widthMeasureSpec) * 4 / 3;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** "+" 添加书籍的占位书 */
	private boolean isAddBook() {
		return book != null && book.bookType == -1;
	}

	private boolean isMine(String id) {
		// Download events arrive for every book; only the one whose ssid equals the event id
		// changes this view, and a book without an ssid matches nothing.
		return book != null && book.ssid != null && book.ssid.equals(id);
	}

	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	public void setBookDao(IBookDao bookDao) {
		this.bookDao = bookDao;
	}

	public void setEventAdapter(BookOperation.BookViewEventAdapter eventAdapter) {
		this.eventAdapter = eventAdapter;
	}

	public void setCoverCacheContainer(CoverBitmapCache cache) {
		this.coverCache = cache;
	}

	public void setAdjustBookCover(boolean adjust) {
		ivCover.setScaleType(adjust ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_INSIDE);
	}

	public void setCoverBackground(int resId) {
		ivCover.setBackgroundResource(resId);
	}

	/** 在书架(或最近阅读)中的位置 */
	public void handlePosition(int position) {
		this.position = position;
	}

	/**
	 * 更换显示的书：有封面时显示封面，否则显示默认封面和书名
	 */
	public void changeOutInfo(Book newBook, Bitmap cover, Bitmap defaultCover) {
		// The add placeholder always counts as having a cover, so setBookCoverState never requests
		// one for it, and its title stays hidden.
		if (newBook != null && newBook.bookType == -1) {
			hasCover = true;
			ivCover.setImageResource(android.R.drawable.ic_menu_add);
			tvTitle.setVisibility(View.GONE);
			return;
		}
		hasCover = cover != null;
		ivCover.setImageBitmap(hasCover ? cover : defaultCover);
		if (hasCover) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(newBook == null || newBook.title == null ? "" : newBook.title);
			tvTitle.setVisibility(View.VISIBLE);
		}
	}

	/** 清除上一本书的下载、选中状态 */
	public void clearOldInfo() {
		// Views are reused for other books, so stale status text, the saved progress numbers and
		// the selection mark are reset before a new book is shown.
		tvState.setVisibility(View.GONE);
		tvState.setText("");
		shownLength = shownTotal = 0;
		ivSelected.setVisibility(View.GONE);
		setSelected(false);
	}

	/** 没有封面时请求下载封面 */
	public void setBookCoverState() {
		if (book == null || isAddBook()) {
			return;
		}
		if (!hasCover && eventAdapter != null) {
			eventAdapter.onNoCover(book);
		}
	}

	public void setBookSelected(boolean selected) {
		setSelected(selected);
		ivSelected.setVisibility(selected && editMode ? View.VISIBLE : View.GONE);
	}

	public void setInEditMode(boolean editMode) {
		this.editMode = editMode;
		ivSelected.setVisibility(editMode && isSelected() ? View.VISIBLE : View.GONE);
	}

	/** 下载暂停时进度显示为灰色 */
	public void setProgressColor(boolean paused) {
		tvState.setTextColor(paused ? COLOR_PAUSED : COLOR_DOWNLOADING);
	}

	public void removeProcessView() {
		tvState.setVisibility(View.GONE);
	}

	/** 已下载的书显示阅读进度 */
	public void changeReadingProgress(Book b) {
		if (b == null || b.completed != 1 || isAddBook()) {
			return;
		}
		// Needs both page counts positive, else the status line is hidden. Example: page 37 of 120
		// gives 3700 / 120 = 30 in integer division; a page past the last is capped at 100.
		if (b.pageNum > 0 && b.pageNo > 0) {
			int percent = Math.min(100, b.pageNo * 100 / b.pageNum);
			tvState.setTextColor(COLOR_DOWNLOADING);
			tvState.setText("已读" + percent + "%");
			tvState.setVisibility(View.VISIBLE);
		} else {
			tvState.setVisibility(View.GONE);
		}
	}

	/**
	 * Saves the numbers so onCancel can redraw the same percent. Example: 512 of 2048 bytes gives
	 * 25; an unknown total of 0 shows 0. When completed is 2 a prefix goes before the percent.
	 */
	private void showProgress(long existLength, long totalLength) {
		shownLength = existLength;
		shownTotal = totalLength;
		int percent = totalLength > 0 ? (int) (existLength * 100 / totalLength) : 0;
		String text = percent + "%";
		if (book != null && book.completed == 2) {
			text = "已暂停 " + text;
		}
		tvState.setText(text);
		tvState.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Without a book or an adapter clicks do nothing. The add placeholder responds only
		// outside edit mode; in edit mode any other book toggles its selection and reports the new
		// state.
		if (book == null || eventAdapter == null) {
			return;
		}
		if (isAddBook()) {
			if (!editMode) {
				eventAdapter.onAddBook();
			}
			return;
		}
		if (editMode) {
			boolean selected = !isSelected();
			setBookSelected(selected);
			eventAdapter.onSelectBook(book, selected);
			return;
		}
		// completed 1 opens the book, 0 goes to onCancelDL, and any other value goes to
		// onReusmeDL; the download callbacks below keep this field current.
		if (book.completed == 1) {
			eventAdapter.onReadBook(book.ssid, this);
		} else if (book.completed == 0) {
			eventAdapter.onCancelDL(book.ssid, this);
		} else {
			eventAdapter.onReusmeDL(book.ssid, this);
		}
	}

	// ****************下载监听****************

	@Override
	public void onStart(String id) {
		if (isMine(id)) {
			book.completed = 0;
			setProgressColor(false);
			// A resumed download keeps its last shown text; only a view with no status line yet
			// starts from 0 percent.
			if (tvState.getVisibility() != View.VISIBLE) {
				showProgress(0, 0);
			}
		}
	}

	@Override
	public void onCancel(String id) {
		if (isMine(id)) {
			book.completed = 2;
			setProgressColor(true);
			// completed is set to 2 first, so the redraw of the saved numbers keeps the same
			// percent, now grey and with the prefix.
			showProgress(shownLength, shownTotal);
		}
	}

	@Override
	public boolean onTotalLength(String id, Context context, long existLength, long totalLength) {
		if (isMine(id)) {
			showProgress(existLength, totalLength);
		}
		return false;
	}

	@Override
	public void onProgress(String id, long existLength, long totalLength, long speed) {
		if (isMine(id)) {
			book.completed = 0;
			showProgress(existLength, totalLength);
		}
	}

	@Override
	public void onCoverFinished() {
		if (book == null || coverCache == null) {
			return;
		}
		// The callback carries no id, so every view reloads its own book's cover from the cache; a
		// null bitmap leaves the current image and title unchanged.
		Bitmap cover = coverCache.createIfNotExist(book.ssid);
		if (cover != null) {
			hasCover = true;
			ivCover.setImageBitmap(cover);
			tvTitle.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCompleted(String id) {
		if (isMine(id)) {
			book.completed = 1;
			removeProcessView();
		}
	}

	@Override
	public void onError(String id, Throwable error) {
		if (!isMine(id)) {
			return;
		}
		// An already existing file is handled as a finished download; any other error sets
		// completed to 2, so a click resumes it, and shows the failure text in grey.
		if (error instanceof FileAlreadyExistException) {
			onCompleted(id);
			return;
		}
		book.completed = 2;
		setProgressColor(true);
		tvState.setText("下载失败");
		tvState.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPending(String id) {
		if (isMine(id)) {
			setProgressColor(false);
			tvState.setText("等待下载");
			tvState.setVisibility(View.VISIBLE);
		}
	}
}
