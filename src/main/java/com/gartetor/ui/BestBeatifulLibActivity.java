/*
 * Hosts a four-page pager fragment and reshapes the shared title bar for whichever page is shown.
 * onCreate reuses or adds BestBeautifulLibsFragment by tag, sets up the title bar for page 0, then
 * binds LoginService. Once it connects, the binder is handed to the fragment so the publish and
 * mine tabs can require login. The fragment reports page changes back to changeItem, and the
 * activity forwards submit, back and activity results into it. Child pages reach one another
 * through a notify callback that refreshes the mine list, jumps to the publish page or marks the
 * ranking page for refresh.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.document.WebViewerParams;
import com.gartetor.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment;
import com.gartetor.fragment.bestbeautiful.BestBeautifulLibsNewFragment;
import com.gartetor.fragment.bestbeautiful.BestBeautifulLibsNotifyCallback;
import com.gartetor.fragment.bestbeautiful.BestBeautifulLibsPublishFragment;
import com.gartetor.fragment.bestbeautiful.BestLibsRankingFragment2;
import com.gartetor.fragment.bestbeautiful.MyBestLibsFragment;
import com.gartetor.fragment.opencourse.OpenCourseRecommendFragment;
import com.gartetor.school.LoginService;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

public class BestBeatifulLibActivity extends DefaultFragmentActivity implements
		OpenCourseChangeItemCallback, View.OnClickListener,
		BestBeautifulLibsPublishFragment.OnShowToast {

	/**
	 * Opens award information and is shown only on page 3.
	 */
	private ImageView ivWinning;
	/**
	 * 标题
	 */
	private TextView tvTitle = null;
	/**
	 * 标题栏
	 */
	private View titleBar = null;
	/**
	 * 发布图书馆内容页面'返回'
	 */
	private Button btnCancel = null;
	/**
	 * 发布图书馆内容页面'提交'
	 */
	private Button btnSubmit = null;
	/**
	 * 返回按钮
	 */
	private Button btnHome = null;
	/**
	 * '关于'按钮
	 */
	private ImageView ivAbout = null;
	private String Tag = getClass().getName().toString();
	/**
	 * 当前页面
	 */
	private int currentPage = 0;
	/**
	 * 正中间Fragment
	 */
	private BestBeautifulLibsFragment fragment = null;
	private BestBeautifulLibsPublishFragment.OnBackFragmentListener onBackFragmentListener = null;
	private FragmentTransaction ft = null;
	/**
	 * Null until the service connection delivers it.
	 */
	private LoginService.LoginServiceBinder loginServiceBinder;
	/**
	 * Kept so onDestroy can unbind the same connection object that onCreate bound.
	 */
	private LoginServiceConnection loginServiceConn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_most_beautiful_library);
		findViews();
		FragmentManager fm = getSupportFragmentManager();
		// The tag lookup finds a fragment the system restored, and a new one is added only when
		// none is found, so the container holds one copy.
		fragment = (BestBeautifulLibsFragment) fm
				.findFragmentByTag("BestBeatifulLibActivity");
		if (fragment == null) {
			fragment = new BestBeautifulLibsFragment();
			ft = fm.beginTransaction();
			ft.add(R.id.fragmentContainer, fragment, "BestBeatifulLibActivity")
					.commit();
		}
		// Sets up the title bar for page 0 before any page-selected callback arrives.
		changeItem(0);
		loginServiceConn = new LoginServiceConnection();
		// With flags 0 this bind does not create the service, so the binder arrives only once
		// LoginService is running; until then canCheck lets every tab through.
		bindService(new Intent(this, LoginService.class), loginServiceConn, 0);
	}

	private void findViews() {
		titleBar = findViewById(R.id.titleBar);
		btnCancel = (Button) findViewById(R.id.btnCancal);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnHome = (Button) findViewById(R.id.btnHome);
		ivAbout = (ImageView) findViewById(R.id.ivAbout);
		ivWinning = (ImageView) findViewById(R.id.ivWinning);// 获奖信息

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		btnHome.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		ivAbout.setOnClickListener(this);
		ivWinning.setOnClickListener(this);
	}

	@Override
	public void changeItem(int curItem) {
		hideAll();
		currentPage = curItem;
		Log.i("wsg", "currentPage >>>>>>>>>> :" + currentPage);
		switch (curItem) {
		case 0:
		case 1:
			showView(titleBar);
			showView(btnHome);
			showView(tvTitle);
			showView(ivAbout);
			tvTitle.setText(R.string.title_best_beautful);
			break;
		case 2: // 用于显示提交按钮
			showView(btnSubmit);
			showView(btnHome);
			showView(tvTitle);
			tvTitle.setText(R.string.title_best_beautful);
			break;
		case 3:
			showView(titleBar);
			showView(btnHome);
			showView(tvTitle);
			showView(ivWinning);// 获奖信息
			tvTitle.setText(R.string.title_best_beautful);
			break;
		default:
			break;
		}

	}

	/**
	 * titleBar is not touched here, so it keeps whatever visibility an earlier page gave it.
	 */
	private void hideAll() {
		hideView(btnCancel);
		hideView(btnSubmit);
		hideView(btnHome);
		hideView(ivAbout);
		hideView(ivAbout);
		hideView(tvTitle);
		hideView(ivWinning);// 获奖信息
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnHome) {
			finish();
		} else if (id == R.id.btnSubmit) {
			// Submit and back go to the page-2 publish fragment held by the pager fragment.
			fragment.onSubmit();
		} else if (id == R.id.btnCacel) {
			fragment.onBack();
		} else if (id == R.id.btnHome) {// 返回键
			finish();
		} else if (id == R.id.ivWinning) {// 获奖信息
			// The award page opens in WebAppViewerActivity with useClientTool set to 1, and no
			// result is awaited.
			Intent intent = new Intent(this, WebAppViewerActivity.class);
			WebViewerParams webViewerParams = new WebViewerParams();
			webViewerParams.setUrl("http://activity.example/publish.html");
			webViewerParams.setTitle("获奖信息");
			webViewerParams.setUseClientTool(1);
			intent.putExtra("webViewerParams", webViewerParams);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
		} else if (id == R.id.ivAbout) {
			Intent intent = new Intent(this, WebAppViewerActivity.class);
			WebViewerParams webViewerParams = new WebViewerParams();
			webViewerParams.setUrl("http://activity.example/rule.html");
			webViewerParams.setTitle("活动详情");
			webViewerParams.setUseClientTool(1);
			intent.putExtra("webViewerParams", webViewerParams);
			// Started for a result under request code 2457 so onActivityResult can read the
			// viewer's isAction flag.
			this.startActivityForResult(intent, 2457);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For 2457, an isAction extra of true moves the pager to page 2, the publish page. Every
		// other request code goes to the fragment, which passes it to the page now shown.
		if (requestCode == 2457) {
			if (data != null) {
				boolean isAction = data.getBooleanExtra("isAction", false);
				if (isAction) {
					fragment.setCurrent(2);
				}
			}
		} else {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Visibility is written only when it differs from the target; showView follows the same rule.
	 */
	private void hideView(View view) {
		if (view.getVisibility() != View.GONE) {
			view.setVisibility(View.GONE);
		}
	}

	private void showView(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds before super.onDestroy, matching the bind made in onCreate.
		unbindService(loginServiceConn);
		super.onDestroy();
	}

	@Override
	public void onshowToast(int stringId) {
		// Lets the publish page show a toast from a string resource id using the activity as
		// context.
		ToastManager.showTextToast(this, stringId);
	}

	/**
	 * Pager fragment with four pages (new, ranking, publish, mine) picked through a radio group.
	 * Its adapter builds the pages, and a notify callback lets the pages trigger refreshes or page
	 * jumps.
	 */
	@SuppressLint("ValidFragment")
	public static class BestBeautifulLibsFragment extends
			AbstractViewPagerAndRadioGroupFragment {
		/** 分割线。 */
		private View bottomBar = null;

		private BestBeautifulLibsNewFragment newFragment = null;
		private BestBeautifulLibsPublishFragment mBeautifulLibsPublishFragment = null;
		private BestLibsRankingFragment2 rankingFragment = null;
		private MyBestLibsFragment myBestLibsFragment = null;

		/** 页面切换时通知Activity的回调接口。 */
		private OpenCourseChangeItemCallback callback;
		/**
		 * Set by the activity once LoginService connects; while it is null, canCheck allows the
		 * login-gated tabs.
		 */
		private LoginService.LoginServiceBinder loginServiceBinder;

		/**
		 * Set when a child asks for a ranking refresh. It is consumed the next time page 1 is
		 * selected, so the ranking reloads once more then.
		 */
		private boolean reFreshRanking = false;// 切到排行页时是否需要刷新

		public void onBack() {
			mBeautifulLibsPublishFragment.onback();

		}

		public void onSubmit() {
			mBeautifulLibsPublishFragment.onSubmit();

		}

		@Override
		public AbstractPagerAdapter newPagerAdapter(Fragment fragment) {
			return new MyPagerAdapter(fragment.getChildFragmentManager());
		}

		/**
		 * Moves the pager with smooth scrolling, for example to page 2 when the mine page has
		 * nothing to show.
		 */
		public void setCurrent(int page) {
			vpContent.setCurrentItem(page, true);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.fragment_best_beautiful;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			vpContent.setForbidenScroll(true);
			vpContent.setExpenseOnTouch(true);
			// Keeps one page on each side of the current one alive.
			vpContent.setOffscreenPageLimit(1);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container,
					savedInstanceState);
			return view;
		}

		@Override
		public void onPageSelected(int item) {
			super.onPageSelected(item);
			// The activity is told first so its title bar matches the new page. Then, if a refresh
			// was flagged while away, the ranking reloads and the flag clears. For example,
			// reFreshRanking(position) sets the flag, and the next selection of page 1 calls
			// rankingFragment.reFreshRanking() once.
			if (callback != null) {
				callback.changeItem(item);// 回调到Activity重新设置相关的显示内容控件的显示隐藏
			}
			if (item == 1 && reFreshRanking) {
				rankingFragment.reFreshRanking();
				reFreshRanking = false;
			}
			changeCurViewPagerIsScrollable(item);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			changeCurViewPagerIsScrollable(position);
		}

		/**
		 * position is not used; both flags are reapplied as true after every selection and scroll
		 * event.
		 */
		private void changeCurViewPagerIsScrollable(int position) {
			vpContent.setForbidenScroll(true);
			vpContent.setExpenseOnTouch(true);
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Only an activity implementing the callback receives page changes; otherwise callback
			// stays null and onPageSelected skips it.
			if (activity instanceof OpenCourseChangeItemCallback) {
				callback = (OpenCourseChangeItemCallback) activity;
			}
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			super.onCheckedChanged(group, checkedId);

		}

		@Override
		protected boolean canCheck(int checkedId) {// 控制某个button是否可点击显示以及控制。通过loginServiceBinder.checkNeedLogin(getActivity())方法验证
			// The publish and mine tabs can be checked only when the binder reports that no login
			// is needed for the activity. Other tabs, or any tab while no binder is set, are
			// allowed.
			if (checkedId == R.id.rbtnPublish || checkedId == R.id.rbtnMine) {
				if (loginServiceBinder != null) {
					return !loginServiceBinder.checkNeedLogin(getActivity());
				}
			}
			return true;
		}

		class MyPagerAdapter extends AbstractPagerAdapter {

			public MyPagerAdapter(FragmentManager fm) {
				super(fm);
			}

			/**
			 * Overrides without calling super, so the base adapter's teardown is skipped for pages
			 * leaving the offscreen window.
			 */
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
			}

			@Override
			public Fragment getItem(int position) {
				// Pages 0, 2 and 3 get a new instance on each call, and the field is repointed to
				// it. Page 1 reuses the ranking fragment once it exists. The publish and mine
				// pages receive a notify callback. An index outside 0 to 3 yields a recommend
				// fragment.
				if (position == 0) {
					newFragment = BestBeautifulLibsNewFragment.newInstance();

					return newFragment;
				}
				if (position == 1) {
					if (rankingFragment == null) {
						rankingFragment = BestLibsRankingFragment2.getInstance();
						return rankingFragment;
					}
					return rankingFragment;
				}

				if (position == 2) {
					mBeautifulLibsPublishFragment = BestBeautifulLibsPublishFragment
							.newInstance();
					mBeautifulLibsPublishFragment
							.setmNotifyCallback(new OnBestBeautifulLibsNotifyCallback());
					return mBeautifulLibsPublishFragment;
				}

				if (position == 3) {
					myBestLibsFragment = MyBestLibsFragment.getInstance();
					myBestLibsFragment
							.setmNotifyCallback(new OnBestBeautifulLibsNotifyCallback());
					return myBestLibsFragment;
				}
				return OpenCourseRecommendFragment.newInstance();
			}

			class OnBestBeautifulLibsNotifyCallback implements
					BestBeautifulLibsNotifyCallback {

				@Override
				public void publishSuccess2RefreshMyBestLibs() {
					// After a publish, the mine page reloads with aysnGetdata(true) if it has been
					// created.
					if (myBestLibsFragment != null) {
						myBestLibsFragment.aysnGetdata(true);
					}
				}

				@Override
				public void noInfoSwitchToPublish() {
					setCurrent(2);
				}

				@Override
				public void reFreshRanking(int position) {
					// Refreshes the ranking now for the given position and also flags a plain
					// refresh for the next selection of page 1.
					reFreshRanking = true;
					rankingFragment.reFreshRanking(position);
				}

			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Results are routed by the current pager page and dropped if that page's fragment has
			// not been created yet.
			int nowPage = vpContent.getCurrentItem();
			if (nowPage == 0 && newFragment != null) {
				newFragment.onActivityResult(requestCode, resultCode, data);
			} else if (nowPage == 1 && rankingFragment != null) {
				rankingFragment.onActivityResult(requestCode, resultCode, data);
			} else if (nowPage == 2 && mBeautifulLibsPublishFragment != null) {
				mBeautifulLibsPublishFragment.onActivityResult(requestCode,
						resultCode, data);
			} else if (nowPage == 3 && myBestLibsFragment != null) {
				myBestLibsFragment.onActivityResult(requestCode, resultCode,
						data);
			}
		}

		@Override
		public int checkedRadioButtonColor() {
			return 0;
		}

		@Override
		public int uncheckedRadioButtonColor() {
			return 0;
		}

		public void setLoginServiceBinder(
				LoginService.LoginServiceBinder loginServiceBinder) {
			this.loginServiceBinder = loginServiceBinder;
		}

	}

	class LoginServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Storing the binder and handing it to the fragment enables the tab login check in
			// canCheck.
			loginServiceBinder = ((LoginService.LoginServiceBinder) service);
			fragment.setLoginServiceBinder(loginServiceBinder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
