/*
 * Same flow as WebAppViewerActivity, but it places a WebAppViewerWithBarFragment, built by
 * newInstance_2, in R.id.flContainer. The params come from the "webViewerParams" extra or the url
 * and title extras. Back presses go to the fragment while it can go back. Activity results are not
 * forwarded to the fragment.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.Res;
import com.gartetor.document.WebViewerParams;
import com.belvoro.R;

public class WebAppViewerWithBarActivity extends DefaultFragmentActivity {

    protected WebViewerParams mWebViewerParams;

    private WebAppViewerWithBarFragment mWebAppViewerWithBarFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_app_viewwe);

        mWebViewerParams = (WebViewerParams) getIntent().getParcelableExtra("webViewerParams");
        if (mWebViewerParams == null) {
            String url = getIntent().getStringExtra("url");
            // Params are built only from a non-empty url; title may be null.
            if (!TextUtils.isEmpty(url)) {

                final String title = getIntent().getStringExtra("title");
                mWebViewerParams = new WebViewerParams();
                mWebViewerParams.setUrl(url);
                mWebViewerParams.setTitle(title);
            }
        }
        // With no params the fragment field stays null, and onBackPressed falls through to the
        // default close.
        if (mWebViewerParams != null) {
            mWebAppViewerWithBarFragment = getWebAppViewerFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContainer, mWebAppViewerWithBarFragment).commit();
        }

    }

    protected WebAppViewerWithBarFragment getWebAppViewerFragment() {
        return WebAppViewerWithBarFragment.newInstance_2(mWebViewerParams);
    }

    @Override
    public void onBackPressed() {
        if (mWebAppViewerWithBarFragment != null && mWebAppViewerWithBarFragment.canGoBack()) {
            mWebAppViewerWithBarFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Runs the scale-in and slide-out exit animation once the screen is finishing.
        super.finish();
        overridePendingTransition(Res.getResourceId(this, "anim",
                        "scale_in_left"),
                Res.getResourceId(this, "anim",
                        "slide_out_right"));
    }
}
