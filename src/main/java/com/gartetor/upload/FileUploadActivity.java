/*
 * Screen for uploading a local book or audio file, chosen by the "uploadType" extra. The scan
 * button opens an UploadScanPopupWindow rooted at external storage. The upload-list button opens
 * FileUploadDetailActivity with the same type. A successful upload from the scan flow comes back
 * through onActivityResult and shows a toast. The popup reference is kept so its scan task can be
 * cancelled when the activity is destroyed.
 */
package com.gartetor.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

import java.io.File;

/**
 * 上传本地文件(extra uploadType：图书或有声读物)：扫描存储卡，扫描结果里选一个文件填写信息后上传
 */
public class FileUploadActivity extends DefaultActivity implements View.OnClickListener {

	private int uploadType;
	private File scanDir;
	private UploadScanPopupWindow scanPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_file_upload);
		// Without the extra, the screen handles book uploads.
		uploadType = getIntent().getIntExtra("uploadType", UploadFileInfo.bookType);
		scanDir = Environment.getExternalStorageDirectory();

		TextView tvTitle = (TextView) findViewById(R.id.store_tvTitle);
		tvTitle.setText(uploadType == UploadFileInfo.audioType ? R.string.store_upload_audio : R.string.store_upload_book);
		((TextView) findViewById(R.id.store_tvScanDir)).setText(scanDir.getAbsolutePath());
		findViewById(R.id.store_btnBack).setOnClickListener(this);
		findViewById(R.id.store_btnScan).setOnClickListener(this);
		findViewById(R.id.store_btnUploadList).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.store_btnBack) {
			finish();
		} else if (id == R.id.store_btnScan) {
			// The storage root can be missing, for example when no card is mounted. In that case
			// no popup opens and a toast explains why.
			if (!scanDir.exists()) {
				ToastManager.showTextToast(this, R.string.store_no_storage);
				return;
			}
			// Each scan builds a new popup, and only the latest one is kept for cancellation in
			// onDestroy.
			scanPopup = new UploadScanPopupWindow(this, scanDir.getAbsolutePath(), uploadType);
			scanPopup.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
		} else if (id == R.id.store_btnUploadList) {
			Intent intent = new Intent(this, FileUploadDetailActivity.class);
			intent.putExtra("type", uploadType);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result carrying the scan-result screen's request code together with RESULT_OK
		// shows the finished toast.
		if (requestCode == UplaodScanResultActivity.UPLOAD_REQUEST && resultCode == RESULT_OK) {
			ToastManager.showTextToast(this, R.string.store_upload_finished);
		}
	}

	@Override
	protected void onDestroy() {
		// The scan task is cancelled only while the popup is still on screen.
		if (scanPopup != null && scanPopup.isShowing()) {
			scanPopup.canceScanTask();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// This exit animation mirrors the transition used when the upload list is opened.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
