/*
 * Binds a list of BookInfo records to catalogue rows, showing title, author, a locally cached
 * cover and a download-state icon. The icon state comes from looking the book up in the shelf DAO,
 * and otherwise from the record's own state field. Tapping the icon passes the row's BookInfo to
 * the listener given to setAddToBookShelfListener, so that setter must be called before rows are
 * tapped.
 */
package com.gartetor.bookstore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.DisplayUtil;

import java.util.List;

public class BookInfoAdapter extends BaseAdapter {
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	
	private List<BookInfo> bookInfoList;
	private LayoutInflater mInflater;
	private Context mContext;
	
	/**
	 * May be null, in which case no book is ever found on the shelf and rows fall back to the
	 * record's own state.
	 */
	private IShelfDao shelfDao;

	public BookInfoAdapter(Context context, List<BookInfo> list,IShelfDao shelfDao) {
		bookInfoList = list;
		mContext = context;
		this.shelfDao = shelfDao;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return bookInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		// A recycled convertView already carries its ViewHolder as a tag, so inflating and
		// findViewById run only for new rows.
		ViewHolder vh = null;
		View v = convertView;
		
		if (v == null) {
			vh = new ViewHolder();
			v = mInflater.inflate(R.layout.book_store_catagory_item, null);
			vh.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			vh.tvAutor = (TextView) v.findViewById(R.id.tvAutor);
			vh.ivCover = (ImageView) v.findViewById(R.id.book_cover);
			vh.ivState = (ImageView) v.findViewById(R.id.ivDownloadState);
			vh.pbWait = (ProgressBar) v.findViewById(R.id.pbDownload);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		
		final BookInfo bookInfo = bookInfoList.get(position);
		
		if (bookInfo != null) {
			vh.tvTitle.setText(bookInfo.getTitle());
			vh.tvAutor.setText("作者:" + bookInfo.getAuthor());

			String coverUrl = bookInfo.getBookCover();
			if (coverUrl != null) {
				// The cover is read from a local cache file named from Md5Util.buildSsidByUrl of
				// the cover URL. It is decoded synchronously at 62x86 dp.
				String localCoverUrl = ResourcePathGenerator.getLocalOpdsCoverPath(String.valueOf(Md5Util.buildSsidByUrl(coverUrl)));
				Bitmap coverBitmap = mImageLoader.loadLocalImageSync(localCoverUrl, 
						new ImageSize(DisplayUtil.dp2px(mContext, 62.0f), 
								DisplayUtil.dp2px(mContext, 86.0f)));
				
				if (coverBitmap != null) {
					vh.ivCover.setImageBitmap(coverBitmap);
				} else {
					// Clearing the image matters because a recycled row would otherwise keep the
					// previous book's cover.
					vh.ivCover.setImageBitmap(null);
				}
			} else {
				vh.ivCover.setImageBitmap(null);
			}
			
			// Reset on every bind; only the pending-download branch below shows it.
			vh.pbWait.setVisibility(View.INVISIBLE);
			
			// With neither ssnum nor dxid there is nothing to look up or download, so no state
			// icon is shown.
			if (TextUtils.isEmpty(bookInfo.getSsnum()) && TextUtils.isEmpty(bookInfo.getDxid())) {
				vh.ivState.setVisibility(View.INVISIBLE);
			} else {
				vh.ivState.setVisibility(View.VISIBLE);
				Book bookShelfItem = isExitOnShelf(bookInfo.getSsnum(), bookInfo.getDxid());
				// A shelf hit disables the icon; completed == 1 shows the downloaded image, and
				// any other value shows the downloading image.
				if (bookShelfItem != null) { 
					vh.ivState.setEnabled(false);
					if (bookShelfItem.getCompleted() == 1) { 
						vh.ivState.setImageResource(R.drawable.opds_downloaded);
					} else {
						vh.ivState.setImageResource(R.drawable.book_offline_downloading);
					}
				} else {
					// State 1 swaps the icon for the spinner.
					if (bookInfo.getState() == 1) {
						vh.ivState.setVisibility(View.INVISIBLE);
						vh.pbWait.setVisibility(View.VISIBLE);
					} else {
						vh.ivState.setImageResource(R.drawable.opds_download);
						vh.ivState.setEnabled(true);
					}
				}
			}
			
			// A new listener is set on each bind so the click captures this row's bookInfo rather
			// than one from an earlier use of the view.
			vh.ivState.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addToBookShelfListener.addToBookShelf(bookInfo);
				}
			});
		}
		return v;
	}

	// Looks the book up on the shelf by dxid first, then by ssnum.
	private Book isExitOnShelf(String ssnum, String dxid) {
		// Returns null when the DAO is null or neither id exists. dxid needs only to be non-null,
		// while ssnum must also be non-empty.
		Book bookShelfItem = null;
		if (shelfDao != null) {
			if (dxid != null && shelfDao.isExist(dxid)) {
				bookShelfItem = shelfDao.get(dxid, SqliteShelfDao.BOOK_INFO_MAPPER);
			} else if (!StringUtil.isEmpty(ssnum) && shelfDao.isExist(ssnum)) {
				bookShelfItem = shelfDao.get(ssnum, SqliteShelfDao.BOOK_INFO_MAPPER);
			}
		}
		return bookShelfItem;
	}
	
	/**
	 * Caches a row's child views; stored as the row view's tag.
	 */
	class ViewHolder {
		public TextView tvTitle;
		public TextView tvAutor;
		public ImageView ivCover;
		public ImageView ivState;
		public ProgressBar pbWait;
	}
	
	private BtnAddToBookShelfListener addToBookShelfListener;
	
	public void setAddToBookShelfListener(
			BtnAddToBookShelfListener addToBookShelfListener) {
		this.addToBookShelfListener = addToBookShelfListener;
	}

	/**
	 * Receives the BookInfo whose state icon was tapped.
	 */
	interface BtnAddToBookShelfListener {
		void addToBookShelf(BookInfo book);
	}
}
