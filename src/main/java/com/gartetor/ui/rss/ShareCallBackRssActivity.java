/*
 * Opens one article from intent extras by building a version-1 RssChannelItemInfo from the id,
 * type, chnlUuid, cataId and source values and adding a NewRssArticleFragment to the content root.
 * RssCloudService is bound only when an article id is present, and subscription adds raised by the
 * fragment reach it through the binder once connected. finish always reports RESULT_OK to the
 * caller.
 */
package com.gartetor.ui.rss;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.dao.RssSharedData;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.logic.RssCloudService;
import com.elnoren.core.util.StringUtil;

public class ShareCallBackRssActivity extends DefaultFragmentActivity
        implements NewRssArticleFragment.OnAddRssSubscriptionListener, ServiceConnection {

    public static final String SCHEME_GOETHE = "goethe";
    public static final String RSS_UUID = "id";
    private final RssArticleFragment mArticleFragment = null;
    private RssCloudService.RssCloudBinder rssCloudBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String articleId = intent.getStringExtra("id");
        final int mType = intent.getIntExtra("type", -1);
        String channelUuid = intent.getStringExtra("chnlUuid");
        String cataId = intent.getStringExtra("cataId");
        String source = intent.getStringExtra("source");
        // With an empty id nothing is added and the service is not bound, leaving an empty screen.
        if (!StringUtil.isEmpty(articleId)) {
            RssChannelItemInfo item = new RssChannelItemInfo();
            item.setId(articleId);
            item.setResourceType(mType);
            item.setChnlUuid(channelUuid);
            item.setSource(source);
            // Version 1 marks a new-style article, matching the NewRssArticleFragment created
            // directly here.
            item.setVersion(1);
            // The article id is passed as the uuid argument, and position 0 matches what
            // getOnItemClickPosition returns.
            Fragment fragment = NewRssArticleFragment.newInstance(articleId, 0, item, cataId);
            FragmentManager fManager = getSupportFragmentManager();
            FragmentTransaction ft = fManager.beginTransaction();
            ft.add(android.R.id.content, fragment);
            // Allows the commit even if the activity state was already saved, instead of throwing.
            ft.commitAllowingStateLoss();

            bindService(new Intent(this, RssCloudService.class), this, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }


    @Override
    public void onAddChannel(RssChannelInfo channelInfo, String cataId, int position) {
        // The current time is stored as the subscription version before the add is forwarded; the
        // cloud call is skipped while no binder is held.
        RssSharedData.saveSubscriptionVersion(this, System.currentTimeMillis());
        if (rssCloudBinder != null)
            rssCloudBinder.addSubscription(cataId, channelInfo.getUuid(), channelInfo.getChannel(),
                    channelInfo.getResourceType());
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        rssCloudBinder = (RssCloudService.RssCloudBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so later onAddChannel calls skip the cloud call while disconnected.
        rssCloudBinder = null;
    }

    @Override
    public int getOnItemClickPosition() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        // Unbinding happens only when a binder was delivered.
        if (rssCloudBinder != null)
            unbindService(this);
        super.onDestroy();
    }
}
