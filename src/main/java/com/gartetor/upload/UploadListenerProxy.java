/*
 * Fans every upload callback out to a hash set of registered listeners, so one object can stand in
 * where a single listener is expected. Adding the same instance twice keeps one copy, null is
 * ignored, and the delivery order is not fixed.
 */
package com.gartetor.upload;

import java.util.HashSet;
import java.util.Set;

public class UploadListenerProxy implements UploadloadListener {

	private Set<UploadloadListener> listeners = new HashSet<UploadloadListener>();

	public void add(UploadloadListener listener) {
		if (listener == null) {
			return;
		}
		listeners.add(listener);
	}

	/**
	 * Nested proxies held as listeners are asked to drop it first; only if none reports a removal
	 * is this set tried, and its answer is returned.
	 */
	public boolean remove(UploadloadListener listener) {
		boolean result = false;
		for (UploadloadListener l : listeners) {
			if (l instanceof UploadListenerProxy) {
				boolean tempResult = ((UploadListenerProxy) l).remove(listener);
				if (!result) {
					result = tempResult;
				}
			}
		}
		return result || listeners.remove(listener);
	}

	public void removeAll() {
		listeners.clear();
	}

	@Override
	public void onStart(String id, int statu) {
		for (UploadloadListener dl : listeners) {
			dl.onStart(id, statu);
		}
	}

	@Override
	public void onProgress(String id, long existLength, long totalLength) {
		for (UploadloadListener dl : listeners) {
			dl.onProgress(id, existLength, totalLength);
		} // end of for (UploadloadListener dl : listeners){
	}

	@Override
	public void onCompleted(String id, int statu, String result) {
		for (UploadloadListener dl : listeners) {
			dl.onCompleted(id, statu, result);
		}
	}

	@Override
	public void onError(String id, Throwable error, int statu) {
		for (UploadloadListener dl : listeners) {
			dl.onError(id, error, statu);
		}
	}

	@Override
	public void onCancel(String id, int statu) {
		for (UploadloadListener dl : listeners) {
			dl.onCancel(id, statu);
		}
	}

}
