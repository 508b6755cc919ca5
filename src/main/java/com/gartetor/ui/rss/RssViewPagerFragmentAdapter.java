/*
 * Creates the pager fragment for each RssChannelItemInfo in a list it shares with its caller,
 * choosing the fragment by the item's resource type and, for other types, by adapter mode, item
 * version and network state. Callers change the list through clear, add and addAll and must call
 * notifyDataSetChanged afterwards. setPrimaryItem resets font size, and add state for new-style
 * articles, on the fragment that becomes current. The setters for channel uuid, type and cataId
 * feed getItem, so they must be set before pages are built.
 */
package com.gartetor.ui.rss;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.ui.WebAppViewerWithBarFragment;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：RssViewPagerFragment pager管理器
 */
public class RssViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * 布局中此标示符代表显示翻页所用的viewpager(缓存)
     */
    public static final int COLECTION_TYPE = 0;

    /**
     * 布局中此标示符代表显示我的垂阅里的viewpager(收藏)
     */
    public static final int FAVORITE_TYPE = 1;

    private static final String TAG = RssViewPagerFragmentAdapter.class.getSimpleName();

    private String uuid = "";

    /**
     * Defaults to 0, which is COLECTION_TYPE, unless setAdapaterType is called.
     */
    private int type;

    private ArrayList<RssChannelItemInfo> channelItemList;
    private Context mContext;
    private Fragment mPrimaryFragment;
    private String cataId;

    public RssViewPagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public RssViewPagerFragmentAdapter(FragmentManager fm, ArrayList<RssChannelItemInfo> items, Context context) {
        super(fm);
        channelItemList = items;
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        RssChannelItemInfo channelItemInfo = channelItemList.get(position);
        Fragment result;
        // Type 11 opens book detail with TYPE 3, the item id as DX_NUMBER and the article text as
        // D.
        if (channelItemInfo.getResourceType() == 11) {
            Bundle arguments = new Bundle();
            final SearchResultInfo searchResultInfo = ClassBridge.RssChannelItemInfo2SearchResultInfo(channelItemInfo);
            // 填充bundle
            arguments.putInt(BookDetailActivity.TYPE, 3);
            arguments.putParcelable(BookDetailActivity.SEARCH_RESULT_INFO, searchResultInfo);
            arguments.putString(BookDetailActivity.DX_NUMBER, channelItemInfo.getId());
            arguments.putString(BookDetailActivity.D, channelItemInfo.getArticle());

            result = BookDetailActivity.BookDetailFragment.newInstance(arguments);
        } else if (channelItemInfo.getResourceType() == 12) {
            // Type 12 opens journal detail, always flagged as coming from favorites.
            result = new JournalDetailActivity.JournalDetailFragment();

            final SearchResultInfo info = ClassBridge.RssChannelItemInfo2SearchResultInfo(channelItemInfo);
            Bundle bundle = new Bundle();
            bundle.putParcelable("searchResultInfo", info);
            bundle.putBoolean("isFromFavorite", true);
            result.setArguments(bundle);
        }
        else if (channelItemInfo.getResourceType() == 101) {
            WebViewerParams params = new WebViewerParams();
            params.setTitle(channelItemInfo.getTitle());
            params.setUrl(channelItemInfo.getDeatilUrl());
            params.setUseClientTool(0);
            params.setHomeAction(ProductConfig.homeAction);
            params.setHomeBroadcastAction(ProductConfig.homeBroadcastAction);
            result = WebAppViewerWithBarFragment.newInstance_2(params);
        }
        else if (channelItemInfo.getResourceType() == 102) {
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(0);
            params.setTitle(channelItemInfo.getTitle());
            params.setUrl(channelItemInfo.getDeatilUrl());
            params.setUseClientTool(0);
            params.setHomeAction(ProductConfig.homeAction);
            result = WebAppViewerWithBarFragment.newInstance_2(params);
        } else {
            // Favorite mode: version 0 items use the old article fragment with the adapter's uuid;
            // others use the new fragment with the item's own channel uuid and cataId.
            if (type == FAVORITE_TYPE) {
                if (channelItemInfo.getVersion() == 0) {
                    result = RssArticleFragment.newInstance(uuid, position, channelItemInfo);
                } else {
                    result = NewRssArticleFragment.newInstance(channelItemInfo.getChnlUuid(), position,
                            channelItemInfo, channelItemInfo.getCataId());
                }
            } else {
                // Collection mode falls back to the old fragment only for a version 0 item with
                // stored article text while offline; otherwise the new fragment gets the adapter's
                // uuid and cataId.
                if (channelItemInfo.getVersion() == 0 && channelItemInfo.getArticle() != null
                        && !NetUtil.checkNetwork(mContext)) {
                    result = RssArticleFragment.newInstance(uuid, position, channelItemInfo);
                } else {
                    result = NewRssArticleFragment.newInstance(uuid, position, channelItemInfo, cataId);
                }
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return channelItemList.size();
    }

    public void clear() {
        channelItemList.clear();
    }

    public void add(RssChannelItemInfo itemInfo) {
        channelItemList.add(itemInfo);
    }

    public void addAll(List<RssChannelItemInfo> tempChannelList) {
        channelItemList.addAll(tempChannelList);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        Fragment fragment = (Fragment) object;
        // setPrimaryItem is called repeatedly for the same page, so the resets run only when the
        // current fragment actually changes.
        if (mPrimaryFragment != fragment) {
            L.i(TAG, "setPrimaryItem:" + position);
            mPrimaryFragment = fragment;
            if (mPrimaryFragment instanceof RssArticleFragment) {
                ((RssArticleFragment) mPrimaryFragment).resetFontSize();
            } else if (mPrimaryFragment instanceof NewRssArticleFragment) {
                ((NewRssArticleFragment) mPrimaryFragment).resetFontSize();
                ((NewRssArticleFragment) mPrimaryFragment).resetAddState();
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Delegates to FragmentStatePagerAdapter, which returns the existing fragment for a
        // position when one is held; the read activity relies on this to reach the current page.
        return super.instantiateItem(container, position);
    }

    public Fragment getPrimaryFragment() {
        return mPrimaryFragment;
    }

    public void setChannelUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAdapaterType(int type) {
        this.type = type;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }
}
