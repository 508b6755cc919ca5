/*
 * Shows a confirmation dialog for the download task named by the "id" extra, using the "msg" extra
 * as its text. It writes the user's choice into that task through setConfirmStatus and then
 * closes. Continue sets CONFIRM_OK; the cancel button or cancelling the dialog sets
 * CONFIRM_REFUSED.
 */
package com.gartetor.upload.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elnoren.download.DownloadManager;
import com.elnoren.download.DownloadTask;

/**
 * 下载前的流量确认(如使用手机网络时)：extra "id" 为下载任务，"msg" 为提示。确认后继续下载，否则不下载
 */
public class AlertDialogActivity extends Activity {

	private String taskId;
	/**
	 * Ensures only the first answer is recorded when more than one dialog callback fires.
	 */
	private boolean answered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskId = getIntent().getStringExtra("id");
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(getIntent().getStringExtra("msg"))
				.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						answer(DownloadTask.CONFIRM_OK);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						answer(DownloadTask.CONFIRM_REFUSED);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						answer(DownloadTask.CONFIRM_REFUSED);
					}
				})
				.show();
	}

	private void answer(int status) {
		if (!answered) {
			answered = true;
			// The task may no longer be registered. In that case the answer is dropped, but the
			// activity still closes.
			DownloadTask task = DownloadManager.getDownloadTask(taskId);
			if (task != null) {
				task.setConfirmStatus(status);
			}
		}
		finish();
	}
}
