/*
 * Shows a ranking of top-rated image posts as a horizontal carousel with a page counter and
 * previous/next arrows. A background GetDataThread fetches up to RANKING_COUNT entries and posts
 * them to the handler. For a first load the handler appends them and reports success or failure to
 * the load-state child fragment; for a refresh it replaces the list. It then downloads cover
 * images not yet stored locally. The static dataList is shared by the pager adapters, the nested
 * image fragment and the bound image service, which is handed the same list reference when it
 * connects. Tapping a page opens the full image activity, whose result can move a liked entry up
 * the ranking.
 */
package com.gartetor.fragment.bestbeautiful;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.ui.BestBeautifulLibImageActivity;
import com.gartetor.ui.BestBeautifulLibImageService;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.elnoren.core.util.StringUtil;
import com.gartetor.util.TextUtils;
import com.gartetor.util.Utils;
import com.belvoro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BestLibsRankingFragment2 extends Fragment implements LoadStateFragment.OnReloadClickListener {

	/**
	 * Page size sent with the ranking request; with page 1 this asks for at most 15 entries.
	 */
	private final int RANKING_COUNT = 15;
	/**
	 * Static so the nested static fragment can read it. It is recreated empty in each
	 * onCreateView, and the image service receives this same reference.
	 */
	private static List<Map<String, BestLibsInfo>> dataList;
	private ViewPager mViewPager;
	/**
	 * The most recent fetch thread; an older one is flagged finished so its result is never
	 * posted.
	 */
	private GetDataThread getDataThread;

	private LoadSateCallback loadSateCallback;
	private BestBeautifulLibImageService.BestBeautifulImageBinder imageBinder;
	private ImageServiceConnection imageServiceConn;
	public static final int REQUEST_IMAGE = 0;
	private MyPagerAdapter pagerAdapter;
	private RelativeLayout pagerLayout;
	/**
	 * Current page index, kept in step by onPageSelected and scrollToLeft/Right; it is also the
	 * start index sent to the image activity.
	 */
	private int selectedNum = 0;
	/**
	 * Replaces the "{type}" placeholder in image URLs and is the local file prefix, so downloading
	 * and displaying resolve the same path.
	 */
	private static final String PRE_STRING = "mid";
	private TextView tvPage;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	private final int DATA_OK = 0;
	private ImageView ivPrevious, ivNext;
	private final int IMAGE_WIDTH_IN_DP = 240; // 增加新图（显示的图片）的宽度，单位dip
	public static int IMAGE_WIDTH_IN_PX; // 增加新图（显示的图片）的宽度，单位px
	public static int IMAGE_LEFT_MAX; // 等比缩放图片时，相对父view，左边最大的值，单位px
	public static int IMAGE_RIGHT_MIN; // 等比缩放图片时，相对父view，右边最小的值，单位px
	
	private static final String FROM = "ranking";
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A DATA_OK message carries the fetched list in obj, and arg1 selects the mode: 0 is a
			// first load and 1 is a refresh.
			switch (msg.what) {
			case DATA_OK:
				@SuppressWarnings("unchecked")
				List<Map<String, BestLibsInfo>> tempList = (List<Map<String, BestLibsInfo>>) msg.obj;
				// First load: a non-empty result is appended. An empty one shows a retry message,
				// with a no-network line added when checkNetwork fails.
				if (msg.arg1 == 0) {
					if (tempList != null && tempList.size() > 0) {
						loadSateCallback.loadSuccess(getChildFragmentManager());

						dataList.addAll(tempList);
						pagerAdapter.notifyDataSetChanged();
						// Clearing the temporary list is harmless because addAll already copied
						// its element references into dataList.
						tempList.clear();
					} else {
						if (NetUtil.checkNetwork(getActivity().getApplicationContext())) {
							loadSateCallback.loadFailed(getString(R.string.retry_load), 0);
						} else {
							loadSateCallback.loadFailed(getString(R.string.message_no_network) + "\n"
									+ getString(R.string.retry_load), 0);
						}
					}
					// Runs after a failed fetch too, so entries already in dataList still get the
					// counter and cover download. Only ivNext is shown because page 0 has no
					// previous page.
					if (dataList.size() > 0) {
						tvPage.setText("1" + "/" + dataList.size());
						tvPage.setVisibility(View.VISIBLE);
						ivNext.setVisibility(View.VISIBLE);
						
						downloadCover();
					}
				} else if (msg.arg1 == 1) {
					// A refresh clears and refills dataList in place rather than replacing it, so
					// the adapter and the service keep the same list. An empty refresh result
					// leaves the current list untouched.
					if (tempList != null && tempList.size() > 0) {
						dataList.clear();
						dataList.addAll(tempList);
						tempList.clear();
						pagerAdapter.notifyDataSetChanged();

						// Restores the page that was selected before the adapter rebuilt all its
						// pages.
						mViewPager.setCurrentItem(selectedNum);
					}
				}

				break;
			default:
				break;
			}
		};
	};

	public static BestLibsRankingFragment2 getInstance() {
		BestLibsRankingFragment2 fragment = new BestLibsRankingFragment2();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new list on each view creation; the service receives this reference once it connects
		// in onActivityCreated.
		dataList = new ArrayList<Map<String, BestLibsInfo>>();
		View view = inflater.inflate(R.layout.best_beautiful_libs_ranking2, null);
		pagerLayout = (RelativeLayout) view.findViewById(R.id.pagerLayout);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
		ivPrevious = (ImageView) view.findViewById(R.id.ivPrevious);
		ivNext = (ImageView) view.findViewById(R.id.ivNext);
		
		tvPage = (TextView) view.findViewById(R.id.tvProgress);
		
		pagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(pagerAdapter);
		
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPageMargin(DisplayUtil.dp2px(getActivity(), 15));
		
		// Touches on the surrounding layout are forwarded to the pager, so swipes in the area
		// beside the 240dp pages also scroll.
		pagerLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mViewPager.dispatchTouchEvent(event);
			}
		});
		
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				selectedNum = position;
				
				Log.d("bestlibs", "selectedNum ==== "+selectedNum);
				
				// The counter is 1-based: position 2 in a list of 15 shows "3/15".
				tvPage.setText((position+1)+"/"+dataList.size());
				
				ivPrevious.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
				ivNext.setVisibility(position == dataList.size()-1 ? View.INVISIBLE : View.VISIBLE);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Redraws the parent while scrolling, so neighbouring pages drawn beside the pager
				// stay current.
				if (pagerLayout != null){
					pagerLayout.invalidate();
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The load-state child fragment must be attached before asynGetData, because the handler
		// reports results through loadSateCallback.
		Fragment fragment = LoadStateFragment.getInstanceAndCommit(this, getChildFragmentManager(),
				R.id.loadStateContainer);
		loadSateCallback = (LoadSateCallback) fragment;

		asynGetData(false);
		
		IMAGE_WIDTH_IN_PX = DisplayUtil.dp2px(getActivity(), IMAGE_WIDTH_IN_DP);
		// Centres the image horizontally. Example: a 1080 px wide screen with 240dp = 720 px gives
		// a left maximum of (1080 - 720) / 2 = 180 and a right minimum of 900.
		IMAGE_LEFT_MAX = (DisplayUtil.getScreenWidthInPx(getActivity()) - IMAGE_WIDTH_IN_PX)/2;
		IMAGE_RIGHT_MIN = IMAGE_LEFT_MAX + IMAGE_WIDTH_IN_PX;
		
		imageServiceConn = new ImageServiceConnection();
		// Paired with unbindService in onDestroy.
		getActivity().bindService(new Intent(getActivity(), BestBeautifulLibImageService.class), imageServiceConn,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * 异步加载数据
	 */
	private void asynGetData(boolean reFresh) {
		// Flags the previous thread so that, if its fetch is still running, its message is not
		// posted.
		if (getDataThread != null) {
			getDataThread.setFinished(true);
		}
		getDataThread = new GetDataThread(reFresh);
		getDataThread.start();
	}

	/**
	 * For each entry with an image URL, resolves the local path and skips it if the path is blank
	 * or the file already exists. Otherwise it loads the image, saves it as a PNG and notifies the
	 * adapter, so pages re-read it from disk in initView.
	 */
	private void downloadCover(){
		if (dataList.size() > 0) {
			for(int i = 0; i < dataList.size(); i ++){
				String imageUrl = dataList.get(i).get("bestLibsInfo").getImageUrl();
				if (!StringUtil.isEmpty(imageUrl)) {
					imageUrl = imageUrl.replace("{type}", PRE_STRING);
				    final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5WithPrefix(imageUrl, PRE_STRING);
				    if (TextUtils.isBlank(path)) {
						continue;
					}
					// 已下载，则跳过
					if (new File(path).exists()) {
						continue;
					}
					mImageLoader.loadImage(imageUrl, new SimpleOnLoadingListener() {
                        @Override
                        public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        	if (loadedImage != null) {
								// 保存到本地
								Utils.savePNG(loadedImage, path);
								pagerAdapter.notifyDataSetChanged();
							}
                        }
                    });
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Reads the "position" and "addToGood" extras. A liked entry moves in front of the first
		// earlier entry with fewer likes. Example: likes [9, 7, 4, 6] with position 3 liked: 9 and
		// 7 are not below 6, 4 is, so newPosition is 2 and the list becomes [9, 7, 6, 4]. Position
		// 0 never moves.
		if (data != null) {
			Log.i("bestlibs", "onActivityResult() >>>>>>>>>>>  ");
			int position = data.getIntExtra("position", selectedNum);
			boolean addToGood = data.getBooleanExtra("addToGood", false);
			int newPosition = -1;
			
			Log.d("bestlibs", "selectedNum : " + selectedNum + " position : " + position);
			
			if (addToGood) {
				if (position > 0) {
					int addGood = dataList.get(position).get("bestLibsInfo").getGoodSize();
					int goodSize = 0, i;
					for(i = 0; i < position; i ++){
						goodSize = dataList.get(i).get("bestLibsInfo").getGoodSize();
						
						if(goodSize < addGood){
							newPosition = i;
							break;
						}
					}
					if(newPosition > -1){
						Map<String, BestLibsInfo> tmp = dataList.remove(position);
						dataList.add(newPosition, tmp);
					}
				}
				// Notifies even when nothing moved, so the updated like count is redrawn.
				pagerAdapter.notifyDataSetChanged();
			}
			
			// Shows the entry at its new place if it moved, otherwise the returned position.
			if (newPosition > -1) {
				mViewPager.setCurrentItem(newPosition);
			} else {
				mViewPager.setCurrentItem(position);
			}
		}
	}
	
	/**
	 * ViewPager向左滑动
	 */
	public void scrollToLeft(){
		if(selectedNum > 0){
			// selectedNum is decremented before the call; onPageSelected then stores the same
			// value again.
			mViewPager.setCurrentItem(--selectedNum, true);
		}
		
	}
	
	/**
	 * ViewPager向右滑动
	 */
	public void scrollToRight(){
		if(dataList.size() > 0){
			if(selectedNum < dataList.size() - 1){
				mViewPager.setCurrentItem(++selectedNum, true);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the shared list also empties the list held by the service, since both use the
		// same reference.
		getActivity().unbindService(imageServiceConn);
		dataList.clear();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the fetch thread here means a fetch that ends after the view is gone posts
		// nothing.
		cancelLoad();
	}

	private void cancelLoad() {
		if (getDataThread != null) {
			getDataThread.setFinished(true);
			getDataThread = null;
		}
	}

	@Override
	public void onReloadClick() {
		// Shows the loading state, then restarts the fetch as a first load.
		loadSateCallback.loading(null, 0);
		cancelLoad();
		asynGetData(false);
	}

	/**
	 * The position argument is not used; this runs a refresh fetch that replaces the list.
	 */
	public void reFreshRanking(int position) {
		if (dataList != null) {
			asynGetData(true);
		}
	}
	
	/**
	 * Redraws the pages from the current list without fetching, then restores the selection and
	 * the counter.
	 */
	public void reFreshRanking() {
		if (pagerAdapter != null) {
			
			pagerAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(selectedNum);
			
			tvPage.setText((selectedNum+1)+"/"+dataList.size());
		}
	}

	/**
	 * @类介绍:线程
	 */
	class GetDataThread extends Thread {
		private boolean finished = false;
		private boolean reFresh = false;

		public GetDataThread(boolean reFresh) {
			this.reFresh = reFresh;
		}

		@Override
		public void run() {
			List<Map<String, BestLibsInfo>> tempList = new ArrayList<Map<String, BestLibsInfo>>();
			// JsonParser fills tempList from page 1 of the ranking URL. The message is posted only
			// if the thread was not flagged finished, with the refresh flag in both arg1 and arg2.
			JsonParser.getBestLibsRankInfo(String.format(WebInterfaces.BESTLIBS_RANK_URL, 1, RANKING_COUNT), tempList);

			if (!finished) {
				handler.obtainMessage(DATA_OK, reFresh ? 1 : 0, reFresh ? 1 : 0, tempList).sendToTarget();
			}
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}

	/** 美图馆服务的ServiceConnection类 */
	class ImageServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Gives the service the fragment's list under the "ranking" source, the same FROM
			// value the image activity receives in its intent.
			imageBinder = (BestBeautifulLibImageService.BestBeautifulImageBinder) service;
			imageBinder.setDataList(FROM, dataList);// 传递数据list
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}
	
	/**
	 * Builds each page from list_item_image2. The view fields belong to the page most recently
	 * built and are only meaningful during instantiateItem.
	 */
	class MyPagerAdapter extends PagerAdapter {
		
		ImageView imageView;
		
		TextView tvGood, tvUserName, tvSchoolName;
		
		TextView tvCenter;
		
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which is how
			// reordered entries and newly saved covers appear.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			final View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_image2, null);
			imageView = (ImageView) view.findViewById(R.id.img_list_item);
			tvGood = (TextView) view.findViewById(R.id.tvGood);
			tvUserName = (TextView) view.findViewById(R.id.tvUserName);
			tvSchoolName = (TextView) view.findViewById(R.id.tvSchoolName);
			tvCenter = (TextView) view.findViewById(R.id.tvCenter);
			
			initView(position);
			
			container.addView(view, 0);
			
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BestBeautifulLibImageActivity.class);
					// Sends selectedNum, the currently selected page, as the start index for the
					// image activity.
					intent.putExtra("position", selectedNum);
					intent.putExtra("from", FROM);
					
					startActivityForResult(intent, REQUEST_IMAGE);

					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			
			return view;
		}
		
		/**
		 * Text-only entries show their content in the centre. Image entries read only the local
		 * file, synchronously, with a 240 x 360dp target size. Until downloadCover saves the file,
		 * the page shows no image.
		 */
		private void initView(int mPosition){
			if (dataList.size() > 0) {
				BestLibsInfo bestLibsInfo = dataList.get(mPosition).get("bestLibsInfo");
				if(StringUtil.isEmpty(bestLibsInfo.getImageUrl())) {
					if (!StringUtil.isEmpty(bestLibsInfo.getContent())) {
						tvCenter.setText(bestLibsInfo.getContent());
						tvCenter.setVisibility(View.VISIBLE);
					}
				} else {
						
						String path = ResourcePathGenerator.getLocalImagePathByUrlMd5WithPrefix(
								bestLibsInfo.getImageUrl().replace("{type}", PRE_STRING), PRE_STRING);
						
						Bitmap bm = mImageLoader.loadLocalImageSync(path, new ImageSize(DisplayUtil.dp2px(getActivity(), IMAGE_WIDTH_IN_DP),
								DisplayUtil.dp2px(getActivity(), 360)));
						
						if (bm != null) {
							imageView.setScaleType(ScaleType.CENTER_CROP);
							imageView.setImageBitmap(bm);
						}
						
				}
				int goodSize = bestLibsInfo.getGoodSize();
				String goodStr = goodSize + "";
				tvGood.setText(goodStr);
				
				if (!StringUtil.isEmpty(bestLibsInfo.getUserName())) {
					tvUserName.setText(bestLibsInfo.getUserName());
				}
				if (!StringUtil.isEmpty(bestLibsInfo.getSchoolName())) {
					tvSchoolName.setText(bestLibsInfo.getSchoolName());
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	/**
	 * Fragment-based pager in which each page is a BestLibsRankingImgFragment given its index in
	 * its arguments.
	 */
	class MyPagerAdapter2 extends FragmentStatePagerAdapter {

		public MyPagerAdapter2(FragmentManager fm) {
			super(fm);
			
		}

		@Override
		public Fragment getItem(int position) {
			BestLibsRankingImgFragment imgfragment = new BestLibsRankingImgFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			imgfragment.setArguments(args);
			return imgfragment;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

	}
	
	/**
	 * Binds one ranking entry as a standalone fragment. It reads the static dataList at the index
	 * from its arguments, and its click passes that index rather than selectedNum.
	 */
	public static class BestLibsRankingImgFragment extends Fragment {

		ImageView imageView;
		
		TextView tvGood, tvUserName, tvSchoolName;
		
		int mPosition;
		
		TextView tvCenter;
		
		private View rootView;
		private SSImageLoader mImageLoader = SSImageLoader.getInstance();
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mPosition = getArguments().getInt("position");
			
			rootView = inflater.inflate(R.layout.list_item_image2, null);
			
			imageView = (ImageView) rootView.findViewById(R.id.img_list_item);
			tvGood = (TextView) rootView.findViewById(R.id.tvGood);
			tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
			tvSchoolName = (TextView) rootView.findViewById(R.id.tvSchoolName);
			tvCenter = (TextView) rootView.findViewById(R.id.tvCenter);
			
			rootView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BestBeautifulLibImageActivity.class);
					intent.putExtra("position", mPosition);
					intent.putExtra("from", FROM);
					
					startActivityForResult(intent, REQUEST_IMAGE);

					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			
			return rootView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// With an empty list there is no entry to bind, so the views stay as inflated.
			if (dataList.size() <= 0) {
				Log.d("bestlibs", "dataList.size() =========== 0");
				return;
			}
			BestLibsInfo bestLibsInfo = dataList.get(mPosition).get("bestLibsInfo");
			
			if(StringUtil.isEmpty(bestLibsInfo.getImageUrl())) {
				if (!StringUtil.isEmpty(bestLibsInfo.getContent())) {
					tvCenter.setText(bestLibsInfo.getContent());
					tvCenter.setVisibility(View.VISIBLE);
				}
			} else {
				
				String path = ResourcePathGenerator.getLocalImagePathByUrlMd5WithPrefix(
						bestLibsInfo.getImageUrl().replace("{type}", PRE_STRING), PRE_STRING);
				
				// Loads the local file with no target size, unlike initView.
				Bitmap bm = mImageLoader.loadLocalImageSync(path);
				
				if (bm != null) {
					imageView.setScaleType(ScaleType.CENTER_CROP);
					
					imageView.setImageBitmap(bm);
				}
			}
			int goodSize = bestLibsInfo.getGoodSize();
			String goodStr = goodSize + "";
			tvGood.setText(goodStr);
			
			if (!StringUtil.isEmpty(bestLibsInfo.getUserName())) {
				tvUserName.setText(bestLibsInfo.getUserName());
			}
			if (!StringUtil.isEmpty(bestLibsInfo.getSchoolName())) {
				tvSchoolName.setText(bestLibsInfo.getSchoolName());
			}
		}
	}

}
