/*
 * Hosts a web page in a titled fragment whose back button walks the page's own history before
 * closing the activity, and whose operation button is configured by JSON sent from the page.
 * newInstance packs the viewer parameters into the arguments, and onActivityCreated builds the
 * WebAppHierarchy from the base class's web client. Each visited-history update from the client
 * callback feeds that hierarchy and switches the back label between home and back.
 * showClientCustomMenu hides the operation button when show is 0, otherwise fills it and binds its
 * click to the page's JavaScript option.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.gartetor.document.WebViewerParams;
import com.belvoro.R;

public class WebAppCommonViewerFragment extends WebAppViewerFragment {

    @SuppressWarnings("unused")
    private String TAG = WebAppCommonViewerFragment.class.getSimpleName();

    private WebAppHierarchy urlHierarchy;

    private View btnOper;
    private ImageView ivOper;
    private TextView tvOper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built after the base call returns so that webClient can supply its web view; until then
        // urlHierarchy is null, and showBackText or onBackPressed would fail.
        urlHierarchy = new WebAppHierarchy(webClient.getWebView());

        vTitleBar.setVisibility(View.VISIBLE);
        showBackText(R.string.home);
    }

    public static WebAppViewerFragment newInstance(WebViewerParams webViewerParams) {
        WebAppCommonViewerFragment fragment = new WebAppCommonViewerFragment();

        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", webViewerParams);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.titled_webview_common;
    }

    @Override
    protected void injectViews(View view) {
        super.injectViews(view);
        btnOper = view.findViewById(R.id.btnOper);
        ivOper = (ImageView) view.findViewById(R.id.ivOper);
        tvOper = (TextView) view.findViewById(R.id.tvOper);
    }

    @Override
    protected void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void setWebClient() {
        // Page scripts reach the bridge under the name androidjsbridge.
        webClient.addJavascriptInterface(new JsInterfaceBridge(), "androidjsbridge");
        webClient.setWebClientCallback(new WebAppClientHierarchyCallback());
    }

    public class WebAppClientHierarchyCallback extends WebAppClientCallback {

        @Override
        public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            urlHierarchy.onUpdateVisitedHistory(url);
            showBackText();
        }
    }

    public void showBackText(int resId) {
        btnBack.setText(resId);
    }

    public void showBackText() {
        if (urlHierarchy.isFirstPage()) {
            showBackText(R.string.home);
        } else {
            showBackText(R.string.back);
        }
    }

    @Override
    public void onBackPressed() {
        // A false result means no earlier page remains in the hierarchy, so the whole activity
        // closes instead of the web view navigating back.
        if (!urlHierarchy.back()) {
            getActivity().finish();
        } else {
            showBackText();
        }
    }

    @Override
    public void showClientCustomMenu(String value) {
        final WebAppIcon wai = WebAppIcon.fromJson(value);
        if (wai != null) {
            if (wai.getShow() == 0) {
                btnOper.setVisibility(View.GONE);
            } else {
                // Precedence is icon URL, then menu name, then the default image; only the icon
                // path sets the button visible, the other two leave its visibility unchanged.
                if (!StringUtil.isEmpty(wai.getIconUrl())) {
                    showIcon(wai);
                } else if (!StringUtil.isEmpty(wai.getMenuName())) {
                    tvOper.setText(wai.getMenuName());
                } else {
                    ivOper.setImageResource(R.drawable.icon_default_webapp);
                }
                // With no JS option, any click listener bound by an earlier call stays attached.
                if (!StringUtil.isEmpty(wai.getJsOption())) {
                    btnOper.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            webClient.executeJavaScript(wai.getJsOption());
                        }
                    });
                }
            }
        }
    }

    private void showIcon(final WebAppIcon wai) {
        wai.loadIconImage(new WebAppIconCallback() {

            @Override
            public void afterLoadIcon(final Bitmap image) {
                final Activity activity = getActivity();
                // The icon can arrive after the fragment has detached, when getActivity returns
                // null, so the image is dropped.
                if (activity == null) {
                    return;
                }
                // The views are changed only on the UI thread, whatever thread delivered the
                // bitmap.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ivOper.setImageDrawable(new BitmapDrawable(activity.getResources(), image));
                        btnOper.setVisibility(View.VISIBLE);
                    }
                });

            }
        });
    }
}
