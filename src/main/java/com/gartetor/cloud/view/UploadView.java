package com.gartetor.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.download.DownloadListener;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.bookstore.R;
import com.gartetor.cloud.upload.UploadOperation;

/**
 * 上传列表项：书名、进度和状态；向左滑出"删除"。状态由上传事件更新：
 * 等待、上传中(百分比)、上传完成、暂停/出错(点击重新上传)
 */
public class UploadView extends LinearLayout implements DownloadListener, View.OnClickListener {

	private View vContent;
	private TextView tvTitle;
	private TextView tvState;
	private ProgressBar pbUpload;
	private View tvDelete;

	private UploadFileInfo book;
	private UploadOperation.UploadViewEventAdapter eventAdapter;
	private OnDeleteListener onDeleteListener;

	public UploadView(Context context) {
		this(context, null);
	}

	public UploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (findViewById(R.id.store_llUploadContent) == null) {
			inflate(getContext(), R.layout.store_cloud_upload_view, this);
		}
		vContent = findViewById(R.id.store_llUploadContent);
		tvTitle = (TextView) findViewById(R.id.store_tvUploadTitle);
		tvState = (TextView) findViewById(R.id.store_tvUploadState);
		pbUpload = (ProgressBar) findViewById(R.id.store_pbUpload);
		tvDelete = findViewById(R.id.store_tvUploadDelete);
		tvDelete.setOnClickListener(this);
	}

	/**
	 * 内容占满列表宽度，"删除"排在右边界之外，由 SwipeListView 滑出
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		vContent.getLayoutParams().width = width;
		super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
		setMeasuredDimension(width, getMeasuredHeight());
	}

	public void setBook(UploadFileInfo book) {
		this.book = book;
	}

	public UploadFileInfo getBook() {
		return book;
	}

	public void clearOldInfo() {
		book = null;
		pbUpload.setProgress(0);
		tvState.setText("");
	}

	public void changeOutInfo(UploadFileInfo book) {
		tvTitle.setText(book.getTitle());
		if (book.getCompleted() == 1) {
			showState(R.string.store_upload_finished, 100);
		} else if (book.getCompleted() == 2) {
			showState(R.string.store_upload_failed, 0);
		} else {
			showState(R.string.store_upload_waiting, 0);
		}
	}

	private void showState(int textId, int progress) {
		tvState.setText(textId);
		pbUpload.setProgress(progress);
	}

	private boolean isMine(String id) {
		return book != null && id != null && id.equals(book.getUpid());
	}

	public void setEventAdapter(UploadOperation.UploadViewEventAdapter eventAdapter) {
		this.eventAdapter = eventAdapter;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	/** 没有上传任务的未完成项：暂停(点击重新上传) */
	public void onPause(String id) {
		if (isMine(id)) {
			book.setCompleted(2);
			showState(R.string.store_upload_failed, 0);
		}
	}

	@Override
	public void onPending(String id) {
		if (isMine(id)) {
			showState(R.string.store_upload_waiting, 0);
		}
	}

	@Override
	public void onStart(String id) {
		if (isMine(id)) {
			book.setCompleted(0);
			showState(R.string.store_uploading, 0);
		}
	}

	@Override
	public void onProgress(String id, long existLength, long totalLength, long speed) {
		if (isMine(id) && totalLength > 0) {
			int percent = (int) (existLength * 100 / totalLength);
			tvState.setText(getContext().getString(R.string.store_upload_progress, percent));
			pbUpload.setProgress(percent);
		}
	}

	@Override
	public void onCompleted(String id) {
		if (isMine(id)) {
			book.setCompleted(1);
			showState(R.string.store_upload_finished, 100);
			if (eventAdapter != null) {
				eventAdapter.onFinishUpload(book);
			}
		}
	}

	@Override
	public void onError(String id, Throwable error) {
		if (isMine(id)) {
			book.setCompleted(2);
			showState(R.string.store_upload_failed, 0);
		}
	}

	@Override
	public void onCancel(String id) {
		if (isMine(id)) {
			book.setCompleted(2);
			showState(R.string.store_upload_failed, 0);
			if (eventAdapter != null) {
				eventAdapter.onRemoveUpload(book);
			}
		}
	}

	@Override
	public boolean onTotalLength(String id, Context context, long existLength, long totalLength) {
		return false;
	}

	@Override
	public void onCoverFinished() {
	}

	@Override
	public void onClick(View v) {
		if (v == tvDelete && onDeleteListener != null && book != null) {
			onDeleteListener.onDelete(book);
		}
	}

	public interface OnDeleteListener {
		public void onDelete(UploadFileInfo uploadFileInfo);
	}
}
