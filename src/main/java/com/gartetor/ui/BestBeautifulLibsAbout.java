/*
 * Shows an event's rules page, loading its content in the background and returning the user's
 * choice to join the event. onCreate binds the views and listeners, starts a worker thread that
 * fills aboutInfo through JsonParser, and binds LoginService. The worker posts DATA_OK or
 * DATA_FAIL to handler, which runs on the main thread. On success the handler fills the text views
 * and web view from the map and starts the cover image download. Every exit goes through finish,
 * which returns isAction under ISACTION; the action button sets it to true only when the login
 * binder reports no login is needed.
 */
package com.gartetor.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.L;
import com.gartetor.WebInterfaces;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.LoginService;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.elnoren.core.util.StringUtil;
import com.gartetor.util.Utils;
import com.belvoro.R;

import java.util.HashMap;

/**
 * 最美图书馆大赛-活动细则
 *
 */
public class BestBeautifulLibsAbout extends DefaultActivity implements View.OnClickListener {
    /**
     * Message codes the loading thread sends to handler; any other parse result sends no message.
     */
    private static final int DATA_OK = 1;
    private static final int DATA_FAIL = 2;
    /**
     * Key of the boolean extra that finish puts in the result intent.
     */
    public static final String ISACTION = "isAction";
    //请求码
    public static final int REQUSETCODE = 2457;

    private TextView tvTitle = null;
    private ImageView ivDone = null;
    private Button btnAction = null;

    private LinearLayout llContent = null;
    private TextView tvTip = null;
    private FrameLayout loadStateContainer = null;
    private View pbWait = null;

    private ImageView ivActivity = null;

    @Deprecated
    private TextView tvStartDate;
    @Deprecated
    private TextView tvEndDate;
    @Deprecated
    private TextView tvReward;
    @Deprecated
    private TextView tvRule;
    private WebView wvContent;
    /**
     * Written by onClick just before finish; finish copies it into the result, so it stays false
     * unless the action button passed the login check.
     */
    private boolean isAction = false;

    /**
     * Written by the worker thread and read by handler only after a message arrives; handler and
     * downloadCover expect the keys des, reward, startTime, endTime and image.
     */
    HashMap<String, StringBuffer> aboutInfo = null;
    private SSImageLoader mImageLoader = SSImageLoader.getInstance();

    // 服务连接
    private LoginServiceConnection loginServiceConn;
    /**
     * Null until onServiceConnected runs; onClick treats null as needing login.
     */
    private LoginService.LoginServiceBinder loginServiceBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_most_beautiful_library_about);
        findViews();
        setListeners();
        // findViews must run first because getAboutInfo changes the visibility of llContent and
        // tvTip.
        getAboutInfo();

        loginServiceConn = new LoginServiceConnection();
        Intent serviceIntent = new Intent(this, LoginService.class);
        // Flags 0 leave out BIND_AUTO_CREATE, so this bind does not create the service itself;
        // onDestroy unbinds it.
        bindService(serviceIntent, loginServiceConn, 0);
    }

    private void getAboutInfo() {
        // A fresh map each call, which the thread below fills in place.
        aboutInfo = new HashMap<String, StringBuffer>();
        Thread aboutThread = new Thread() {
            public void run() {
                // Result 0 posts DATA_FAIL and 1 posts DATA_OK; any other value posts nothing, so
                // the wait indicator is never hidden.
                int result = JsonParser.getBestLibrariesAboutnfo(
                        WebInterfaces.BESTLIBS_ACTIVITY_DESCRIBE, aboutInfo);
                if (result == 0)
                    handler.obtainMessage(DATA_FAIL).sendToTarget();
                else if (result == 1) {
                    handler.obtainMessage(DATA_OK).sendToTarget();
                }
            }
        };
        // When offline the thread is never started: the content is made invisible and the tip
        // shows the no-network text.
        if (NetUtil.checkNetwork(BestBeautifulLibsAbout.this)) {
            llContent.setVisibility(View.GONE);
            tvTip.setVisibility(View.GONE);
            aboutThread.start();
        } else {
            llContent.setVisibility(View.INVISIBLE);
            tvTip.setText(getString(R.string.message_no_network));
        }
    }

    // 处理加载结果
    Handler handler = new Handler() {
        // Hides the wait indicator for either outcome before choosing between the error tip and
        // the content.
        public void handleMessage(Message msg) {
            int what = msg.what;

            pbWait.setVisibility(View.GONE);
            llContent.setVisibility(View.VISIBLE);
            if (what == DATA_FAIL) {
                llContent.setVisibility(View.GONE);
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText("加载失败");
            } else if (what == DATA_OK) {
                llContent.setVisibility(View.VISIBLE);
				L.e(aboutInfo.toString());
                // Starts the cover download before the text fields are read; the image arrives
                // later through the loader callback.
                downloadCover(); // 下载图片
                // Each key must be present: a missing key makes get return null and toString
                // throw.
                String rule = aboutInfo.get("des").toString();
                String reward = aboutInfo.get("reward").toString();
                String startTime = aboutInfo.get("startTime").toString();
                String endTime = aboutInfo.get("endTime").toString();
                tvRule.setText(rule);
                tvReward.setText(reward);
                tvStartDate.setText(startTime);
                tvEndDate.setText(endTime);
                // Loads the des text as HTML, with external storage as base URL so relative paths
                // in it resolve to files there.
                wvContent.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory().getAbsolutePath(),
                        rule, "text/html", "utf-8", null);
            }
        }

        ;
    };

    private void downloadCover() {
        // A cover is loaded only when the image value is non-empty.
        final String url = aboutInfo.get("image").toString();
        if (!StringUtil.isEmpty(url)) {
            // Local file path derived from the URL, where the original bitmap is saved once it
            // loads.
            final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(url);
            mImageLoader.loadImage(url, new SimpleOnLoadingListener() {
                public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        Bitmap newBmp = null;
                        final int SCREEN_WIDTH_PXL = DisplayUtil.getScreenWidthInPx(getApplicationContext());
                        // Scales only when widths differ; for example, a 720 px wide image on a
                        // 1080 px screen is scaled to 1080 px wide.
                        if (loadedImage.getWidth() != SCREEN_WIDTH_PXL) {
                            newBmp = BitmapUtil.scaleBitmapW(loadedImage, SCREEN_WIDTH_PXL);
                        }
                        // Falls back to the original bitmap when no scaling was done or scaling
                        // returned null.
                        if (newBmp == null)
                            ivActivity.setImageBitmap(loadedImage);
                        else
                            ivActivity.setImageBitmap(newBmp);
                        // Saves the original bitmap, not the scaled copy.
                        Utils.savePNG(loadedImage, path);
                    }
                }
            });
        }
    }

    private void findViews() {
        llContent = (LinearLayout) view(R.id.aboutContent);
        tvTip = (TextView) view(R.id.tvTip);
        loadStateContainer = (FrameLayout) view(R.id.loadStateContainer);

        btnAction = (Button) view(R.id.btnAction);
        tvTitle = (TextView) view(R.id.tvTitle);
        ivDone = (ImageView) view(R.id.btnDone);

        tvStartDate = (TextView) view(R.id.tvEndDate);
        tvEndDate = (TextView) view(R.id.tvEndDate);
        tvRule = (TextView) view(R.id.tvRule);
        tvReward = (TextView) view(R.id.tvreward);
        wvContent = (WebView) view(R.id.wvContent);

        ivActivity = (ImageView) view(R.id.ivActivity);
        tvTip = (TextView) view(R.id.tvTip);
        pbWait = view(R.id.pbWait);
    }

    private void setListeners() {
        tvTitle.setText("活动详情");
        btnAction.setOnClickListener(this);
        ivDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int actionId = v.getId();
        // Clears isAction so closing with the done button reports that the user did not join.
        if (actionId == R.id.btnDone) {
            isAction = false;
            finish();
        } else if (actionId == R.id.btnAction) {
            //参加活动,判断是否登陆,没有则去登陆,如果已经登陆,则进行跳转
            boolean needLogin = loginServiceBinder == null
                    || loginServiceBinder.checkNeedLogin(BestBeautifulLibsAbout.this);
            // When login is needed the activity stays open; only a passed check sets isAction and
            // closes it.
            if (!needLogin) {
                isAction = true;
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Goes through finish so the result intent is set on back presses too.
        finish();
    }

    @Override
    public void finish() {
        // Sets the result with the current isAction value before the activity closes.
        Intent mIntent = new Intent();
        mIntent.putExtra(ISACTION, isAction);
        setResult(REQUSETCODE, mIntent);
        super.finish();
        // Replaces the default exit animation; it is called right after super.finish.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
    }

    class LoginServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assumes the bound service returns a LoginServiceBinder, or this cast throws.
            loginServiceBinder = (LoginService.LoginServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate.
        unbindService(loginServiceConn);
        super.onDestroy();
    }
}
