/*
 * Keeps the reader's settings for one activity in memory and writes every change as an int to the
 * private SharedPreferences file "ss_Config". initConfig loads the saved values and should run
 * before the getters are used; until then the fields keep their declared defaults. Page mode lives
 * in three slots (EPUB, landscape, other), and getPageMode and savePageMode pick the slot by the
 * same rule. Brightness is stored inverted: the in-memory alpha is 255 minus the saved value.
 */
package com.elnoren.reader.bookreader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

public class BookReaderConfig {

    public static final int BRIGHTNESS_MAX = 255;

    public static final String TAG = BookReaderConfig.class.getSimpleName();

    private Activity mActivity;
    private int mScreenCloseMode = 0;
    private int mReadMode = 0;
    private int mPageMode = 0;
    /**
     * These declared defaults hold only until initConfig runs, which falls back to 0 and 2 when
     * nothing is saved.
     */
    private int mPageModeEp = 1;
    private int mPageModeLan = 2;
    private int mFontSize = 0;
    private int mAlpha = 0;

    private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private boolean mIsEpub;

    public BookReaderConfig(Activity activity) {
        mActivity = activity;
    }

    public int getAlpha() {
        return mAlpha;
    }

    public int getConfig(String key, int defaultVal) {
        SharedPreferences share = mActivity.getSharedPreferences("ss_Config",
                Context.MODE_PRIVATE);
        return share.getInt(key, defaultVal);
    }

    public int getFontSize() {
        return mFontSize;
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * EPUB is checked before orientation, so an EPUB book always uses its own slot even if the
     * orientation is landscape.
     */
    public int getPageMode() {
        return mIsEpub ? mPageModeEp : (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? mPageModeLan
                : mPageMode);
    }

    public int getReadMode() {
        return mReadMode;
    }

    public int getScreenCloseMode() {
        return mScreenCloseMode;
    }

    /** 
     * Loads the saved config.
     */
    public void initConfig(boolean isEpub) {
        mIsEpub = isEpub;
        // EPUB books are always shown in portrait; the saved orientation is ignored but not
        // overwritten.
        if (isEpub) {
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            mOrientation = getConfig("orientation",
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mPageModeEp = getConfig("ReadModeEp", 0);
        mPageModeLan = getConfig("ReadModeLan", 2);
        mPageMode = getConfig("ReadMode", 0);
        mScreenCloseMode = getConfig("ScreenCloseMode", 0);
        mReadMode = getConfig("ReadModeDayNight", 0);
        mFontSize = getConfig("fontSize", 0);
        // Used when the brightness setting is missing, which gives an alpha of 170 after the
        // inversion below.
        int sysBrightness = 85;
        try {
            // Inverting here lets the next two lines round-trip: with nothing saved and a system
            // brightness of 200, the default is 55 and mAlpha becomes 255 - 55 = 200, the system
            // brightness.
            sysBrightness = BRIGHTNESS_MAX - Settings.System.getInt(
                    mActivity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        mAlpha = getConfig("Alpha", sysBrightness); // 0 - 255
        mAlpha = BRIGHTNESS_MAX - mAlpha;
    }

    public boolean isOrientationPortrait() {
        return mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public void saveAlpha(int alpha) {
        if (mAlpha != alpha) {
            mAlpha = alpha;
            // Saved inverted to match initConfig, so alpha 200 is stored as 55 and loads back as
            // 200.
            saveConfig("Alpha", BRIGHTNESS_MAX - mAlpha);
        }
    }

    public void saveConfig(String key, int val) {
        SharedPreferences share = mActivity.getSharedPreferences("ss_Config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt(key, val);
        // commit writes synchronously before returning.
        editor.commit();
    }

    // save font size
    public void saveFontSize(int size) {
        if (mFontSize != size) {
            mFontSize = size;
            saveConfig("fontSize", mFontSize);
        }
    }

    // zoom in font size
    public void zoomInFontSize() {
        // There is no range check, and each call writes even when the result equals a saved value.
        mFontSize++;
        saveConfig("fontSize", mFontSize);
    }

    // zoom out font size
    public void zoomOutFontSize() {
        mFontSize--;
        saveConfig("fontSize", mFontSize);
    }

    // save screen orientation
    public void saveOrientation(int orientation) {
        // Changing orientation also changes which page-mode slot getPageMode and savePageMode use
        // for non-EPUB books.
        if (mOrientation != orientation) {
            mOrientation = orientation;
            saveConfig("orientation", orientation);
        }
    }

    // save page mode
    public void savePageMode(int pageMode) {
        // Same slot priority as getPageMode. Each branch writes only when its own slot changes.
        if (mIsEpub) {
            if (mPageModeEp != pageMode) {
                mPageModeEp = pageMode;
                saveConfig("ReadModeEp", pageMode);
            }
        } else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (mPageModeLan != pageMode) {
                mPageModeLan = pageMode;
                saveConfig("ReadModeLan", pageMode);
            }
        } else if (mPageMode != pageMode) {
            mPageMode = pageMode;
            saveConfig("ReadMode", pageMode);
        }
    }

    // save night, day mode
    public void saveReadMode(int readMode) {
        if (mReadMode != readMode) {
            mReadMode = readMode;
            saveConfig("ReadModeDayNight", readMode);
        }
    }

    // save screen close mode
    public void saveScreenCloseMode(int screenCloseMode) {
        if (mScreenCloseMode != screenCloseMode) {
            mScreenCloseMode = screenCloseMode;
            saveConfig("ScreenCloseMode", screenCloseMode);
        }
    }
}
