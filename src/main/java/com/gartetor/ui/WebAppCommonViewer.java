/*
 * Web viewer screen that keeps its parent's intent handling, back and finish behavior, but hosts a
 * WebAppCommonViewerFragment built from the same params.
 */
package com.gartetor.ui;

public class WebAppCommonViewer extends WebAppViewerActivity {
    @SuppressWarnings("unused")
    private String TAG = WebAppCommonViewer.class.getSimpleName();

    @Override
    protected WebAppViewerFragment getWebAppViewerFragment() {
        return WebAppCommonViewerFragment.newInstance(mWebViewerParams);
    }
}
