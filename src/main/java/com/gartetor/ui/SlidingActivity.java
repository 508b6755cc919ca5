/*
 * Base activity with a sliding menu. onCreate registers the activity with the application, places
 * MenuFragment in the behind view, and configures the SlidingMenu shadow, fade and full-screen
 * touch. The behind offset is derived from a 200 dp menu width and is recomputed on configuration
 * changes. onDestroy unregisters the activity, onStart reapplies the saved screen brightness, and
 * each options-menu preparation toggles the menu.
 */
package com.gartetor.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;

import com.actionbarsherlock.view.Menu;
import com.elnoren.core.util.AppGlobalConfig;
import com.elnoren.core.util.ScreenBrightnessTool;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.util.DisplayUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.belvoro.R;

public class SlidingActivity extends SlidingFragmentActivity {

    private static final String TAG = SlidingActivity.class.getSimpleName();
    /**
     * After recreation this is taken from the fragment manager instead of being created again.
     */
    protected MenuFragment mMenuFragment;
    private SlidingMenu sm;
    /**
     * Desired menu width in dp, converted to pixels for the device density.
     */
    private static final int DEFAULT_SLIDINGMENU_WIDTH_DP = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((GarteTorRoboApplication) getApplication()).addActivity(this);
        setBehindContentView(R.layout.fragment_menu);

        initMenuFragment(savedInstanceState);

        sm = getSlidingMenu();
        // A scale of 0 keeps the behind view still while the content slides over it.
        sm.setBehindScrollScale(0.0f);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        setBehindOffsetPX();
        sm.setFadeEnabled(true);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    protected void initMenuFragment(Bundle savedInstanceState) {
        // On first creation a fresh MenuFragment is committed; after recreation the fragment
        // manager has already restored one into flMenu, so committing again would stack a second.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            mMenuFragment = MenuFragment.getInstance();
            ft.replace(R.id.flMenu, mMenuFragment);
            ft.commit();
        } else {
            mMenuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.flMenu);
        }
    }

    /**
     * 设置菜单栏滑出后剩余的屏幕宽度
     */
    private void setBehindOffsetPX() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Example: a 1080 px wide screen at density 3 turns 200 dp into 600 px, giving an offset
        // of 480 px. If 200 dp is at least the full width, the offset becomes the width minus 20.
        int widthPixels = metric.widthPixels;
        int defaultSlidingMenuWidthPx = DisplayUtil.dp2px(this, DEFAULT_SLIDINGMENU_WIDTH_DP);

        int behindOffset;
        if (defaultSlidingMenuWidthPx < widthPixels) {
            behindOffset = widthPixels - defaultSlidingMenuWidthPx;
        } else {
            behindOffset = widthPixels - 20;
        }
        sm.setBehindOffset(behindOffset);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes widthPixels, so the offset is recomputed for the new width.
        setBehindOffsetPX();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each options-menu preparation flips the menu between open and closed.
        sm.toggle();
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		((GarteTorRoboApplication) getApplication())
				.removeActivity(this);
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    	//重置亮度
		float brightness = AppGlobalConfig.getScreenBrightness(this);
		// Only a non-negative stored value is applied; a negative value leaves brightness
		// unchanged.
		if (brightness >= 0) {
			ScreenBrightnessTool.brightnessPreviewFromPercent(this, brightness);
		}
    }
}
