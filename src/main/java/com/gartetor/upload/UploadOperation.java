/*
 * Declares callback contracts between the upload screen and its host: file cancel, finish and
 * remove actions plus window-listener registration, and a listener told when the window shows or
 * hides.
 */
package com.gartetor.upload;

import com.elnoren.upload.entity.UploadFileInfo;

public class UploadOperation {
	/**
	 * 上传界面事件的适配器
	 */
	public interface UploadViewEventAdapter {
		/**
		 * 添加view的窗口变化的监听
		 */
		void addWindowListener(WindowListener listener);

		void onCanceUpload(UploadFileInfo fileInfo);

		void onFinishUpload(UploadFileInfo fileInfo);

		void onRemoveUpload(UploadFileInfo fileInfo);

		/**
		 * 移除view的窗口变化的监听
		 *
		 * @param listener
		 */
		void removeWindowListener(WindowListener listener);

	}

	/**
	 * 窗口打开/隐藏监听
	 */
	public interface WindowListener {
		/**
		 * 窗口隐藏
		 */
		void onWindowHidden();

		/**
		 * 窗口打开
		 */
		void onWindowShow();
	}

}
