/*
 * Hosts two pages in a view pager with a select bar: position 0 lists downloading videos and every
 * other position lists downloaded videos, both for the module id from the arguments. Edit mode,
 * the selection callback, delete and canEdit are forwarded to the page currently shown, found by
 * the pager's current index in the list that getItem fills. While editing, the select bar is
 * hidden and paging is blocked, so a selection stays on one page. When any page reports a finished
 * download, every page created so far rebuilds its list.
 */
package com.gartetor.fragment.opencourse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.gartetor.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment;
import com.gartetor.fragment.abstractFragment.AbstractViewPagerAndSelectBarFragment;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;

public class OpenCourseDownloadFragment extends AbstractViewPagerAndSelectBarFragment {
    private static final String TAG = OpenCourseDownloadFragment.class.getSimpleName();

    static final String KEY_MODULE = "module";

    private MyPagerAdapter myPagerAdapter;
    /**
     * Filled by getItem in the order pages are created and reset in the adapter constructor.
     */
    private List<OpenCourseDownloadDetailFragment> downloadDetailFragments;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_opencourse_download;
	}

	@Override
	public AbstractViewPagerAndRadioGroupFragment.AbstractPagerAdapter<?> newPagerAdapter(Fragment fragment) {
		// Keeps the adapter so that the forwarding methods can reach its pages.
		return myPagerAdapter = new MyPagerAdapter(fragment.getChildFragmentManager());
	}

    @Override
    public int checkedRadioButtonColor() {
        return R.color.white;
    }

    @Override
    public int uncheckedRadioButtonColor() {
        return R.color.normal_blue;
    }

    public static Fragment newInstance(int module) {
        Fragment fragment = new OpenCourseDownloadFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MODULE, module);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Switches only the current page's mode, then hides the select bar and locks swiping while
     * editing.
     */
    public void setInEditMode(boolean inEditMode) {
        myPagerAdapter.getFragments().get(vpContent.getCurrentItem()).setInEditMode(inEditMode);

        selectBar.setVisibility(inEditMode ? View.GONE : View.VISIBLE);
        vpContent.setForbidenScroll(inEditMode);
    }

    private int getModule() {
        return getArguments().getInt(KEY_MODULE);
    }

    public void setSelectedCallBack(OpenCourseRecordAdapter.OnSelectedCallBack selectedCallBack) {
        myPagerAdapter.getFragments().get(vpContent.getCurrentItem()).setSelectedCallBack(selectedCallBack);
    }

    public void delete() {
        myPagerAdapter.getFragments().get(vpContent.getCurrentItem()).delete();
    }

    public boolean canEdit() {
        return myPagerAdapter.getFragments().get(vpContent.getCurrentItem()).canEdit();

    }

    class MyPagerAdapter extends AbstractViewPagerAndRadioGroupFragment.AbstractPagerAdapter<Object> {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            downloadDetailFragments = new ArrayList<OpenCourseDownloadDetailFragment>();
        }

        @Override
        public Fragment getItem(int position) {
            OpenCourseDownloadDetailFragment f;
            // Position 0 is the downloading list; any other position is the downloaded list.
            if (position == 0) {
                f = (OpenCourseDownloadDetailFragment) OpenCourseDownloadDetailFragment.newInstance(OpenCourseDownloadDetailFragment.DOWNLOADING, getModule());
            } else {
                f = (OpenCourseDownloadDetailFragment)OpenCourseDownloadDetailFragment.newInstance(OpenCourseDownloadDetailFragment.DOWNLOADED, getModule());
            }
            // A finished download on one page makes every created page rebuild, so the video
            // leaves the downloading list and appears in the downloaded one.
            f.setOnDataChangedListener(new OpenCourseDownloadDetailFragment.OnDataChangedListener() {
                @Override
                public void onDataChanged() {
                    for (OpenCourseDownloadDetailFragment f : downloadDetailFragments) {
                        f.setViews();// 刷新界面
                    }
                }
            });
            downloadDetailFragments.add(f);

            return f;
        }

        public List<OpenCourseDownloadDetailFragment> getFragments() {
            return downloadDetailFragments;
        }
    }
}
