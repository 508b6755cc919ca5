/*
 * A full-screen pager over one list of works held by BestBeautifulLibImageService. The list is
 * chosen by the "from" extra, and the pager opens at the "position" extra. Until
 * onServiceConnected runs, dataList is null and the pager is empty; after that the list is read
 * again whenever the service reports a change. Reaching the last page asks the service for the
 * next page, and the praise button sends a request for the current work. On finish, the current
 * position and whether any praise succeeded are returned as the result.
 */
package com.gartetor.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.logic.BestLibsDeletePosterTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.elnoren.core.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 最美图书馆作品的大图浏览：左右翻看列表(最新、排行、搜索、我的)中的作品，可以点赞
 */
public class BestBeautifulLibImageActivity extends DefaultActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private ViewPager vpImages;
	private TextView tvContent;
	private TextView tvGood;
	private TextView tvIndex;
	private View btnGood;

	/**
	 * Key that selects which list in the service this screen shows. It is used for fetching, for
	 * the change listener and for paging.
	 */
	private String from;
	/**
	 * Index of the page being shown. onPageSelected keeps it in step with the pager, and current
	 * and finish both read it.
	 */
	private int position;
	/**
	 * Becomes true after the first successful praise and stays true. It is returned to the caller
	 * in finish.
	 */
	private boolean addToGood;
	/**
	 * Stops a second praise request from being sent while one is still running.
	 */
	private boolean isPraising;
	private List<Map<String, BestLibsInfo>> dataList;
	private ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
	private BestBeautifulLibImageService.BestBeautifulImageBinder imageBinder;

	private ServiceConnection imageServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			imageBinder = (BestBeautifulLibImageService.BestBeautifulImageBinder) service;
			// The list exists only after binding, so the first page jump is done here rather than
			// in onCreate. The start position is applied only if it lies inside the list.
			dataList = imageBinder.getDataList(from);
			// On each change the list is fetched again, the pages are rebuilt and the text for the
			// current position is refreshed.
			imageBinder.setDataSetChangedListener(from, new BestBeautifulLibImageService.DataSetChangedListener() {
				@Override
				public void onDataSedChanged() {
					dataList = imageBinder.getDataList(from);
					pagerAdapter.notifyDataSetChanged();
					showInfo();
				}
			});
			pagerAdapter.notifyDataSetChanged();
			if (dataList != null && position < dataList.size()) {
				vpImages.setCurrentItem(position, false);
			}
			showInfo();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.best_libs_image_activity);
		from = getIntent().getStringExtra("from");
		position = getIntent().getIntExtra("position", 0);
		vpImages = (ViewPager) findViewById(R.id.vpBestLibsImages);
		tvContent = (TextView) findViewById(R.id.tvBestLibsImageContent);
		tvGood = (TextView) findViewById(R.id.tvBestLibsImageGood);
		tvIndex = (TextView) findViewById(R.id.tvBestLibsImageIndex);
		btnGood = findViewById(R.id.btnBestLibsImageGood);
		findViewById(R.id.btnBestLibsImageBack).setOnClickListener(this);
		btnGood.setOnClickListener(this);
		vpImages.setAdapter(pagerAdapter);
		vpImages.setOnPageChangeListener(this);
		bindService(new Intent(this, BestBeautifulLibImageService.class), imageServiceConn, Context.BIND_AUTO_CREATE);
	}

	private BestLibsInfo current() {
		// Returns null when the list is not loaded or the position is out of range, for example
		// position 5 with 3 items. Each map holds its work under the "bestLibsInfo" key.
		if (dataList == null || position < 0 || position >= dataList.size()) {
			return null;
		}
		return dataList.get(position).get("bestLibsInfo");
	}

	private void showInfo() {
		BestLibsInfo info = current();
		if (info == null) {
			tvContent.setText("");
			tvGood.setText("");
			tvIndex.setText("");
			return;
		}
		tvContent.setText(info.getContent());
		tvGood.setText(String.valueOf(info.getGoodSize()));
		// The index is shown 1-based, so position 0 in a list of 12 reads 1/12.
		tvIndex.setText((position + 1) + "/" + dataList.size());
	}

	/**
	 * 给当前作品点赞
	 */
	private void praise() {
		final BestLibsInfo info = current();
		// info is captured as final so the reply updates the work that was current at the tap,
		// even if the user has paged on since.
		if (info == null || isPraising) {
			return;
		}
		isPraising = true;
		BestLibsDeletePosterTask task = new BestLibsDeletePosterTask();
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				isPraising = false;
				String msg = (String) result;
				// A reply starting with "$" counts as success. The local count goes up by one and
				// the text after the "$" is shown, or the default praise message if nothing
				// follows; for example, "$" alone shows the default. Any other non-null reply is
				// shown as it is, and null shows nothing.
				if (msg != null && msg.startsWith("$")) {
					info.setGoodSize(info.getGoodSize() + 1);
					addToGood = true;
					showInfo();
					msg = msg.substring(1);
					ToastManager.showTextToast(BestBeautifulLibImageActivity.this,
							StringUtil.isEmpty(msg) ? getString(R.string.best_libs_praise_ok) : msg);
				} else if (msg != null) {
					ToastManager.showTextToast(BestBeautifulLibImageActivity.this, msg);
				}
			}
		});
		// The work id is formatted into the WebInterfaces.ADD_TO_PRAISE template and becomes the
		// task's only parameter.
		task.execute(String.format(Locale.getDefault(), WebInterfaces.ADD_TO_PRAISE, info.getId()));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBestLibsImageBack) {
			onBackPressed();
		} else if (id == R.id.btnBestLibsImageGood) {
			praise();
		}
	}

	@Override
	public void onPageSelected(int position) {
		this.position = position;
		showInfo();
		// Selecting the last page loads the next page for this list. The service's change listener
		// then refreshes the pager.
		if (dataList != null && position == dataList.size() - 1 && imageBinder != null) {
			imageBinder.loadNextPage(from);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void finish() {
		// Because finish is overridden, every exit path, the back button included, returns
		// RESULT_OK with the position and the praise flag.
		Intent data = new Intent();
		data.putExtra("position", position);
		data.putExtra("addToGood", addToGood);
		setResult(RESULT_OK, data);
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		// The listener is cleared before unbinding, so the service does not call back into this
		// destroyed screen.
		if (imageBinder != null) {
			imageBinder.setDataSetChangedListener(from, null);
		}
		unbindService(imageServiceConn);
		super.onDestroy();
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes each notifyDataSetChanged remove and rebuild all
			// pages, so a changed list never shows stale images.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(BestBeautifulLibImageActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// A loading drawable shows until the image arrives. The "{type}" placeholder in the
			// url is replaced with "mid" before loading, and an empty url keeps the loading
			// drawable.
			iv.setImageResource(R.drawable.best_libs_image_loading);
			BestLibsInfo info = dataList.get(position).get("bestLibsInfo");
			String url = info.getImageUrl();
			if (!StringUtil.isEmpty(url)) {
				com.gartetor.image.loader.SSImageLoader.getInstance().displayImage(url.replace("{type}", "mid"), iv);
			}
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
