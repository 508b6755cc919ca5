/*
 * Shows a swipeable set of video cover pages built on AbstractImageScrollFragment, fed by a
 * background MicroVideoAllLoadTask that reports to this fragment as its listener. The overridden
 * hooks give each MicroVideoInfo a page fragment, a title and a cover URL. Tapping a page opens
 * the player through MyTittleVideoAdapter.startPlayActivity with the video packed into that page's
 * arguments.
 */
package com.gartetor.fragment.tittlevideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartetor.WebInterfaces;
import com.gartetor.document.MicroVideoInfo;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.fragment.abstractFragment.AbstractImageScrollFragment;
import com.gartetor.fragment.abstractFragment.ImageFromUrlFragment;
import com.gartetor.logic.MicroVideoAllLoadTask;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.L;
import com.belvoro.R;

public class ImageScrollFragment extends AbstractImageScrollFragment<MicroVideoInfo> implements AsyncTaskListener, ViewPager.OnPageChangeListener, View.OnTouchListener, LoadStateFragment.OnReloadClickListener {
    public static final String TAG = ImageScrollFragment.class.getSimpleName();

    /**
     * Looks the fragment up by TAG. An existing instance is reused and placed with replace,
     * otherwise a new one is added. commit() only schedules the transaction, so the returned
     * fragment may not be attached yet.
     */
    public static Fragment getInstanceAndCommit(FragmentManager fm, int containerId) {
        Fragment imageScrollFragment = fm.findFragmentByTag(TAG);
        if (null == imageScrollFragment) {
            imageScrollFragment = new ImageScrollFragment();
            L.i(TAG, "getInstanceAndCommit add");
            fm.beginTransaction().add(containerId, imageScrollFragment, TAG).commit();
        } else {
            L.i(TAG, "getInstanceAndCommit replace");
            fm.beginTransaction().replace(containerId, imageScrollFragment, TAG).commit();
        }
        return imageScrollFragment;
    }

    private MicroVideoAllLoadTask tittleVideoLoadTask;

    @Override
    protected void loadImages() {
        // Cancels any earlier load first, so only the newest task runs and reports back.
        cancelLoad();
        tittleVideoLoadTask = new MicroVideoAllLoadTask();
        tittleVideoLoadTask.setAsyncTaskListener(this);
        // The request URL is built from the MICROVIDEO_BY_DOWNLOAD template with the fixed
        // arguments 1 and 6.
        tittleVideoLoadTask.execute(String.format(WebInterfaces.MICROVIDEO_BY_DOWNLOAD, 1, 6));
    }

    private void cancelLoad() {
        if (null != tittleVideoLoadTask) {
            if (!tittleVideoLoadTask.isCancelled()) {
                tittleVideoLoadTask.cancel(true);
            }
            // Detaches this fragment as listener even when the task has already finished or was
            // cancelled, and then drops the reference.
            tittleVideoLoadTask.setAsyncTaskListener(null);
            tittleVideoLoadTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the load before the view is torn down.
        cancelLoad();
        super.onDestroyView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.image_show;
    }

    @Override
    public Fragment getItemFragment(MicroVideoInfo tittleVideoInfo, int position) {
        return MyImageUrlFragment.newInstance(tittleVideoInfo, tittleVideoInfo.getCover());
    }

    @Override
    protected String getNewsTitle(MicroVideoInfo pictureNewsInfo) {
        return pictureNewsInfo.getVideoName();
    }

    @Override
    protected String getCoverUrl4Download(MicroVideoInfo recommendInfo) {
        return recommendInfo.getCover();
    }


    public static class MyImageUrlFragment extends ImageFromUrlFragment {

        /**
         * Puts the video as a Parcelable under "videoInfo" and the cover URL under
         * "image_download_url" in the fragment arguments.
         */
        public static Fragment newInstance(MicroVideoInfo tittleVideoInfo, String imageDownloadUrl) {
            Fragment imageFragment = new MyImageUrlFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("videoInfo", tittleVideoInfo);
            arguments.putString("image_download_url", imageDownloadUrl);
            imageFragment.setArguments(arguments);
            return imageFragment;
        }

        @Override
        public void onClick(View view) {
            // Reads back the "videoInfo" argument stored by newInstance and starts the player with
            // it.
            MyTittleVideoAdapter.startPlayActivity(getActivity(), (MicroVideoInfo) getArguments().getParcelable("videoInfo"));
        }

        @Override
        protected int getResourceLayout() {
            return R.layout.fragment_image;
        }
    }

}
