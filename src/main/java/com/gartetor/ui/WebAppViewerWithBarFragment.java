/*
 * A web viewer fragment that, after each page load, shows a bottom bar with back, home, share and
 * favorite buttons. onPageLoadingFinished calls showBottomBar, which finds the bar views the first
 * time and reads the page's favorite state from the scholarship manager. That state is keyed by
 * the absolute hash of the page URL. onClick then opens a share popup or toggles the favorite
 * using the same key, built by getFavoriteInfo. setCollectView keeps the isFavorite flag and the
 * icon in step with each toggle.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ScholarshipManager;
import com.elnoren.core.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;
import com.belvoro.R;

public class WebAppViewerWithBarFragment extends WebAppViewerFragment implements View.OnClickListener {

    protected static final String TAG = WebAppViewerWithBarFragment.class.getSimpleName();
    protected ImageView ivTextSize, ivShare, ivFavourites,ivBarBack,ivBarHome;
    protected View mViewBottomBar;
    protected boolean isFavorite;
    protected ScholarshipManager scholarshipManager;

    /**
     * Delegates to newInstance_2, so callers get this subclass while the declared return type
     * stays the base fragment.
     */
    public static WebAppViewerFragment newInstance(WebViewerParams webViewerParams) {
        return newInstance_2(webViewerParams);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_web_app_viewer_with_bar;
    }

    public static WebAppViewerWithBarFragment newInstance_2(WebViewerParams webViewerParams) {
        WebAppViewerWithBarFragment mWebViewFragment = new WebAppViewerWithBarFragment();
        initFragment(mWebViewFragment, webViewerParams);
        return mWebViewFragment;
    }

    /**
     * Returns true without sending when shareParams is null, since only a share tap creates it.
     * With wxApp set, it creates the Wx client once and sends the page. Otherwise it returns
     * false.
     */
    @Override
    protected boolean showToWenXin(boolean wxApp, boolean isFriend) {
        if(shareParams == null){
            return true;
        }else if (wxApp) {
            if (mClientApi == null) {
                mClientApi = WxClientApi.getInstance(getActivity().getApplicationContext());
            }
            mClientApi.sendWebPage(shareParams.getUrl(), shareParams.getTitle(),null,shareParams.getContent(), isFriend);
            return true;
        }
        return false;

   }

    @Override
    public void onPageLoadingFinished(WebView webView, String url) {
        super.onPageLoadingFinished(webView, url);
        // Runs after the base handling on every finished page load, so the bar is shown again
        // after each navigation.
        showBottomBar();
    }

    protected void showBottomBar() {
        // The bar needs a non-blank URL and an inflated parent view, and does nothing otherwise.
        if (null == webViewerParams.getUrl() || webViewerParams.getUrl().trim().equals("") || mParentView == null) return;
        // Lookup, the three listeners and the favorite-state read happen only once. After that,
        // isFavorite changes only through setCollectView.
        if (mViewBottomBar == null) {
            mViewBottomBar = mParentView.findViewById(R.id.bottom_bar);
            // If the layout has no bottom_bar view, the field stays null and the next page load
            // tries the lookup again.
            if ( mViewBottomBar == null) {
                return;
            }
            ivTextSize = (ImageView) mViewBottomBar.findViewById(R.id.ivTextSize);
            ivTextSize.setOnClickListener(this);
            ivShare = ((ImageView) mViewBottomBar.findViewById(R.id.ivShare));
            ivShare.setOnClickListener(this);
            ivFavourites = (ImageView) mViewBottomBar.findViewById(R.id.ivFavourites);
            ivFavourites.setOnClickListener(this);

            ivBarBack = (ImageView) mViewBottomBar.findViewById(R.id.ivBarBack);
            ivBarHome = (ImageView) mViewBottomBar.findViewById(R.id.ivBarHome);

            // This id must equal the one built in getFavoriteInfo so saved entries are found.
            // Math.abs of Integer.MIN_VALUE stays negative, so that hash keeps its minus sign.
            String infoId = Math.abs(webViewerParams.getUrl().hashCode()) + "";
            scholarshipManager = ScholarshipManager.getInstance();
            if (scholarshipManager.isInFavorite(infoId)) {
                isFavorite = true;
                ivFavourites.setImageResource(R.drawable.rss_collected);
            } else {
                isFavorite = false;
                ivFavourites.setImageResource(R.drawable.rss_uncollected);
            }
        }
        // The back and home listeners are replaced on every call, unlike the three set once above.
        ivBarBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivBarHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(webViewerParams.getHomeAction());
                // CLEAR_TOP with SINGLE_TOP reuses a running instance of the home screen,
                // finishing the activities above it, and hands it this intent instead of creating
                // a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                String homeBroadcasctAction = webViewerParams.getHomeBroadcastAction();
                // The broadcast is sent only when the params supply a non-empty action.
                if (!StringUtil.isEmpty(homeBroadcasctAction)) {
                    getActivity().sendBroadcast(new Intent(homeBroadcasctAction));
                }
            }
        });
        mViewBottomBar.setVisibility(View.VISIBLE);
        // The slide-in animation replays each time the bar is shown.
        mViewBottomBar.startAnimation(AnimationUtils.loadAnimation(mViewBottomBar.getContext(), R.anim.slide_in_bottom));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivTextSize) {
            // text size button currently has no action
        } else if (v.getId() == R.id.ivShare) {
            // The popup and shareParams are built on the first tap and then reused. getShareBean
            // reads webViewerParams each time it is called, while shareParams copies the URL and
            // title only once.
            if (sharePopup == null) {
                shareParams = new WebViewerParams();
                shareParams.setUrl(webViewerParams.getUrl());
                shareParams.setLoadType(0);
                shareParams.setContent("");
                shareParams.setTitle(webViewerParams.getTitle());
                sharePopup = new SharePopupWindow(getActivity(), new ShareListener() {
                    @Override
                    public ShareBean getShareBean() {
                        ShareBean shareBean;
                        shareBean = new ShareBean();
                        shareBean.setType(5);
                        shareBean.setUrl(webViewerParams.getUrl());
                        shareBean.setSubject(webViewerParams.getTitle());
                        shareBean.setContent("");
                        return shareBean;
                    }
                });
            }
            sharePopup.show();
        } else if (v.getId() == R.id.ivFavourites) {
            // A second tap reverses the first. Removal runs without the empty-URL check that
            // guards adding.
            if (isFavorite) {
                scholarshipManager.deleteFromFavorite(getFavoriteInfo());
                setCollectView(false);
            } else {
                // An empty or null URL only shows a toast, so no favorite with a missing id is
                // stored.
                if (StringUtil.isEmpty(webViewerParams.getUrl())) {
                    ToastManager.showTextToast(getActivity(), "内容为空，暂不支持收藏");
                    return;
                }
                scholarshipManager.add2Favorite(getFavoriteInfo());
                setCollectView(true);

            }
        }
    }

    /**
     * Returns null for a null URL. The id uses the same hash rule as showBottomBar so add and
     * delete address the same entry.
     */
    protected RssFavoriteInfo getFavoriteInfo() {
        if (webViewerParams.getUrl() == null) {
            return null;
        }

        RssFavoriteInfo favoriteInfo = new RssFavoriteInfo();

        String infoId = Math.abs(webViewerParams.getUrl().hashCode()) + "";
        favoriteInfo.setNewsId(infoId);
        favoriteInfo.setTitle(webViewerParams.getTitle());
        favoriteInfo.setDetailUrl(webViewerParams.getUrl());
        favoriteInfo.setResourceType(webViewerParams.getFavoritesType());

        return favoriteInfo;
    }

    /**
     * Sets the flag, the icon and the confirmation toast together, so the next tap on the favorite
     * button takes the opposite branch.
     */
    protected void setCollectView(boolean isSave) {
        if (isSave) {
            isFavorite = true;
            ivFavourites.setImageResource(R.drawable.rss_collected);
            ToastManager.showTextToast(getActivity(), getActivity().getString(R.string.message_add_to_favorite));
        } else {
            isFavorite = false;
            ivFavourites.setImageResource(R.drawable.rss_uncollected);
            ToastManager.showTextToast(getActivity(), getActivity().getString(R.string.message_remove_from_favorite));
        }
    }
}
