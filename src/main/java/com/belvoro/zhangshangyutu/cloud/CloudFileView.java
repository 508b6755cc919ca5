/*
 * Renders one cloud disk entry: a title, a size and owner summary, a type icon, and a state
 * button. The button is an arrow for directories, a downloaded mark for files already in the book
 * database, or an add button that starts a download. A file counts as downloaded when a stored
 * book has its MD5 and exactly the same title, looked up through an IBookDao that must be set
 * before changeOutInfo. As a DownloadListener it reacts only to onStart, switching the button to
 * downloaded. Delete taps are passed to an OnDeleteListener along with the bound file.
 */
package com.belvoro.zhangshangyutu.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.core.util.Util;
import com.elnoren.dao.IBookDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.gartetor.cloud.CloudFile;

import java.util.List;

/**
 * 云盘文件列表项，显示目录或资源
 */
public class CloudFileView extends RelativeLayout implements View.OnClickListener, DownloadListener {

	/** Views */
	private TextView tvTitle;
	private TextView tvSize;
	private ImageView ivCover;
	private ImageView ivState;
	private TextView tvDelete;

	private CloudFile cloudFile;
	private CloudFileDownload fileDownload;
	
	private IBookDao bookDao;
	
	private OnDeleteListener onDeleteListener;
	
	public CloudFileView(Context context) {
		this(context, null);
	}

	public CloudFileView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CloudFileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Child views exist only once inflation finishes, so they are looked up here; the
		// constructors leave these fields null.
		ivCover = (ImageView) Util.v(this, Res.getId(getContext(), "ivCover"));
		tvTitle = (TextView) Util.v(this, Res.getId(getContext(), "tvTitle"));
		tvSize = (TextView) Util.v(this, Res.getId(getContext(), "tvSize"));
		ivState = (ImageView) Util.v(this, Res.getId(getContext(), "ivState"));
		tvDelete = (TextView) Util.v(this, Res.getId(getContext(), "tvDelete"));
		tvDelete.setOnClickListener(this);
	}

	public void changeOutInfo(CloudFile cloudFile) {
		if (!cloudFile.equals(this.cloudFile)) {
			this.cloudFile = cloudFile;
		}

		tvTitle.setText(cloudFile.getName());
		setCover(cloudFile);

		// Directories clear the cover set just above, show an arrow, and drop the click handler,
		// so a row recycled from a file cannot start a download.
		if (cloudFile.isDirectory()) {
			ivCover.setImageResource(0);
			ivState.setImageResource(Res.getDrawableId(getContext(), "right_arrow"));
			ivState.setOnClickListener(null);
		} else {
			setCover(cloudFile);
			boolean isDownloaded = checkMd5AndName(cloudFile.getMd5(), cloudFile.getName());
			setDownloadState(isDownloaded);
		}

		tvTitle.setText(cloudFile.getName());
		// With a size but no owner, the summary ends with the four spaces; with neither, the
		// summary line is hidden.
		String summary = "";
		if (!TextUtils.isEmpty(cloudFile.getSize())) {
			summary += cloudFile.getSize() + "    ";
		}
		if (!TextUtils.isEmpty(cloudFile.getOwner())) {
			summary += "来自: " + cloudFile.getOwner();
		}
		if (!TextUtils.isEmpty(summary)) {
			tvSize.setText(summary);
			tvSize.setVisibility(View.VISIBLE);
		} else {
			tvSize.setVisibility(View.GONE);
		}
	}

	private void setCover(CloudFile cloudFile) {
		String format = cloudFile.getSuffix();
		// Types 6 and 9 share the word icon, and every type not listed falls back to the same icon
		// as type 1.
		int docType = Book.getBookType(format);
		switch (docType) {
		case 2:
			ivCover.setImageResource(Res.getDrawableId(getContext(), "cloud_ic_pdf"));
			break;
		case 6:
		case 9:
			ivCover.setImageResource(Res.getDrawableId(getContext(), "cloud_ic_word"));
			break;
		case 4:
			ivCover.setImageResource(Res.getDrawableId(getContext(), "cloud_ic_txt"));
			break;
		case 1:
			ivCover.setImageResource(Res.getDrawableId(getContext(), "cloud_ic_epub"));
			break;
		default:
			ivCover.setImageResource(Res.getDrawableId(getContext(), "cloud_ic_epub"));
			break;
		}
	}

	/**
	 * 判断数据库中是否有与该云盘资源MD5 和名称 相同的图书
	 */
	private boolean checkMd5AndName(String md5, String name) {
		boolean exist = false;
		// A file with no MD5 is never treated as downloaded; otherwise any stored book with that
		// MD5 and an exactly equal title counts.
		if (!TextUtils.isEmpty(md5)) {
			List<Book> books = bookDao.getByMd5(md5);
			for (Book book : books) {
				if (book.title.equals(name)) {
					exist = true;
					break;
				}
			}
		}
		return exist;
	}

	private void setDownloadState(boolean isDownloaded) {
		// Downloaded rows lose their click handler, so tapping the icon cannot queue the file a
		// second time.
		if (isDownloaded) {
			ivState.setImageResource(Res.getDrawableId(getContext(), "opds_downloaded"));
			ivState.setOnClickListener(null);
		} else {
			ivState.setImageResource(Res.getDrawableId(getContext(), "channel_btn_add"));
			ivState.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Passes this view as the listener, so its onStart is what switches the icon.
		if (v.equals(ivState)) {
			if (fileDownload != null) {
				fileDownload.download(cloudFile, this);
			}
		} else if (v.equals(tvDelete)) {
			if (null != onDeleteListener) {
				onDeleteListener.onDelete(cloudFile);
			}
		}
	}

	@Override
	public void onStart(String downloadTaskId) {
		// Marks the row downloaded as soon as the task starts, without waiting for it to complete.
		setDownloadState(true);
	}

	public CloudFile getCloudFile() {
		return cloudFile;
	}

	public void setCloudFile(CloudFile cloudFile) {
		this.cloudFile = cloudFile;
	}
	
	public CloudFileDownload getFileDownload() {
		return fileDownload;
	}

	public void setFileDownload(CloudFileDownload fileDownload) {
		this.fileDownload = fileDownload;
	}

	public IBookDao getBookDao() {
		return bookDao;
	}

	public void setBookDao(IBookDao bookDao) {
		this.bookDao = bookDao;
	}

	@Override
	public boolean onTotalLength(String downloadTaskId, Context context, long existLength, long totalLength) {
		// Returns false and does nothing with the lengths.
		return false;
	}

	@Override
	public void onProgress(String downloadTaskId, long finished, long total, long speed) {
	}

	@Override
	public void onCompleted(String downloadTaskId) {
	}

	@Override
	public void onError(String downloadTaskId, Throwable error) {
	}

	@Override
	public void onPending(String downloadTaskId) {
	}

	@Override
	public void onCancel(String downloadTaskId) {
	}

	@Override
	public void onCoverFinished() {
	}
	
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}
	
	public interface OnDeleteListener {
		public void onDelete(CloudFile cloudFile);
	}
}
