/*
 * Implements every DownloadListener callback with an empty body, so a subclass overrides only the
 * events it needs.
 */
package com.elnoren.download;

import android.content.Context;

public class DownloadListenerImpl implements DownloadListener {

    @Override
    public void onStart(String id) {
        
    }
    
    @Override
    public void onCancel(String id) {
        
    }

    /**
     * Receives the existing length, total length and speed but discards all three.
     */
    @Override
    public void onProgress(String id, long existLength, long totalLength,
            long speed) {

    }

    @Override
    public void onCompleted(String id) {
        
    }

    @Override
    public void onError(String id, Throwable error) {
        
    }

    @Override
    public void onPending(String id) {
        
    }

	@Override
	public void onCoverFinished() {
		
	}

	/**
	 * The one callback with a result; this default ignores its arguments and always returns false.
	 */
	@Override
	public boolean onTotalLength(String id,Context context, long existLength, long totalLength) {
		return false;
	}

}
