/*
 * Routes a tap on the state icon to the CloudFileDownload given through setFileDownload. Every
 * other tap goes to the parent view, and so does a tap on the state icon when no downloader is
 * set.
 */
package com.gartetor.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elnoren.core.Res;
import com.gartetor.cloud.CloudFile;
import com.gartetor.cloud.CloudFileDownload;

/**
 * 云盘文件列表项，与 com.belvoro.zhangshangyutu.cloud.CloudFileView 相同，下载交给 com.gartetor.cloud.CloudFileDownload
 */
public class CloudFileView extends com.belvoro.zhangshangyutu.cloud.CloudFileView {

	private CloudFileDownload cloudFileDownload;

	public CloudFileView(Context context) {
		super(context);
	}

	public CloudFileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFileDownload(CloudFileDownload fileDownload) {
		this.cloudFileDownload = fileDownload;
	}

	@Override
	public void onClick(View v) {
		// The icon's id is looked up by name through Res on every click.
		if (v.getId() == Res.getId(getContext(), "ivState") && cloudFileDownload != null) {
			cloudFileDownload.download(getCloudFile(), this);
		} else {
			super.onClick(v);
		}
	}

	public void setOnDeleteListener(final OnDeleteListener onDeleteListener) {
		// Wraps this package's listener in the parent's interface; the wrapper calls it without a
		// null check, so a non-null listener must be passed.
		super.setOnDeleteListener(new com.belvoro.zhangshangyutu.cloud.CloudFileView.OnDeleteListener() {
			@Override
			public void onDelete(CloudFile cloudFile) {
				onDeleteListener.onDelete(cloudFile);
			}
		});
	}

	public interface OnDeleteListener {
		public void onDelete(CloudFile cloudFile);
	}
}
