/*
 * Main screen that puts the subscription fragment into mainContent behind a left sliding menu,
 * registers the push service, and hands incoming intent data and activity results to a
 * MainHandler. While the menu is open, touches go to a gesture detector first, and a rightward
 * fling opens the beginner guide. Each time the menu opens, the listener set through
 * setMenuRefreshListener refreshes it. Back must be pressed twice within two seconds to exit the
 * app and clear its notification.
 */
package com.gartetor.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.gartetor.ApplicationConfig;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.message.push.PushMessageListener;
import com.gartetor.push.PushProxy;
import com.gartetor.util.MyGestureListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.belvoro.R;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends SlidingActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	
	private SlidingMenu sm;
	
	protected SubscriptionFragment mHomeFragment;
	private FragmentManager fm;
	private MainHandler mShareHandler;

	private Timer mTimer;
	/**
	 * Counts back presses. A timer resets it to 0 two seconds after the latest first press, and it
	 * is also reset on exit.
	 */
	private int mCloseCount = 0;
	//用于侧边栏显示时滑动，显示引导页
	private GestureDetector gestureDetector;
	private MenuFragment.MenuRefreshListener menuRefreshListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		// Created here because onBackPressed always cancels the current timer before scheduling a
		// new one.
		mTimer =  new Timer();
		
		sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		// 隐藏 action bar
		if(getSupportActionBar() != null){
			getSupportActionBar().hide();
		}
	    // Protected factory, so subclasses can supply a different home fragment.
	    mHomeFragment = getSubscriptionFragment();
	    mHomeFragment.setSlidingMenu(sm);
	    fm = this.getSupportFragmentManager();
	    fm.beginTransaction().replace(R.id.mainContent, mHomeFragment).commit();
		// Creates mShareHandler, which onActivityResult uses without a null check, so this must
		// run in onCreate.
		getIntentData();
		
		// 注册推送服务
		PushProxy.getInstance().initPushService(getApplicationContext(), new PushMessageListener());
		
		gestureDetector = new GestureDetector(this, new MyGestureListener(this){
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				//e2 终点，e1起点
				boolean result = true;
				if (sm == null || sm.getMenu() == null) {
					return super.onFling(e1, e2, velocityX, velocityY);
				}
				// Opens the guide when the menu is open, the finger moved right, and the fling
				// started left of the menu's right edge. Returning true lets dispatchTouchEvent
				// swallow the event.
				if(ApplicationConfig.isShowNewsNavigationActivity && sm.isMenuShowing() && e2.getX()>e1.getX() && e1.getX()<sm.getMenu().getRight()){
					//如果手指从左向右滑动，启动引导页
					Intent navigationIntent = new Intent(MainActivity.this, NewhandNavigationActivity.class);
					navigationIntent.putExtra("fromLast", true);
					startActivity(navigationIntent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.hold);
					//由于刚刚启动新页面，取消fling操作
					result = true;
				}else{
					result = super.onFling(e1, e2, velocityX, velocityY);
				}
				
				return result;
			}
		});
		//每次打开侧栏时用于update
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			
			@Override
			public void onOpened() {
				if(menuRefreshListener != null)
					menuRefreshListener.refresh();
			}
		});
	}

	protected void getIntentData() {
		mShareHandler = new MainHandler(this);
		mShareHandler.getIntentData();
	}

	protected SubscriptionFragment getSubscriptionFragment() {
		return SubscriptionFragment.getInstance();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The handler gets first chance; only when it returns false does the fragment receive the
		// result.
		if (!mShareHandler.onActivityResult(requestCode, resultCode, data)) {
			mHomeFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Example: first press gives count 1, shows a hint and arms a 2000 ms reset; a second
		// press before the reset gives 2 and exits. After the reset, the next press counts as
		// first again.
		mCloseCount++;
		if (mCloseCount >= 2) {
			((GarteTorRoboApplication) getApplication()).exit();
			mCloseCount = 0;
			//关闭通知
			clearNotification();
		} else {
			Toast.makeText(this, com.belvoro.R.string.hint_app_exit,
					Toast.LENGTH_SHORT).show();
			// The old timer is cancelled so only the newest reset is pending.
			mTimer.cancel();
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				public void run() {
					mCloseCount = 0;
				}
			}, 2000);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void clearNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels the notification whose id is R.drawable.video_view_play.
		nm.cancel(R.drawable.video_view_play);
	}
	
	/**
	 * 侧栏显示时先交给手势识别，识别成功则不再分发事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only while the menu is open does the gesture detector see events, and a recognized
		// gesture stops normal dispatch.
		if(sm.isMenuShowing() && gestureDetector.onTouchEvent(ev)){
			//gesture 识别成功，则无须再分发event
			return true;
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}
	
	public void setMenuRefreshListener(MenuFragment.MenuRefreshListener menuRefreshListener) {
		this.menuRefreshListener = menuRefreshListener;
	}

}
