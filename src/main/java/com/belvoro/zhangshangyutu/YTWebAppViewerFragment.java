/*
 * Web-viewer fragment whose bookshelf action opens YuTuMainActivity with a "tag" extra of
 * "bookshelf", then closes the hosting activity. Both factory methods build the fragment the same
 * way.
 */
package com.belvoro.zhangshangyutu;

import android.content.Intent;

import com.gartetor.document.WebViewerParams;
import com.gartetor.ui.WebAppViewerFragment;

public class YTWebAppViewerFragment extends WebAppViewerFragment {
	/**
	 * Returns the subclass, so callers of this factory get the bookshelf override; being static,
	 * it hides the parent's factory of the same signature instead of overriding it.
	 */
	public static WebAppViewerFragment newInstance(WebViewerParams webViewerParams) {
		return newInstance_2(webViewerParams);
	}

	public static YTWebAppViewerFragment newInstance_2(WebViewerParams webViewerParams) {
		YTWebAppViewerFragment webFragment = new YTWebAppViewerFragment();
		initFragment(webFragment, webViewerParams);
		return webFragment;
	}

	@Override
	protected void gotoBookShelf() {
		Intent intent = new Intent(getActivity(), YuTuMainActivity.class);
		intent.putExtra("tag", "bookshelf");
		startActivity(intent);
		getActivity().overridePendingTransition(
				R.anim.slide_in_right, R.anim.scale_out_left);
		// Finishing the host keeps the viewer from staying on the back stack under the main
		// activity.
		getActivity().finish();
	}
}
