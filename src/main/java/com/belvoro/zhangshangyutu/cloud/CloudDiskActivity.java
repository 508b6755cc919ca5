/*
 * Shows two tabbed fragments in one content frame and keeps an overlay layer for views pushed on
 * top of the content. Each tab click goes to showTab. The first time a tab is picked, showTab adds
 * that tab's fragment and finds it by tag after that. It then shows the chosen fragment, hides the
 * other one and marks the matching tab as selected. showViewOnTop and hideViewOnTop add and remove
 * full-size views in flTopLayer, optionally animated by an animation resource id passed as
 * direction.
 */
package com.belvoro.zhangshangyutu.cloud;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.ui.IHostActivity;
import com.belvoro.zhangshangyutu.R;

/**
 * 云盘(action com.gartetor.cloud.CloudDisk)：底部两个标签切换热门网盘和我的云盘；
 * 我的云盘的菜单打开时在内容上盖一层半透明遮罩(IHostActivity)
 */
public class CloudDiskActivity extends DefaultFragmentActivity implements IHostActivity, View.OnClickListener {

	/**
	 * showTab finds the fragments it added earlier by these tags, so each tab's fragment is
	 * created once and from then on only shown or hidden.
	 */
	private static final String TAG_HOT = "hot";
	private static final String TAG_MY = "my";

	private FrameLayout flTopLayer;
	private View tabHot;
	private View tabMy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_cloud_disk);
		flTopLayer = (FrameLayout) findViewById(R.id.store_flTopLayer);
		tabHot = findViewById(R.id.store_tabHot);
		tabMy = findViewById(R.id.store_tabMy);
		tabHot.setOnClickListener(this);
		tabMy.setOnClickListener(this);
		showTab(TAG_HOT);
	}

	@Override
	public void onClick(View v) {
		if (v == tabHot) {
			showTab(TAG_HOT);
		} else if (v == tabMy) {
			showTab(TAG_MY);
		}
	}

	/**
	 * Example: the first tap on the second tab finds my null, adds a new CloudMyFragment under
	 * TAG_MY and hides hot. A later tap on the first tab shows hot and hides my, so both fragments
	 * keep their state. Any tag other than TAG_HOT takes the second branch.
	 */
	private void showTab(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment hot = fm.findFragmentByTag(TAG_HOT);
		Fragment my = fm.findFragmentByTag(TAG_MY);
		if (TAG_HOT.equals(tag)) {
			if (hot == null) {
				ft.add(R.id.store_flCloudContent, new CloudHotFragment(), TAG_HOT);
			} else {
				ft.show(hot);
			}
			if (my != null) {
				ft.hide(my);
			}
		} else {
			if (my == null) {
				ft.add(R.id.store_flCloudContent, new CloudMyFragment(), TAG_MY);
			} else {
				ft.show(my);
			}
			if (hot != null) {
				ft.hide(hot);
			}
		}
		ft.commit();
		tabHot.setSelected(TAG_HOT.equals(tag));
		tabMy.setSelected(TAG_MY.equals(tag));
	}

	@Override
	public void showViewOnTop(View aView, int direction) {
		// A view that already has a parent is left alone, so a repeated call neither adds it twice
		// nor restarts its animation. A direction of 0 means no animation.
		if (aView.getParent() == null) {
			flTopLayer.addView(aView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (direction != 0) {
				aView.startAnimation(AnimationUtils.loadAnimation(this, direction));
			}
		}
	}

	@Override
	public void hideViewOnTop(final View aView, int direction) {
		// Views that are not currently in the top layer are ignored.
		if (aView.getParent() != flTopLayer) {
			return;
		}
		if (direction == 0) {
			flTopLayer.removeView(aView);
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(this, direction);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The removal is posted instead of done inside onAnimationEnd, so the view is
				// detached after the animation callback has returned.
				flTopLayer.post(new Runnable() {
					@Override
					public void run() {
						flTopLayer.removeView(aView);
					}
				});
			}
		});
		aView.startAnimation(animation);
	}

	@Override
	public void finish() {
		super.finish();
		// This must come after super.finish() to replace the default exit transition.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
