/*
 * Passes DownloadListener callbacks on to a set of registered listeners, so that one listener
 * object handed to a task can serve many. Proxies can be nested inside one another. remove also
 * searches nested proxies, and onTotalLength combines the answers of all listeners.
 */
package com.elnoren.download;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class DownloadListenerProxy implements DownloadListener {

    /**
     * Because this is a HashSet, a listener added twice is held only once, and the order in which
     * listeners are called is not defined.
     */
    private Set<DownloadListener> listeners = new HashSet<DownloadListener>();

    public void add(DownloadListener listener) {
        // Null listeners are dropped here, so the dispatch loops never meet null.
        if(listener != null){
            listeners.add(listener);
        }
    }

    public boolean remove(DownloadListener listener) {
        boolean result = false;
        // Searches every nested proxy, not only the first one that holds the listener; the result
        // is true if any removal took place.
        for (DownloadListener l : listeners) {
            if (l instanceof DownloadListenerProxy) {
                // 递归删除
                boolean tempResult = ((DownloadListenerProxy) l).remove(listener);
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
    public void onStart(String id) {
    	for (DownloadListener dl : listeners) {
            dl.onStart(id);
        }
    }

    @Override
    public void onProgress(String id, long existLength, long totalLength,
            long speed) {
        for (DownloadListener dl : listeners) {
            dl.onProgress(id, existLength, totalLength, speed);
        }
    }

    @Override
    public void onCompleted(String id) {
        for (DownloadListener dl : listeners) {
            dl.onCompleted(id);
        }
    }

    @Override
    public void onError(String id, Throwable error) {
        for (DownloadListener dl : listeners) {
            dl.onError(id, error);
        }
    }

    @Override
    public void onCancel(String id) {
        for (DownloadListener dl : listeners) {
            dl.onCancel(id);
        }
        
    }

    @Override
    public void onPending(String id) {
        for (DownloadListener dl : listeners) {
            dl.onPending(id);
        }
    }

	@Override
	public void onCoverFinished() {
		
	}

	@Override
	public boolean onTotalLength(String id,Context context, long existLength, long totalLength) {
		boolean consumed = false;
		// Every listener is called, even after one has returned true, because the call comes
		// before the flag is checked; for example, answers false, true, false give true.
		for (DownloadListener dl : listeners) {
	           boolean tempConsumed =dl.onTotalLength(id, context, existLength, totalLength);
	           if(!consumed)
	        	   consumed  = tempConsumed;
	        }
		return consumed;
	}

  

}
