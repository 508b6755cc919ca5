/*
 * Shows an auto-rotating pager of image items that an asynchronous loader supplies.
 * onActivityCreated sets up the pager and a load-state child fragment, then the subclass's
 * loadImages starts a task that reports back through the AsyncTaskListener methods. onPreExecute
 * empties the pager, onUpdateProgress adds each item on the UI thread and caches its cover on
 * disk, and onPostExecute reports the result and starts rotation. A background thread posts
 * message 1 every six seconds, and the handler moves to the next page, wrapping to the first.
 * notCanceled is shared by that thread and the handler, and onDestroyView clears it to stop both.
 */
package com.gartetor.fragment.abstractFragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.video.document.PageInfo;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.L;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.util.onDataReadyCallBack;
import com.gartetor.widget.MyPagerIndicators;
import com.belvoro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractImageScrollFragment<T> extends Fragment implements AsyncTaskListener,
		ViewPager.OnPageChangeListener, View.OnTouchListener,
		LoadStateFragment.OnReloadClickListener {
	public static final String TAG = AbstractImageScrollFragment.class.getSimpleName();

	/**
	 * Number of indicator pages added during the current load; it is reset in onPreExecute so each
	 * indicator index matches its adapter position.
	 */
	private int count = 0;
	
	// view pager
	private MyViewPagerAdapter myViewPagerAdapter;
	private ViewPager viewPager;
	private TextView tvPictureNewsTitle;// 当前图片新闻标题

	private MyPagerIndicators pagerIndicators;// 底部图标指示器

	/**
	 * Read by the UI-thread handler and by the auto-scroll thread; once onDestroyView sets it
	 * false, the thread leaves its loop and queued advance messages are ignored.
	 */
	protected boolean notCanceled = true;

	private SSImageLoader mImageLoader = SSImageLoader.getInstance();

	private ForbiddenScrollCallBack callBack;
	private onDataReadyCallBack dataReadyCallBack;

	private LoadSateCallback loadSateCallback;

	private boolean isMoved;

	/**
	 * Message 1 moves one page forward; with 3 items at index 2, i becomes 3, which equals the
	 * count, so it wraps to 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops messages queued before the view was destroyed, so viewPager is not touched
			// after teardown.
			if(!notCanceled) {
				return;
			}
			switch (msg.what) {
			case 1:
				int i = viewPager.getCurrentItem() + 1;
				if (i == myViewPagerAdapter.getCount())
					i = 0;
				viewPager.setCurrentItem(i, true);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutRes(), container, false);
		viewPager = (ViewPager) view.findViewById(R.id.vpImages);
		tvPictureNewsTitle = (TextView) view.findViewById(R.id.tvPictureNewsTitle);
		pagerIndicators = (MyPagerIndicators) view.findViewById(R.id.pagerIndicators);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// The load-state fragment is created before loadImages so that onPostExecute has a
		// callback to report to.
		loadSateCallback = (LoadSateCallback) LoadStateFragment.getInstanceAndCommit(this, getChildFragmentManager(), R.id.loadStateContainer);
		loadImages();
	}

	/**
	 * 加载图片
	 */
	protected abstract void loadImages();

	/**
	 * 初始化view
	 */
	private void initView() {
		// view pager
		myViewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(myViewPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// The indicator's selection callbacks do nothing, and its total page count is the fixed
		// value 4, whatever the number of items.
		pagerIndicators.setPagerIndicatorsListener(new MyPagerIndicators.MyPagerIndicatorsListener() {

			@Override
			public void onIndicatorSelected(int page) {

			}

			@Override
			public int getTotalPage() {
				return 4;
			}

			@Override
			public void onIndicatorSelectEnd(int page) {

			}
		});
		viewPager.setOnTouchListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPreExecute() {
		// Clearing the adapter, the indicators and count lets a reload from onReloadClick start
		// from an empty pager.
		myViewPagerAdapter.clear();
		pagerIndicators.clear();
		count = 0;
	}

	@Override
	public void onPostExecute(Object obj) {
		boolean curLoadSuccess = true;
		PageInfo pageInfo = (PageInfo)obj;
		// A null result or one with fewer than 1 total page is a failure; a result that has pages
		// but a count of 0 is treated as empty and shows a retry message instead.
		if (pageInfo == null || pageInfo.getTotalPage() < 1) {
			curLoadSuccess = false;
		}

		if (curLoadSuccess) {
			
			L.i(TAG, "onPostExecute success");
			
			if (pageInfo.getCount() == 0) {
				ToastManager.showTextToast(getActivity(), R.string.message_no_data);
				loadSateCallback.loadFailed("获取数据为空，点击重试", 0);
			} else {
				loadSateCallback.loadSuccess(getChildFragmentManager());
				
				if (dataReadyCallBack != null) {
					dataReadyCallBack.onDataReady();
				}
				
				// Shows the first item's title and marks indicator 0 so the header matches the
				// page the pager starts on.
				if (myViewPagerAdapter.getCount() > 0) {
					T currentObj = myViewPagerAdapter.getItemInfo(0);
					tvPictureNewsTitle.setText(getNewsTitle(currentObj));
					pagerIndicators.setSelectedIndicator(0);
				}
				loadSateCallback.loadSuccess(getChildFragmentManager());
				// Rotation starts only after a load that returned items.
				startAutoScrollThread();
			}
		} else {
			loadSateCallback.loadFailed(null, 0);
		}
	}

	/**
	 * Each pass sleeps 6000 ms, then checks notCanceled again so no message is posted after
	 * onDestroyView; an interrupt is only printed, and the loop continues.
	 */
	private void startAutoScrollThread() {
		// 开启线程，独立显示图片
		new Thread() {
			@Override
			public void run() {
				while (notCanceled) {
					try {
						sleep(1000 * 6);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(!notCanceled) {
						return;
					}
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	
	@Override
	public void onDestroyView() {
		// Stops the rotation thread and the handler, and drops the activity callbacks so touch and
		// data-ready events are no longer forwarded.
		notCanceled = false;
		callBack = null;
		dataReadyCallBack = null;
		super.onDestroyView();
	}

	/**
	 * The task can call this off the UI thread, so adapter and indicator changes are posted to the
	 * UI thread. A cover is downloaded only when its URL maps to a non-blank local path that does
	 * not exist yet; a loaded bitmap is saved there as PNG and the adapter is refreshed.
	 */
	@Override
	public void onUpdateProgress(Object obj) {
		final T infor = (T) obj;
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				myViewPagerAdapter.add(infor);
				pagerIndicators.addPage(count);
				count++;
				final String url = getCoverUrl4Download(infor);
				final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(url);
				if (TextUtils.isBlank(path) || new File(path).exists()) {
					return;
				}
				mImageLoader.loadImage(url, new SimpleOnLoadingListener() {
					
					@Override
					public void onComplete(String imageUri, View view, Bitmap loadedImage) {
						if(loadedImage != null) {
							Utils.savePNG(loadedImage, path);
							myViewPagerAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

	/*
	 * view pager
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPageSelected(int position) {
		// The position comes from the pager, so it always falls within the adapter's list.
		T currentObj = myViewPagerAdapter.getItemInfo(position);
		tvPictureNewsTitle.setText(getNewsTitle(currentObj));
		pagerIndicators.setSelectedIndicator(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * 获取图片地址，用于下载图片
	 */
	protected abstract String getCoverUrl4Download(T toDown);

	/**
	 * 获取新闻标题
	 */
	protected abstract String getNewsTitle(T t);

	public abstract Fragment getItemFragment(T t, int position);

	/**
	 * Implemented by the host activity; it receives true while a finger is down on the pager and
	 * false on release or cancel.
	 */
	public interface ForbiddenScrollCallBack {
		void changeForbiddenScrollState(boolean isScroll);
	}
	
	protected abstract int getLayoutRes();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each callback is kept only if the activity implements it; otherwise it stays null, and
		// every use checks for null.
		if(activity instanceof ForbiddenScrollCallBack) {
			callBack = (ForbiddenScrollCallBack) activity;
		}
		
		if (activity instanceof onDataReadyCallBack) {
			dataReadyCallBack = (onDataReadyCallBack) activity;
		}
	}
	
	private float lastX = 0;
	private float lastY = 0;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		float minMoved = 50;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			L.i(TAG, "ACTION_DOWN x:" + x + ", y:" + y);
			if(callBack != null) {
				callBack.changeForbiddenScrollState(true);
			}
			lastX = x;
			lastY = y;
			isMoved = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if(callBack != null) {
				callBack.changeForbiddenScrollState(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(callBack != null) {
				callBack.changeForbiddenScrollState(false);
			}
			L.i(TAG, "ACTION_MOVE x:" + x + ", y:" + y);
			break;
		case MotionEvent.ACTION_MOVE:
			float movedX = Math.abs(x - lastX);
			float movedY = Math.abs(y - lastY);
			L.i(TAG, "ACTION_MOVE movedX:" + movedX + ", movedY:" + movedY);
			if(movedX > minMoved || movedY > minMoved) {
				isMoved = true;
			}
			break;
		}
		return false;
	}
	
	
	@Override
	public void onReloadClick() {
		// then retry
		loadSateCallback.loading(null, 0);
		loadImages();
	}
	
	/**
	 * Holds the loaded items: getItem asks the subclass for each page's fragment, getItemInfo
	 * feeds titles, and add and clear notify the pager right away.
	 */
	private class MyViewPagerAdapter extends FragmentStatePagerAdapter {

		private List<T> videoInfos = new ArrayList<T>();

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return videoInfos.size();
		}

		public void add(T pictureNewsInfo) {
			videoInfos.add(pictureNewsInfo);
			notifyDataSetChanged();
		}

		public void clear() {
			videoInfos.clear();
			notifyDataSetChanged();
		}

		public T getItemInfo(int position) {
			return videoInfos.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			return getItemFragment(videoInfos.get(position), position);
		}
		
	}

}
