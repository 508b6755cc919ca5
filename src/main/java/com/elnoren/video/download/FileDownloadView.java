/*
 * Listener that keeps one video's lengths and download status and shows them in optional widgets.
 * Callbacks for other video ids are ignored. A new file length resets the progress bar maximum and
 * the formatted total before the bar is redrawn. setException does nothing here, and the protected
 * setters are the points a subclass can override to show more.
 */
package com.elnoren.video.download;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 显示一个视频下载状态的视图组(标题、进度条、大小、状态图标)，接收下载服务的回调。
 * 下载状态：-1未下载，0下载完成，1下载中，2暂停，3等待
 */
public class FileDownloadView implements FileDownloadListener {

	/**
	 * Any of these widgets may be left null; each update checks before touching it.
	 */
	public TextView tvTitle;
	public TextView tvDownloadSize;
	public ProgressBar pbDownloadSize;
	public ImageView ivDownloadStatus;

	protected String seriesId;
	protected String videoId;
	/** 文件总长度 */
	protected int fileLength;
	/** 已下载长度 */
	protected int downloadLength;
	/** 文件总长度(格式化后) */
	protected String totalBytes = "";

	private int downloadStatus = -1;

	public FileDownloadView(String seriesId, String videoId) {
		this.seriesId = seriesId;
		this.videoId = videoId;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public String getVideoId() {
		return videoId;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	@Override
	public void onProgress(String videoId, int downloadLength, int fileLength) {
		// The service delivers every video's events to the listeners registered under that id, and
		// this check guards against events for a different id.
		if (!this.videoId.equals(videoId)) {
			return;
		}
		this.downloadLength = downloadLength < 0 ? 0 : downloadLength;
		// Resets the maximum only when a positive length differs from the known one, so repeated
		// progress posts just move the bar.
		if (fileLength > 0 && fileLength != this.fileLength) {
			this.fileLength = fileLength;
			setDownloadFileLength();
		} else {
			setDownloadProgress();
		}
	}

	@Override
	public void onComplete(String videoId) {
		if (this.videoId.equals(videoId)) {
			setDownloadComplete();
		}
	}

	@Override
	public void onException(String videoId) {
		if (this.videoId.equals(videoId)) {
			setException();
		}
	}

	@Override
	public void onTaskNumLimit(String videoId) {
		// Only records the waiting status without redrawing any widget, and does not check the
		// video id.
		setDownloadStatus(3);
	}

	/** 下载完成 */
	protected void setDownloadComplete() {
		downloadStatus = 0;
		downloadLength = fileLength;
		if (pbDownloadSize != null) {
			pbDownloadSize.setProgress(pbDownloadSize.getMax());
		}
	}

	/** 得到了文件长度 */
	protected void setDownloadFileLength() {
		totalBytes = bytesFormat(fileLength);
		if (pbDownloadSize != null) {
			pbDownloadSize.setMax(fileLength);
		}
		setDownloadProgress();
	}

	/** 刷新进度条和已下载大小 */
	protected void setDownloadProgress() {
		if (pbDownloadSize != null) {
			pbDownloadSize.setProgress(downloadLength);
		}
		if (tvDownloadSize != null) {
			String size = bytesFormat(downloadLength) + "/" + totalBytes;
			// Status 2 adds a paused prefix; for example 1536 of 2048 bytes shows as 1.5K/2.0K.
			tvDownloadSize.setText(downloadStatus == 2 ? "已暂停  " + size : size);
		}
	}

	/** 下载出错 */
	protected void setException() {
	}

	/** 字节数转成 B/K/M 显示 */
	public static String bytesFormat(int bytes) {
		// 1536 bytes gives 1536/1024 = 1.5, shown as 1.5K. String.format uses the default locale,
		// so the decimal mark can be a comma.
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return String.format("%.1fK", bytes / 1024f);
		}
		return String.format("%.1fM", bytes / (1024f * 1024f));
	}
}
