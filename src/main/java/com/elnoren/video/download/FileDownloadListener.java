package com.elnoren.video.download;

/**
 * 视频下载进度的监听(由 FileDownloadService 在主线程回调)
 */
public interface FileDownloadListener {

	/** 下载进度；fileLength 为文件总长度(未知时为0) */
	public void onProgress(String videoId, int downloadLength, int fileLength);

	/** 下载完成 */
	public void onComplete(String videoId);

	/** 下载出错 */
	public void onException(String videoId);

	/** 同时下载的任务数已满，该视频需等待 */
	public void onTaskNumLimit(String videoId);
}
