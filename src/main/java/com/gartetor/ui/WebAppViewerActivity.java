/*
 * Hosts a web viewer fragment in R.id.container. The params come from a "webViewerParams"
 * parcelable extra, or else from "url" and "title" extras. The fragment is added only when params
 * exist, and subclasses supply a different fragment by overriding getWebAppViewerFragment. Back
 * presses and activity results are forwarded to the fragment.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.Res;
import com.gartetor.document.WebViewerParams;
import com.belvoro.R;

public class WebAppViewerActivity extends DefaultFragmentActivity {

    protected WebViewerParams mWebViewerParams;

    private WebAppViewerFragment mWebAppViewerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_app_viewer);

        mWebViewerParams = (WebViewerParams) getIntent().getParcelableExtra("webViewerParams");
        if (mWebViewerParams == null) {
            String url = getIntent().getStringExtra("url");
            // The fallback needs a non-empty url; title may be null.
            if (!TextUtils.isEmpty(url)) {

                final String title = getIntent().getStringExtra("title");
                mWebViewerParams = new WebViewerParams();
                mWebViewerParams.setUrl(url);
                mWebViewerParams.setTitle(title);
            }
        }
        // Without params no fragment is attached, so the field stays null and back simply closes
        // the screen.
        if (mWebViewerParams != null) {
            mWebAppViewerFragment = getWebAppViewerFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, mWebAppViewerFragment).commit();
        }

    }

    protected WebAppViewerFragment getWebAppViewerFragment() {
        return WebAppViewerFragment.newInstance(mWebViewerParams);
    }

    @Override
    public void onBackPressed() {
        if (mWebAppViewerFragment != null && mWebAppViewerFragment.canGoBack()) {
            mWebAppViewerFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The exit animation is applied after finishing, with animation ids looked up by name at
        // runtime.
        super.finish();
        overridePendingTransition(Res.getResourceId(this, "anim",
                        "scale_in_left"),
                Res.getResourceId(this, "anim",
                        "slide_out_right"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the fragment; super.onActivityResult is not called.
        if (this.mWebAppViewerFragment != null) {
            this.mWebAppViewerFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
