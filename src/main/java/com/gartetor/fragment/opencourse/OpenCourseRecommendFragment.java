/*
 * Loads up to 20 recommended open courses from the first page of the recommend URL and shows each
 * one as a pager page with a small radio button. The load task reports through this fragment.
 * onPreExecute empties the radio group and adapter, and onUpdateProgress adds each entry, with the
 * adapter posting creation of its radio button. onPostExecute selects the first page and marks the
 * load-state fragment as succeeded, or as failed if nothing arrived. onPause cancels a running
 * task and remembers it, and onResume starts a new load in that case.
 */
package com.gartetor.fragment.opencourse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.gartetor.WebInterfaces;
import com.gartetor.document.OpenCourseRecommendInfo;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment;
import com.gartetor.logic.OpenCourseRecommendOrCataListLoadTask;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.belvoro.R;

public class OpenCourseRecommendFragment extends AbstractViewPagerAndRadioGroupFragment implements AsyncTaskListener, LoadStateFragment.OnReloadClickListener
{
	private static final String TAG = OpenCourseRecommendFragment.class.getSimpleName();
	private OpenCourseRecommendOrCataListLoadTask recommendListTask;
	private MyPagerAdapter myPagerAdapter;
	private LoadSateCallback loadSateCallback;
	/**
	 * Cached in onActivityCreated so that radio-button inflation posted by the adapter can use it.
	 */
	private FragmentActivity activity ;
	/**
	 * Set in onPause when a task was still running, and consumed by onResume to reload.
	 */
	private boolean loadInterrupted;
	
	public static Fragment newInstance()
	{
		Log.v(TAG, "newInstance");
		return new OpenCourseRecommendFragment();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The load-state fragment must exist before loadData, because onPostExecute reports to it.
		loadSateCallback = LoadSateCallback.class.cast(
				LoadStateFragment.getInstanceAndCommit(this, getChildFragmentManager(), R.id.loadStateContainer));
		loadSateCallback.setLoadingText(getString(R.string.loading_opencourse));
		activity = getActivity();
		loadData();
		Log.v(TAG, "onActivityCreated");
        if(getActivity() == null) L.e(TAG, "onActivityCreated is null"); else L.e(TAG, "onActivityCreated is not null");
	}
	
	private void loadData()
	{
		recommendListTask = new OpenCourseRecommendOrCataListLoadTask();
		recommendListTask.setAsyncTaskListener(this);
		int maxCount = 20;
		// Always asks for page 1 with up to 20 entries.
		String recommendUrl = String.format( WebInterfaces.OPENCOURSE_RECOMMEND_URL, 1, maxCount);
		L.i(TAG, "" + recommendUrl);
		recommendListTask.execute(new String[]{recommendUrl});
	}
	
	/**
	 * The framework recreates fragments through a public no-argument constructor.
	 */
	public OpenCourseRecommendFragment(){
		Log.v(TAG, "OpenCourseRecommendFragment");
	}
	
	
	@Override
	public int getLayoutResourceId()
	{
		return R.layout.fragment_opencourse_recommend;
	}

	@Override
	public AbstractPagerAdapter<OpenCourseRecommendInfo> newPagerAdapter(Fragment fragment)
	{
		myPagerAdapter = new MyPagerAdapter(fragment.getChildFragmentManager());
		return myPagerAdapter;
	}

	@Override
	public int checkedRadioButtonColor()
	{
		return 0;
	}

	@Override
	public int uncheckedRadioButtonColor()
	{
		return 0;
	}
	
	@Override
	public void onPreExecute()
	{
		rgContainer.removeAllViews();
		myPagerAdapter.clear();
	}
	
	@Override
	public void onPostExecute(Object obj)
	{
		// Clearing the task here means a later onPause does not count a finished load as
		// interrupted.
		recommendListTask = null;
		// Success is judged by whether any entry was added through onUpdateProgress, not by the
		// object passed in.
		boolean result = myPagerAdapter.getCount() > 0;
		if (result)
		{
			checkRadioButton(0);
			rgContainer.invalidate();
		}
		if (result)
		{
			loadSateCallback.loadSuccess(getChildFragmentManager());
		}
		else
		{
			loadSateCallback.loadFailed(getString(R.string.retry_load), 0);
		}
	}
	
	@Override
	public void onUpdateProgress(Object obj)
	{
		OpenCourseRecommendInfo recommendInfo = (OpenCourseRecommendInfo) obj;
		myPagerAdapter.add(recommendInfo);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// The task is non-null only while a load is running, because onPostExecute clears it.
		loadInterrupted = recommendListTask != null;
		cancelLoad();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (loadInterrupted)
		{
			loadInterrupted = false;
			loadData();
		}
	}
	
	private void cancelLoad()
	{
		if (recommendListTask != null)
		{
			recommendListTask.setAsyncTaskListener(null);
			if (!recommendListTask.isCancelled())
			{
				recommendListTask.cancel(true);
				recommendListTask = null;
			}
		}
	}
	
	@Override
	public void onReloadClick()
	{
		loadSateCallback.loading(null, 0);
		// Cancels any running task first so only one task reports to the adapter.
		cancelLoad();
		loadData();
	}
	
	/**
	 * Pages are built from entries in arrival order; getItem wraps the entry at a position in a
	 * detail fragment.
	 */
	class MyPagerAdapter extends AbstractViewPagerAndRadioGroupFragment.AbstractPagerAdapter<OpenCourseRecommendInfo>
	{
		public MyPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position)
		{
			return OpenCourseRecommendDetailFragment.newInstance(arrayList.get(position));
		}
		
		@Override
		public void add(final OpenCourseRecommendInfo t)
		{
			super.add(t);
			// Posting to the radio group runs the inflation later on the UI thread; each entry
			// gets one 7dp square button with a 5dp left and 4dp right margin.
			rgContainer.post(new Runnable()
			{
				@Override
				public void run()
				{
					View child = activity.getLayoutInflater().inflate(R.layout.opencourse_recommend_bottom_radiobtn, 
							rgContainer, false);
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DisplayUtil.dp2px(getActivity(), 7), DisplayUtil.dp2px(getActivity(), 7));
					params.rightMargin = DisplayUtil.dp2px(getActivity(), 4);
					params.leftMargin = DisplayUtil.dp2px(getActivity(), 5);
					rgContainer.addView(child, params);	
				}
			});
		}
		
		@Override
		public int getCount()
		{
			// The count follows the stored entries, so pages appear as entries arrive.
			return arrayList.size();
		}
	}
}
