/*
 * Shows one store item as a cover image over a title and reports clicks on the whole view to an
 * OnBookViewClickListener. Child views are found in onFinishInflate, so setBookInfo and
 * setCoverWithAndHeight need that to have run first. setBookInfo fills in the title and shows a
 * cover only if one is already saved locally.
 */
package com.gartetor.bookstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.DisplayUtil;

import java.io.File;

/**
 * 书城横向列表中的一本书(或一个系列)：封面和书名，点击进入详情
 */
public class NewBookView extends LinearLayout implements View.OnClickListener {

	private ImageView ivCover;
	private TextView tvTitle;
	private BaseBookInfo bookInfo;
	private OnBookViewClickListener onBookViewClickListener;

	public NewBookView(Context context) {
		this(context, null);
	}

	public NewBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Reuses children already declared in XML; otherwise inflates the default layout into this
		// view, so both ways of declaring it work.
		if (findViewById(R.id.store_ivBookCover) == null) {
			inflate(getContext(), R.layout.store_new_book_view, this);
		}
		ivCover = (ImageView) findViewById(R.id.store_ivBookCover);
		tvTitle = (TextView) findViewById(R.id.store_tvBookTitle);
		setOnClickListener(this);
	}

	public void setBookInfo(BaseBookInfo bookInfo) {
		this.bookInfo = bookInfo;
		tvTitle.setText(bookInfo.getTitle());
		// Clearing first stops a reused view from keeping the previous book's cover when the new
		// book has none on disk.
		ivCover.setImageBitmap(null);
		String cover = bookInfo.getBookCover();
		if (cover != null && cover.length() > 0) {
			// The local file name comes from a hash of the cover address built by Md5Util; nothing
			// is downloaded here, and only an existing file is shown.
			String path = ResourcePathGenerator.getLocalOpdsCoverPath(String.valueOf(Md5Util.buildSsidByUrl(cover)));
			if (path != null && new File(path).exists()) {
				// Decodes on the calling thread, so this call blocks until the image has been
				// read.
				Bitmap bitmap = SSImageLoader.getInstance().loadLocalImageSync(path);
				if (bitmap != null) {
					ivCover.setImageBitmap(bitmap);
				}
			}
		}
	}

	public BaseBookInfo getBookInfo() {
		return bookInfo;
	}

	/**
	 * 封面的宽高(dp)
	 */
	public void setCoverWithAndHeight(int widthInDp, int heightInDp) {
		// The cast requires the cover's parent to be a LinearLayout; the sizes are converted from
		// dp to pixels for this screen.
		LayoutParams lp = (LayoutParams) ivCover.getLayoutParams();
		lp.width = DisplayUtil.dp2px(getContext(), widthInDp);
		lp.height = DisplayUtil.dp2px(getContext(), heightInDp);
		ivCover.setLayoutParams(lp);
	}

	public ImageView getCoverView() {
		return ivCover;
	}

	public void setOnBookViewClickListener(OnBookViewClickListener listener) {
		this.onBookViewClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Clicks that come before both a listener and a book are set are ignored.
		if (onBookViewClickListener != null && bookInfo != null) {
			onBookViewClickListener.goDetail(bookInfo);
		}
	}

	public interface OnBookViewClickListener {
		void goDetail(BaseBookInfo bookInfo);
	}
}
