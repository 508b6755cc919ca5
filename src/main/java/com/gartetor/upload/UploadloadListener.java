/*
 * Callbacks for one upload identified by id; most also pass the file type, and completion carries
 * the resulting url.
 */
package com.gartetor.upload;

public interface UploadloadListener {
    public void onCancel(String id,int fileType);

    public void onCompleted(String id,int fileType,String url);

    public void onError(String id, Throwable error,int fileType);

    public void onProgress(String id, long existLength, long totalLength);
    public void onStart(String id,int fileType);

}
