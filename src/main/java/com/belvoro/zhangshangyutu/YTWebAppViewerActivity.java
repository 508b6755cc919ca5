/*
 * Web viewer activity that hosts a YTWebAppViewerFragment built from the inherited viewer params.
 */
package com.belvoro.zhangshangyutu;

import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.WebAppViewerFragment;

public class YTWebAppViewerActivity extends WebAppViewerActivity {
	@Override
	protected WebAppViewerFragment getWebAppViewerFragment() {
		return YTWebAppViewerFragment.newInstance_2(mWebViewerParams);
	}
}
