/*
 * A row view for the cloud upload list that extends the shared upload row with a delete button the
 * list can swipe into view, and a "click to re-upload" state for unfinished items that have no
 * running task. The completed flag on the bound book drives the state: 1 shows finished at 100%, 0
 * means uploading, and 2 means failed or paused. setEventAdapter wraps the cloud adapter in the
 * base adapter type, so progress callbacks reach this view as the cloud WindowListener. Delete
 * taps go to OnDeleteListener, and every other click goes to the base row.
 */
package com.gartetor.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.bookstore.R;
import com.gartetor.cloud.upload.UploadOperation;

/**
 * 云盘上传列表项，与 com.gartetor.upload.UploadView 相同，另可向左滑出"删除"；
 * 没有上传任务的未完成项显示"点击重新上传"
 */
public class UploadView extends com.gartetor.upload.UploadView implements UploadOperation.WindowListener {

	/**
	 * Inner content row; onMeasure sets its width to the list width so the delete button sits past
	 * the right edge.
	 */
	private View vContent;
	/**
	 * Delete button; it starts off-screen and is revealed by swiping.
	 */
	private View tvDelete;
	private OnDeleteListener onDeleteListener;

	public UploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These lookups must run after inflation, because onMeasure and onClick use both views.
		vContent = findViewById(R.id.store_llUploadContent);
		tvDelete = findViewById(R.id.store_tvUploadDelete);
		tvDelete.setOnClickListener(this);
	}

	/**
	 * 内容占满列表宽度，"删除"排在右边界之外，由 SwipeListView 滑出
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: with a 720px list, content gets 720px, the children are measured with no width
		// limit so the delete button can sit past 720, and the row still reports 720 wide.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		vContent.getLayoutParams().width = width;
		// UNSPECIFIED width lets content plus delete be measured wider than the parent without
		// being squeezed.
		super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
		// Reports the list width rather than the full content width, so the overflow stays clipped
		// until it is swiped.
		setMeasuredDimension(width, getMeasuredHeight());
	}

	/** 云盘上传列表的事件适配器，经 com.gartetor.upload.UploadOperation 的接口转交 */
	public void setEventAdapter(final UploadOperation.UploadViewEventAdapter eventAdapter) {
		setEventAdapter(new com.gartetor.upload.UploadOperation.UploadViewEventAdapter() {
			// The listener argument is not used; this view registers itself, because the cloud
			// adapter expects the cloud WindowListener type, which this class implements.
			public void addWindowListener(com.gartetor.upload.UploadOperation.WindowListener listener) {
				eventAdapter.addWindowListener(UploadView.this);
			}

			public void onCanceUpload(UploadFileInfo fileInfo) {
				eventAdapter.onCanceUpload(fileInfo);
			}

			public void onFinishUpload(UploadFileInfo fileInfo) {
				eventAdapter.onFinishUpload(fileInfo);
			}

			public void onRemoveUpload(UploadFileInfo fileInfo) {
				eventAdapter.onRemoveUpload(fileInfo);
			}

			// Removes this view, matching addWindowListener, so registration and removal use the
			// same object.
			public void removeWindowListener(com.gartetor.upload.UploadOperation.WindowListener listener) {
				eventAdapter.removeWindowListener(UploadView.this);
			}
		});
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	/** 已完成的项显示"上传完成"(列表中保留已完成的上传) */
	@Override
	public void changeOutInfo(UploadFileInfo book) {
		super.changeOutInfo(book);
		// 1 marks a finished upload; finished items stay in the list and are shown as done at
		// 100%.
		if (book.getCompleted() == 1) {
			showState(R.string.store_upload_finished, 100);
		}
	}

	@Override
	public void onCompleted(String id) {
		super.onCompleted(id);
		showState(R.string.store_upload_finished, 100);
	}

	/** 上传中：点击停止 */
	@Override
	public void onStart(String id) {
		// Resets the flag before the base class updates the row, so the item counts as uploading
		// again.
		getBook().setCompleted(0);
		super.onStart(id);
	}

	/** 上传出错：点击重新上传 */
	@Override
	public void onError(String id, Throwable error) {
		// 2 marks the item as failed, which the row shows as "click to re-upload".
		getBook().setCompleted(2);
		super.onError(id, error);
	}

	/** 没有上传任务的未完成项：暂停(点击重新上传) */
	public void onPause(String id) {
		// Uses the same flag as an error, but sets the failed text and zero progress here
		// directly.
		getBook().setCompleted(2);
		showState(R.string.store_upload_failed, 0);
	}

	/**
	 * Sets the status text and progress bar; findViewById runs on each call.
	 */
	private void showState(int textId, int progress) {
		((TextView) findViewById(R.id.tvLoadSize)).setText(textId);
		((ProgressBar) findViewById(R.id.uploadProgressBar)).setProgress(progress);
	}

	@Override
	public void onClick(View v) {
		// A delete tap with no listener set falls through to the base click handling.
		if (v == tvDelete && onDeleteListener != null) {
			onDeleteListener.onDelete(getBook());
		} else {
			super.onClick(v);
		}
	}

	public interface OnDeleteListener {
		public void onDelete(UploadFileInfo uploadFileInfo);
	}
}
