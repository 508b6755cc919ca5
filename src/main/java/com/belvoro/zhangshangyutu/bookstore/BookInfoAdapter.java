/*
 * Binds a list of BookInfo records to rows showing the title, the author, a cover and a
 * download-state control. Covers are read synchronously from a local cache file whose path comes
 * from an MD5-based id of the cover URL. The state icon comes from a lookup in the shelf DAO, or
 * from the record's own state when the book is not yet on the shelf. Taps on the icon go to the
 * listener given through setAddToBookShelfListener, which must be set before any icon is tapped.
 */
package com.belvoro.zhangshangyutu.bookstore;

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
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.DisplayUtil;
import com.belvoro.zhangshangyutu.R;

import java.util.List;

public class BookInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<BookInfo> bookInfoList;
	private LayoutInflater mInflater;
	private BtnAddToBookShelfListener addToBookShelfListener;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();

	public BookInfoAdapter(Context context, List<BookInfo> bookInfoList, IShelfDao shelfDao) {
		super();
		this.bookInfoList = bookInfoList;
		this.mContext = context;
		this.shelfDao = shelfDao;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The id is just the position, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows keep their child views in a ViewHolder tag, so findViewById runs only once
		// per inflated row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.book_store_catagory_item, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvAutor = (TextView) convertView.findViewById(R.id.tvAutor);
			viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.book_cover);
			viewHolder.ivState = (ImageView) convertView.findViewById(R.id.ivDownloadState);
			viewHolder.pbWait = (ProgressBar) convertView.findViewById(R.id.pbDownload);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final BookInfo bookInfo = bookInfoList.get(position);

		if (bookInfo != null) {
			viewHolder.tvTitle.setText(bookInfo.getTitle());
			viewHolder.tvAutor.setText("作者:" + bookInfo.getAuthor());
			String coverUrl = bookInfo.getBookCover();
			if (coverUrl != null) {
				String path = ResourcePathGenerator.getLocalOpdsCoverPath(Md5Util.buildSsidByUrl(coverUrl) + "");
				Bitmap bm = mImageLoader.loadLocalImageSync(path,new ImageSize(DisplayUtil.dp2px(mContext, 62),DisplayUtil.dp2px(mContext, 86)));
				if (bm != null) {
					viewHolder.ivCover.setImageBitmap(bm);
				} else {
					// Clearing the image keeps a recycled row from showing the previous book's
					// cover when no cached file exists.
					viewHolder.ivCover.setImageBitmap(null);
				}
			} else {
				viewHolder.ivCover.setImageBitmap(null);
			}

			// The progress bar is reset on every bind because a recycled row may still show it
			// from another book.
			viewHolder.pbWait.setVisibility(View.INVISIBLE);
			// With neither id, the book can't be matched to the shelf or downloaded, so the icon
			// is hidden.
			if (TextUtils.isEmpty(bookInfo.getSsnum()) && TextUtils.isEmpty(bookInfo.getDxid())) {
				viewHolder.ivState.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.ivState.setVisibility(View.VISIBLE);
				Book book = isExitOnShelf(bookInfo.getSsnum(), bookInfo.getDxid());
				if (book != null) {
					viewHolder.ivState.setEnabled(false);
					// A shelf book with completed == 1 shows as downloaded, and any other value
					// shows as downloading; the icon is disabled either way.
					if (book.getCompleted() == 1) {
						viewHolder.ivState.setImageResource(R.drawable.opds_downloaded);
					} else {
						viewHolder.ivState.setImageResource(R.drawable.book_offline_downloading);
					}
				} else {
					// A state of 1 on a book not on the shelf shows the progress bar in place of
					// the icon.
					if (bookInfo.getState() == 1) {
						viewHolder.ivState.setVisibility(View.INVISIBLE);
						viewHolder.pbWait.setVisibility(View.VISIBLE);
					} else {
						viewHolder.ivState.setImageResource(R.drawable.opds_download);
						viewHolder.ivState.setEnabled(true);
					}

				}
			}

			// The listener is replaced on each bind so a recycled row reports the book it now
			// shows.
			viewHolder.ivState.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addToBookShelfListener.addToBookShelf(bookInfo);
				}
			});
		}
		return convertView;
	}

	private IShelfDao shelfDao;

	/**
	 * Prefers dxid, which only has to be non-null, over ssid, which must be non-empty; returns
	 * null when there is no DAO or neither id is stored.
	 */
	private Book isExitOnShelf(final String ssid, final String dxid) {
		if (shelfDao != null) {
			if (dxid != null && shelfDao.isExist(dxid)) {
				return shelfDao.get(dxid, SqliteShelfDao.BOOK_INFO_MAPPER);
			} else if (!StringUtil.isEmpty(ssid) && shelfDao.isExist(ssid)) {
				return shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
			}
		}
		return null;
	}

	class ViewHolder {
		public TextView tvTitle;
		public TextView tvAutor;
		public ImageView ivCover;
		public ImageView ivState;
		public ProgressBar pbWait;
	}

	interface BtnAddToBookShelfListener {
		void addToBookShelf(BookInfo bookInfo);
	}

	public void setAddToBookShelfListener(BtnAddToBookShelfListener addToBookShelfListener) {
		this.addToBookShelfListener = addToBookShelfListener;
	}
}
