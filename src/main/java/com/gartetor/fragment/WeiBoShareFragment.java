/*
 * Shows the user's bound social accounts (platform codes 1, 2 and 3) as rows with on/off switches,
 * and posts shared text and an image to every account whose switch is on. onResume starts and
 * binds WeiboService; onServiceConnected caches the account list from the binder, renders the rows
 * and registers a listener that re-renders on bind events, and onPause removes that listener and
 * unbinds. Toggling a switch writes the open flag into the WeiboUserInfo kept as that row's tag
 * and saves it through the DAO. Sharing does nothing until the binder is connected; codes 1 and 2
 * post through the binder, code 3 through the Renren SDK.
 */
package com.gartetor.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.core.DroidApplication;
import com.gartetor.util.L;
import com.elnoren.core.util.StringUtil;
import com.gartetor.weibo.WeiboApplicationConfig;
import com.gartetor.weibo.WeiboManagerActivity;
import com.gartetor.weibo.WeiboService;
import com.gartetor.weibo.WeiboUserInfo;
import com.gartetor.weibo.dao.SqliteWeiboUserDao;
import com.gartetor.widget.Switch;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennParam;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.PutFeedParam;
import com.belvoro.R;

import java.util.List;

public class WeiBoShareFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, ServiceConnection,
        View.OnClickListener {

    /**
     * Tag under which getInstanceAndCommit registers and later finds the single instance in a
     * FragmentManager.
     */
    public static final String WEIBO_SHARE_TAG = WeiBoShareFragment.class.getSimpleName();
    private Activity mActivity = null;

    private Button btnBind;
    private View vSina;
    private View vQQ;
    private View vRenren;
    private TextView tvPlatformSina;
    private TextView tvPlatformQQ;
    private TextView tvPlatformRenren;
    private TextView tvUsernameSina;
    private TextView tvUsernameQQ;
    private TextView tvUsernameRenren;
    private Switch swhOpenSina;
    private Switch swhOpenQQ;
    private Switch swhOpenRenren;

    private List<WeiboUserInfo> weiboUsers;
    private WeiboService.WeiboBinder binder;
    private WeiboService.WeiboListener weiboListener;

    /**
     * Length cap for the text posted to platforms 1 and 2; shareWeibo truncates so that text plus
     * suffix ends at exactly this length.
     */
    private final int MAX_TEXT_LENGTH = 140;

    private TextView tvShareTo = null;
    private View viewWeibo = null;

    private SqliteWeiboUserDao weiboUserDao;

    private View line1 = null;
    private View line2 = null;

    public WeiBoShareFragment() {
        super();
    }

    /**
     * Reuses an instance already registered under WEIBO_SHARE_TAG and replaces it into the
     * container; otherwise creates one and adds it. commitAllowingStateLoss lets this run after
     * the activity saved its state, at the price that the transaction may be lost if that state is
     * later restored.
     */
    public static WeiBoShareFragment getInstanceAndCommit(int containerId, FragmentManager fm) {
        WeiBoShareFragment weiBoShareFragment = (WeiBoShareFragment) fm.findFragmentByTag(WEIBO_SHARE_TAG);

        if (weiBoShareFragment == null) {
            weiBoShareFragment = new WeiBoShareFragment();
            fm.beginTransaction().add(containerId, weiBoShareFragment, WEIBO_SHARE_TAG).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().replace(containerId, weiBoShareFragment, WEIBO_SHARE_TAG).commitAllowingStateLoss();
        }

        return weiBoShareFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for service binding, the DAO, the Renren client and launching activities.
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_to_weibo, null);

        findViews(view);
        setListeners();
        return view;
    }

    /**
     * The three platform rows share child ids, so each row's views are looked up inside that row,
     * not from the root.
     */
    private void findViews(View view) {
        btnBind = (Button) view.findViewById(R.id.btnBindWeibo);
        tvShareTo = (TextView) view.findViewById(R.id.tvShareTo);

        vQQ = view.findViewById(R.id.rlTencentWeibo);
        tvPlatformQQ = (TextView) vQQ.findViewById(R.id.tvWeiboName);
        tvUsernameQQ = (TextView) vQQ.findViewById(R.id.tvUsername);
        swhOpenQQ = (Switch) vQQ.findViewById(R.id.swhWeiboOpen);

        vSina = view.findViewById(R.id.rlSinaWeibo);
        tvPlatformSina = (TextView) vSina.findViewById(R.id.tvWeiboName);
        tvUsernameSina = (TextView) vSina.findViewById(R.id.tvUsername);
        swhOpenSina = (Switch) vSina.findViewById(R.id.swhWeiboOpen);

        vRenren = view.findViewById(R.id.rlRenRenWeibo);
        tvPlatformRenren = (TextView) vRenren.findViewById(R.id.tvWeiboName);
        tvUsernameRenren = (TextView) vRenren.findViewById(R.id.tvUsername);
        swhOpenRenren = (Switch) vRenren.findViewById(R.id.swhWeiboOpen);

        swhOpenQQ.setOnCheckedChangeListener(this);
        swhOpenSina.setOnCheckedChangeListener(this);
        swhOpenRenren.setOnCheckedChangeListener(this);

        viewWeibo = view.findViewById(R.id.viewWeibo);

        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
    }

    private void setListeners() {
        btnBind.setOnClickListener(this);
    }

    /**
     * Logs the content as received, before any truncation done while sharing.
     */
    public void onShareToWeibo(String content, String imageUrl) {
        shareWeibo(content, imageUrl);
        L.e("weibo_share", "cotent = <<<<<<<<<<<<<<" + content);
        L.e("weibo_share", "imagrUrl = <<<<<<<<<<<" + imageUrl);
    }

    /**
     * Needs a non-null binder when the cache is empty; shareWeibo checks this first. Returns true
     * only if at least one bound account has open == 1, so unbound accounts with the switch on are
     * ignored.
     */
    private boolean hasUserBinded() {
        boolean result = true;
        if (weiboUsers == null) {
            weiboUsers = binder.getWeiboUsers();
        }
        if (weiboUsers != null && weiboUsers.size() > 0) {
            int bindNum = 0;
            int openNum = 0;
            for (WeiboUserInfo weiboUserInfo : weiboUsers) {
                if (weiboUserInfo.isBinded()) {
                    bindNum++;
                    if (weiboUserInfo.getOpen() == 1) {
                        openNum++;
                    }
                }
            }
            if (openNum > 0) {
                return result;
            }
        }
        return false;
    }

    private void shareWeibo(String content, String imageUrl) {
        String url = WeiboApplicationConfig.APP_DOWNLOAD_URL;
        // The binder test comes first so hasUserBinded never runs with a null binder.
        if (binder != null && hasUserBinded()) {
            String name = "来说说我的最美图书馆";
            if (StringUtil.isEmpty(url)) {
                url = WeiboApplicationConfig.APP_DOWNLOAD_URL;
            }

            // Refetches when the cached list is empty, not only when it is null.
            if (weiboUsers == null || weiboUsers.size() == 0) {
                weiboUsers = binder.getWeiboUsers();
            }

            for (WeiboUserInfo u : weiboUsers) {
                if (u.getOpen() == 1) {
                    // Platform 2 posts whenever open, while platform 1 also needs a non-empty
                    // username; platform 3 is sent to shareToRenren.
                    if (u.getPlatform() == 2 || (u.getPlatform() == 1 && !StringUtil.isEmpty(u.getUsername()))) {
                        // Example: a 150-character content plus the 10-character name exceeds 140,
                        // so content is cut to 140 - 2 - 10 = 128 characters and gets the
                        // 2-character ellipsis and the name, giving 140. Because content is
                        // reassigned, later accounts in the loop receive this shortened text;
                        // cutting it again yields the same 140 characters, but a platform-3
                        // account after it also gets the name appended.
                        if (content.length() + name.length() > MAX_TEXT_LENGTH) {
                            content = content.substring(0, MAX_TEXT_LENGTH - 2 - name.length());
                            StringBuffer stringBuffer = new StringBuffer(content);
                            stringBuffer.append("……").append(name);
                            content = stringBuffer.toString();
                        } else if (content.trim().equals("")) {
                            content = name;
                        }

                        // 腾讯微博和新浪
                        binder.updateWeibo(u, name, content, url, imageUrl, null, null);

                    } else if (u.getPlatform() == 3 && !StringUtil.isEmpty(u.getUsername())) {
                        // 人人
                        shareToRenren(content, imageUrl, url);
                    }
                }
            }
        }
    }

    /**
     * Posts a feed: the title is always the default text, the message is the full content and the
     * description is a shortened copy. The request is asynchronous and both callbacks go to
     * updateFinish; a RennException is only printed. Returns the description text.
     */
    private String shareToRenren(String content, String imageUrl, String url) {
        RennClient rennClient = RennClient.getInstance(mActivity);

        String defaultContent = "我参加了超星移动图书馆的最美图书馆活动";
        if (StringUtil.isEmpty(content)) {
            content = defaultContent;
        }

        PutFeedParam feedparam = new PutFeedParam();
        feedparam.setTitle(defaultContent);
        feedparam.setMessage(content);
        // Example: 25 characters of content leave the message at 25 characters, since it was set
        // above, while the description becomes the first 20 characters plus the ellipsis, 22 in
        // all.
        if (content.length() > 20)
            content = content.substring(0, 20) + "……";
        feedparam.setDescription(content);
        feedparam.setActionTargetUrl(WeiboApplicationConfig.APP_DOWNLOAD_URL);
        // An image is attached only when a non-empty URL is given.
        if (!StringUtil.isEmpty(imageUrl)) {
            feedparam.setImageUrl(imageUrl);
        }
        feedparam.setTargetUrl(WeiboApplicationConfig.APP_DOWNLOAD_URL);

        RennParam param = feedparam;
        try {
            rennClient.getRennService().sendAsynRequest(param, new RennExecutor.CallBack() {

                @Override
                public void onSuccess(RennResponse response) {
                    updateFinish();
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {

                    updateFinish();

                }

            });
        } catch (RennException e1) {
            e1.printStackTrace();
        }

        return content;
    }

    /**
     * Finds which row's switch changed by comparing the button against the three switch fields.
     * The row tag is only set by setWeiboView, so a toggle before the service connects leaves the
     * tag null and saves nothing. weiboUserDao is set in onResume, before binding, so it is ready
     * by the time tags exist.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        WeiboUserInfo u = null;
        if (buttonView.equals(swhOpenQQ)) {
            u = (WeiboUserInfo) vQQ.getTag();
            if (u != null) {
                u.setOpen(isChecked ? 1 : 0);
                weiboUserDao.update(u);
            }
        } else if (buttonView.equals(swhOpenSina)) {
            u = (WeiboUserInfo) vSina.getTag();
            if (u != null) {
                u.setOpen(isChecked ? 1 : 0);
                weiboUserDao.update(u);
            }
        } else if (buttonView.equals(swhOpenRenren)) {
            u = (WeiboUserInfo) vRenren.getTag();
            if (u != null) {
                u.setOpen(isChecked ? 1 : 0);
                weiboUserDao.update(u);
            }
        }

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the service was bound in this process and returns WeiboBinder.
        binder = (WeiboService.WeiboBinder) service;
        if (binder != null) {
            weiboUsers = binder.getWeiboUsers();
            initData();
            weiboListener = new WeiboService.WeiboListener() {

                @Override
                public void onBind() {
                    // Re-renders from the cached weiboUsers field; the list is not fetched again
                    // here.
                    initData();
                }

                @Override
                public void onWeiboUpdate() {
                    updateFinish();
                }
            };
            binder.addWeiboListener(weiboListener);
        }
    }

    /**
     * Leaves binder as it was, so later share calls still use the old reference.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    private void initData() {
        setWeiboView();
    }

    /**
     * An account is shown only if it is bound, yet its name, username, switch state and tag are
     * set either way. Each platform row is filled from the last matching account in the list.
     */
    private void setWeiboView() {
        if (weiboUsers != null) {
            boolean has = false;

            boolean isQQ = false;
            boolean isSina = false;
            boolean isRenren = false;
            for (WeiboUserInfo u : weiboUsers) {
                if (u.getPlatform() == 2) {
                    // tencent
                    if (u.isBinded()) {
                        vQQ.setVisibility(View.VISIBLE);
                        has = true;
                        isQQ = true;
                    } else {
                        vQQ.setVisibility(View.GONE);
                    }
                    tvPlatformQQ.setText(R.string.weibo_tencent);
                    if (u.getUsername() != null) {
                        tvUsernameQQ.setText(u.getUsername());
                    }
                    if (u.getOpen() == 1) {
                        swhOpenQQ.setChecked(true);
                    } else {
                        swhOpenQQ.setChecked(false);
                    }
                    vQQ.setTag(u);
                } else if (u.getPlatform() == 1) {
                    // sina
                    if (u.isBinded()) {
                        vSina.setVisibility(View.VISIBLE);
                        has = true;
                        isSina = true;
                    } else {
                        vSina.setVisibility(View.GONE);
                    }
                    tvPlatformSina.setText(R.string.weibo_sina);
                    if (u.getUsername() != null) {
                        tvUsernameSina.setText(u.getUsername());
                    }
                    if (u.getOpen() == 1) {
                        swhOpenSina.setChecked(true);
                    } else {
                        swhOpenSina.setChecked(false);
                    }
                    vSina.setTag(u);
                } else if (u.getPlatform() == 3) {
                    // 人人
                    if (u.isBinded()) {
                        vRenren.setVisibility(View.VISIBLE);
                        has = true;
                        isRenren = true;
                    } else {
                        vRenren.setVisibility(View.GONE);
                    }
                    tvPlatformRenren.setText(R.string.weibo_renren);
                    if (u.getUsername() != null) {
                        tvUsernameRenren.setText(u.getUsername());
                    }
                    if (u.getOpen() == 1) {
                        swhOpenRenren.setChecked(true);
                    } else {
                        swhOpenRenren.setChecked(false);
                    }
                    vRenren.setTag(u);
                }
            }
            // Both dividers are reset first so nothing left from an earlier render stays visible.
            line1.setVisibility(View.INVISIBLE);
            line2.setVisibility(View.INVISIBLE);
            // 填入线
            if ((isQQ && isSina) || (isQQ && isRenren)) {
                line1.setVisibility(View.VISIBLE);
            }
            if ((isRenren && isQQ) || (isRenren && isSina)) {
                line2.setVisibility(View.VISIBLE);
            }

            if (!isQQ) {
                line1.setVisibility(View.INVISIBLE);
            }

            // With no bound account the header and the whole account area are hidden.
            if (has) {
                tvShareTo.setVisibility(View.VISIBLE);
                viewWeibo.setVisibility(View.VISIBLE);
            } else {
                tvShareTo.setVisibility(View.GONE);
                viewWeibo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The DAO is obtained before binding because onCheckedChanged needs it once tags are set.
        weiboUserDao = SqliteWeiboUserDao.getInstance(mActivity);
        Intent intent = new Intent(mActivity, WeiboService.class);
        // The service is started before binding, and the bind uses flags 0, so binding does not
        // create the service and it keeps running after unbinding.
        mActivity.startService(intent);
        mActivity.bindService(intent, this, 0);
        ((DroidApplication) mActivity.getApplication()).addService(WeiboService.ACTION);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed before unbinding so the service stops calling back into the
        // paused fragment; a fresh listener is registered on each reconnect. The binder field is
        // kept.
        if (binder != null && weiboListener != null) {
            binder.removeWeiboListner(weiboListener);
        }
        // Pairs with the bindService call made in every onResume.
        mActivity.unbindService(this);
    }

    /**
     * Shared end point for the Renren callbacks and the service's onWeiboUpdate; it currently does
     * nothing.
     */
    private synchronized void updateFinish() {
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
        case R.id.btnBindWeibo:
            Intent intent = new Intent(mActivity, WeiboManagerActivity.class);
            // Started through the host activity with request code 1, so the result goes to the
            // activity, not to this fragment.
            this.getActivity().startActivityForResult(intent, 1);
            mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
            break;

        default:
            break;
        }
    }
}
