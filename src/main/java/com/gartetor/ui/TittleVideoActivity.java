/*
 * Hosts a three-page pager fragment (hot videos, categories and downloads) under a title bar with
 * a back button and an edit toggle. The fragment reports page changes to the activity through the
 * changeItem callback, which shows the edit button only on the download page. Edit toggles flow
 * the other way: the activity calls setDownloadFragmentInEditMode, which reaches the download page
 * through the reference the pager adapter kept when it built that page. The fragment is looked up
 * by tag, so a recreated activity reuses an existing instance instead of adding a second copy.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment;
import com.gartetor.fragment.opencourse.OpenCourseDownloadFragment;
import com.gartetor.fragment.tittlevideo.TittleVideoCategoryFragment;
import com.gartetor.fragment.tittlevideo.TittleVideoHotFragment;
import com.gartetor.util.L;
import com.belvoro.R;

public class TittleVideoActivity extends DefaultFragmentActivity implements View.OnClickListener,OpenCourseChangeItemCallback {

    private static final String TAG = TittleVideoActivity.class.getSimpleName();

    /**
     * Kept so that onClick can forward edit-mode changes to the download page.
     */
    private TittleVideoFragment tittleVideoFragment;

    private TextView tvTitle;
    private Button btnEdit;
    /**
     * Starts false, so the first click on the edit button enters edit mode.
     */
    private boolean isEditMode;//是否编辑下载的视频

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tittlevideo_activity);

        tvTitle = (TextView) findViewById(R.id.tvTitle);//标题
        tvTitle.setText("微视频");
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        btnEdit = (Button) findViewById(R.id.btnEdit);//下载视频
        btnEdit.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // Returns either the fragment already registered under its tag or a newly added one.
        // Either way it is placed into the container.
        tittleVideoFragment = TittleVideoFragment.getInstanceAndCommit(fm, R.id.fragmentContainer);

        L.d(TAG, "onCreate");
    }

    @Override
    protected void onDestroy() {
        if (tittleVideoFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(tittleVideoFragment);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnBack) {
            finish();
        } else if (viewId == R.id.btnEdit) {
            // The flag is flipped before the label is chosen. Entering edit mode shows the done
            // text, and leaving it shows the edit text again.
            isEditMode = !isEditMode;
            if (isEditMode) {
                btnEdit.setText(R.string.done);
            } else {
                btnEdit.setText(R.string.edit);
            }
            // The download page is reached through the pager adapter, which holds the instance it
            // created for position 2.
            tittleVideoFragment.setDownloadFragmentInEditMode(isEditMode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() on every finish, including the back button, so this exit
        // animation replaces the default one.
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    @Override
    public void changeItem(int curItem) {
        //选中下载
        boolean isCurItemDownload = curItem == 2;
        // Index 2 is the page getItem builds in its last branch, the download list. For example,
        // curItem 0 or 1 gives false, and the edit button is removed from the layout.
        btnEdit.setVisibility(isCurItemDownload ? View.VISIBLE : View.GONE);
    }

    public static class TittleVideoFragment extends AbstractViewPagerAndRadioGroupFragment {

        private static final String TAG = TittleVideoFragment.class.getSimpleName();

        /**
         * Set in onAttach only when the host activity implements the interface. Otherwise it stays
         * null and page changes are not reported.
         */
        private OpenCourseChangeItemCallback callback;
        private MyPagerAdapter myPagerAdapter;

        /**
         * Delegates to the download fragment the adapter created, so that page must already have
         * been built by getItem.
         */
        public void setDownloadFragmentInEditMode(boolean isEditMode) {
            myPagerAdapter.getDownloadFragment().setInEditMode(isEditMode);
        }

        public static TittleVideoFragment getInstanceAndCommit(FragmentManager fm, int fragmentContainer) {
            // The tag is the class's simple name, which is also the tag used in both transactions
            // below.
            TittleVideoFragment openCourseFragment = (TittleVideoFragment) fm.findFragmentByTag(TAG);
            if (openCourseFragment == null) {
                openCourseFragment = new TittleVideoFragment();
                L.d(TAG, "onCreate new TittleVideoFragment");
                fm.beginTransaction().add(fragmentContainer, openCourseFragment, TAG).commit();
            } else {
                L.d(TAG, "onCreate replaces TittleVideoFragment");
                // Re-attaches the same instance found by tag rather than creating a new one, so
                // its state carries over.
                fm.beginTransaction().replace(fragmentContainer, openCourseFragment, TAG).commit();
            }
            return openCourseFragment;
        }

        @Override
        public AbstractPagerAdapter<Object> newPagerAdapter(Fragment fragment) {
            // Uses the child fragment manager so the pages are nested inside this fragment. The
            // adapter is kept for setDownloadFragmentInEditMode.
            myPagerAdapter = new MyPagerAdapter(fragment.getChildFragmentManager());
            return myPagerAdapter;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            vpContent.setForbidenScroll(true);
            vpContent.setExpenseOnTouch(true);
            L.d(TAG, "onActivityCreated");
        }

        @Override
        public void onPause() {
            super.onPause();
            L.d(TAG, "onPause");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            L.d(TAG, "onDestroy");
        }

        @Override
        public void onResume() {
            super.onResume();
            L.d(TAG, "onResume");
        }

        @Override
        public int checkedRadioButtonColor() {
            return 0;
        }

        @Override
        public void onPageSelected(int item) {
            super.onPageSelected(item);
            // The callback is null when the host does not implement the interface, and in that
            // case the change is dropped.
            if (callback != null) {
                callback.changeItem(item);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Any other host is accepted but receives no page-change notifications.
            if (activity instanceof OpenCourseChangeItemCallback) {
                callback = (OpenCourseChangeItemCallback) activity;
            }
            L.d(TAG, "onAttach");
        }

        @Override
        public int uncheckedRadioButtonColor() {
            return 0;
        }

        @Override
        public int getLayoutResourceId() {
            return R.layout.fragment_tittlevideo;
        }

        class MyPagerAdapter extends AbstractPagerAdapter<Object> {

            /**
             * Stays null until getItem is asked for a position of 2 or more.
             */
            private OpenCourseDownloadFragment downloadFragment;

            public MyPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            public OpenCourseDownloadFragment getDownloadFragment() {
                return downloadFragment;
            }

            /**
             * The body is empty, so whatever the base class does when the pager discards a page is
             * skipped, and pages are not torn down here.
             */
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {

            }

            @Override
            public android.support.v4.app.Fragment getItem(int pos) {
                android.support.v4.app.Fragment fragment;
                // Position 0 is hot videos and 1 is the category list. Any other position, in
                // practice 2, builds the download page.
                if (pos == 0) {
                    fragment = TittleVideoHotFragment.newInstance();
                } else if (pos == 1) {
                    fragment = TittleVideoCategoryFragment.newInstance(WebInterfaces.MICROVIDEO_BYCATA);
                } else {
                    OpenCourseDownloadFragment downloadItem = (OpenCourseDownloadFragment) OpenCourseDownloadFragment.newInstance(2);
                    fragment = downloadItem;
                    // Overwritten each time this branch runs, so it always points at the most
                    // recently created download page.
                    downloadFragment = downloadItem;
                }
                return fragment;
            }
        }


    }
}
