package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elnoren.core.util.StringUtil;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.bookstore.document.BookInfo;
import com.belvoro.zhangshangyutu.bookstore.OpdsBookDetailActivity;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.scholarship.ui.NewsPaperWebViewer;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.ui.rss.ShareCallBackRssActivity;
import com.belvoro.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MainHandler {

    public static final int LOADING_BORROWING_INFORMATION = 500;
    public static final int CAPTURE_REQUEST_CODE = 991;
    public static final int LOGIN_REQUEST_CODE = 992;
    public static final int CAPTURE_LOADING_CODE = 993;

    public static final int LOGIN_REQUEST_FROM_SHARE_CODE = 995;
    private Bundle bookData = null;
    private ActivityIntent tempIntent = null;

    public static final int LOADING_FROM_SHARE = 1001;

    protected Activity mActivity;

    public MainHandler(Activity activity) {
        mActivity = activity;
    }

    public void getIntentData() {
        String action = mActivity.getIntent().getAction();
        if (!StringUtil.isEmpty(action) && action.equals(Intent.ACTION_VIEW)) {
            getShareData();
        }
    }

    @SuppressLint("NewApi")
    protected void getShareData() {
        Intent intent = null;
        Uri uri = mActivity.getIntent().getData();
        String hostStr = uri.getQueryParameter("shareMediaType");
        String source = uri.getQueryParameter("source");
        int host;
        try {
            host = Integer.parseInt(hostStr);
        } catch (NumberFormatException e) {
            return;
        }
        if (host == 1) {
            String uuid = uri.getQueryParameter("id");
            intent = new Intent();
            intent.putExtra("id", uuid);
            intent.putExtra("type", 5);
            intent.putExtra("chnlUuid", uri.getQueryParameter("siteID"));
            intent.putExtra("cataId", uri.getQueryParameter("cataId"));
            intent.putExtra("source", source);
            intent.setClass(mActivity, ShareCallBackRssActivity.class);
        } else if (host == 4) {
            String uuid = uri.getQueryParameter("id");
            intent = new Intent();
            intent.putExtra("id", uuid);
            intent.putExtra("type", 2);
            intent.putExtra("chnlUuid", uri.getQueryParameter("dxid"));
            intent.putExtra("source", source);
            intent.setClass(mActivity, ShareCallBackRssActivity.class);
        } else if (host == 0) {
            String d = uri.getQueryParameter("d");
            String dxNumber = uri.getQueryParameter("dxNumber");
            String language = uri.getQueryParameter("languageType");

            Bundle bundle = new Bundle();
            bundle.putCharSequence(BookDetailActivity.D, d);
            bundle.putCharSequence(BookDetailActivity.DX_NUMBER, dxNumber);
            bundle.putBoolean(BookDetailActivity.LANGUAGE, "0".equals(language));
            bundle.putInt("_key_WeiXinLoading_type", 1);

            bookData = bundle;
            intent = new Intent();
            intent.putExtras(bookData);
            intent.setClass(mActivity, WeiXinLoadingActivity.class);

        } else if (host == 2) {
            String d = uri.getQueryParameter("d");
            String dxNumber = uri.getQueryParameter("dxNumber");
            String language = uri.getQueryParameter("languageType");

            Bundle bundle = new Bundle();
            bundle.putCharSequence(JournalDetailActivity.D, d);
            bundle.putCharSequence(JournalDetailActivity.DX_NUMBER, dxNumber);
            bundle.putBoolean("JournalDetailActivity_lanuage_chinese", "0".equals(language));
            bundle.putInt(JournalDetailActivity.KEY_FROM_WHERE, 3);

            intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(mActivity, JournalDetailActivity.class);
        } else if (host == 3) {
            String strJson = null;
            try {
                strJson = URLDecoder.decode(uri.getQueryParameter("json"), "utf-8");
                //有时候解码不完整 ,需要再applyDecoder一次
                if (strJson.startsWith("%")) {
                    strJson = URLDecoder.decode(strJson, "utf-8");
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
            }
            if (strJson != null && !strJson.isEmpty()) {
                BookInfo bookInfo = BookInfo.getObjectByJson(strJson);
                intent = new Intent(mActivity, OpdsBookDetailActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("bookInfo", bookInfo);
            }
        } else if (host == 6) {
            String dxid = uri.getQueryParameter("dxNumber");
            String d = uri.getQueryParameter("d");
            String url = String.format(WebInterfaces.SHARE_SCHOLARSHIP_NP, dxid, d);
            intent = new Intent(mActivity, NewsPaperWebViewer.class);
            intent.putExtra("jsonurl", url);
            intent.putExtra("dxid", dxid);
        }
        if (intent != null) {
            if (needShowLogin(host)) {
                ActivityIntent ai = new ActivityIntent(intent, R.anim.slide_in_bottom, R.anim.hold);
                tempIntent = ai;
                ai.setRequestCode(LOADING_FROM_SHARE);
            } else {
                mActivity.startActivityForResult(intent, LOADING_FROM_SHARE);
                mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
            }
        }

    }

    private boolean needShowLogin(int host) {
        boolean needLogin = true;
        if (host == 0 || host == 2 || host == 6 || host == 4) {
            if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
                boolean showLogin = true;
                if (host == 4) {
                    int schoolId = SaveLoginInfo.getSchoolId(mActivity);
                    if (schoolId >= 0) {
                        SqliteCollectionsDao collectionsDao = SqliteCollectionsDao.getInstance(mActivity.getApplicationContext());
                        RssCollectionsInfo rci = collectionsDao.getSiteInfo(mActivity.getString(R.string.site_id_my_newspaper), schoolId, "guest");
                        if (rci != null && rci.getNeedLogin() != 1) {
                            showLogin = false;
                        }
                    }
                }
                if (showLogin) {
                    showLogin();
                    return needLogin;
                }
            }
        }
        return false;
    }

    private void showLogin() {
        Intent intent = new Intent();
        if (SaveLoginInfo.getSchoolId(mActivity) == -1) {
            if (ApplicationConfig.SelectSchoolAction != null) {
                intent.setAction(ApplicationConfig.SelectSchoolAction);
            } else {
                intent.setClass(mActivity, SchoolDistrictActivity.class);
            }
        } else {
            if (ApplicationConfig.LoginAction != null) {
                intent.setAction(ApplicationConfig.LoginAction);
            } else {
                intent.setClass(mActivity, LoginActivity.class);
            }
        }
        mActivity.startActivityForResult(intent, LOGIN_REQUEST_FROM_SHARE_CODE);
        mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean matched = false;
        if (requestCode == LOADING_BORROWING_INFORMATION) {
            matched = true;
            if (resultCode == 1) {
                Intent intent = new Intent(mActivity, BorrowingInformationWebViewer.class);
                intent.putExtra("url", data.getStringExtra("url"));
                intent.putExtra("title", data.getStringExtra("title"));
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
            } else if (resultCode == 2) {
                Intent intent = new Intent(mActivity, PersonalCenter.class);

                intent.putExtra("pcInfo", data.getParcelableArrayListExtra("pcInfo"));
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
            }

        } else if (requestCode == LOADING_FROM_SHARE) {
            matched = true;
        } else if (requestCode == LOGIN_REQUEST_FROM_SHARE_CODE) {
            matched = true;
            if (tempIntent != null && resultCode == Activity.RESULT_OK) {
                int rCode = tempIntent.getRequestCode();
                if (rCode != Integer.MIN_VALUE) {
                    mActivity.startActivityForResult(tempIntent.getIntent(), rCode);
                } else {
                    mActivity.startActivity(tempIntent.getIntent());
                }
            }
        }
        return matched;
    }
}
