/*
 * Callbacks, keyed by task id, that report a download: pending, start, total length, progress,
 * completion, cancellation and error.
 */
package com.elnoren.download;

import android.content.Context;

/**
 * 文件下载监听器
 * 
 */
public interface DownloadListener {

    void onStart(String id);
    
    void onCancel(String id);
    
    /**
     * DownloadListenerProxy returns true if any of its listeners returns true.
     */
    boolean onTotalLength(String id,Context context,long existLength,long totalLength);
    /**
     * 下载进度
     * 
     * @param existLength
     *            已下载的长度
     * @param totalLength
     *            文件总长度
     */
    void onProgress(String id, long existLength, long totalLength, long speed);

    void onCoverFinished();
    
    void onCompleted(String id);

    void onError(String id, Throwable error);

    void onPending(String id);

}
