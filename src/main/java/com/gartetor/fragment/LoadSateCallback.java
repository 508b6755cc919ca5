/*
 * Callbacks that let a host show a loading state with text and an image, switch to a failed state,
 * or finish loading with a FragmentManager.
 */
package com.gartetor.fragment;

import android.support.v4.app.FragmentManager;

public interface LoadSateCallback {
	
	abstract public void loading(String loadingText, int loadingImageResource);

	abstract public void loadFailed(String loadFailedText, int loadFailedImageResource);

	abstract public void loadSuccess(FragmentManager fm);

	abstract public void setLoadingText(String loadingText);

}
