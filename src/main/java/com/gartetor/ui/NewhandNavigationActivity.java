/*
 * Shows a first-run guide as a swipeable series of full-screen images and closes the activity when
 * the user leaves the last page. The activity hosts one NewNavigationFragment under a fixed tag.
 * That fragment reads the image resource ids from an array resource into a static field, which the
 * pager adapter and the page fragments then read. Each page is a MyImageFragment named by its
 * index. The last page adds a transparent button that finishes the activity, and dragging past the
 * end does the same.
 */
package com.gartetor.ui;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.fragment.abstractFragment.ImageFromResFragment;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.belvoro.R;

public class NewhandNavigationActivity extends DefaultFragmentActivity {

    private final static String TAG = NewhandNavigationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newhand_navigation);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the fragment under this tag,
        // so it is looked up before a new one is created, which keeps two guides from stacking.
        Fragment fragment = fragmentManager.findFragmentByTag("newHelper");
        

        if (fragment == null) {// 不为空,说明该碎片已保存
            fragment = NewNavigationFragment.getIntance(getIntent().getExtras());
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment, "newHelper").commit();
            L.i(TAG, "add fragment");
        } else {
            fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, "newHelper").commit();
            L.i(TAG, "replace fragment");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after finish so the exit animation applies: the screen behind holds still while
        // this one slides out to the left.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_left);
    }

    public static class NewNavigationFragment extends Fragment {
        /**
         * Static so the nested static MyImageFragment can read it. It is filled in onCreate, which
         * runs before onCreateView and before any page fragment reads its length.
         */
        private static int imageRes[];
        protected ViewPager vpContent;

        public static NewNavigationFragment getIntance(Bundle args) {
            NewNavigationFragment fragment = new NewNavigationFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TypedArray imgs = getResources().obtainTypedArray(R.array.newhand_navigation_drawables);
            imageRes = new int[imgs.length()];
            for (int i = 0; i < imgs.length(); i++) {
                // An entry that is not a resource reference yields -1. The array is recycled
                // afterwards because TypedArray instances are pooled and must be released.
                imageRes[i] = imgs.getResourceId(i, -1);
            }
            imgs.recycle();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_new_navigation, container, false);
            vpContent = (ViewPager) view.findViewById(R.id.myContentContainer);
            FragmentManager fragmentManager = getChildFragmentManager();
            vpContent.setAdapter(new MyPagerAdapter(fragmentManager));
            vpContent.setOnPageChangeListener(new ViewPagerOnPageChange());

            Bundle arg = getArguments();
            if (arg != null) {
                // The fromLast flag opens the guide on its final page; with four images, for
                // example, the pager starts at index 3.
                if (arg.getBoolean("fromLast")) {
                    vpContent.setCurrentItem(imageRes.length - 1);
                }
            }
            return view;
        }

        public static class MyImageFragment extends ImageFromResFragment {

            @Override
            protected int getResourceLayout() {
                return R.layout.newhand_navigation_fragment_image;
            }

            @Override
            public void onClick(View v) {
            }

            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                // The name is the page index as a string, set in getItem, so only the final page
                // gets the closing button; with four images that is "3".
                if (name.equals(imageRes.length-1 + "")) {
                    RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
                    Button button = new Button(getActivity());
                    button.setBackgroundResource(android.R.color.transparent);
                    button.setText("");
                    button.setTextColor(Color.WHITE);
                    button.setTextSize(16);
                    button.setLines(2);
                    button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    });
                    // The horizontal padding is 120dp converted to pixels, which widens the touch
                    // area, while the vertical padding of 10 is raw pixels.
                    int paddingLR = DisplayUtil.dp2px(getActivity(), 120);
                    int paddingTB = 10;
                    button.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
                    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    		LayoutParams.WRAP_CONTENT);
                    // The button sits bottom-centred, lifted by a quarter of the screen height.
                    lp.bottomMargin = DisplayUtil.getScreenHeightInPx(getActivity()) / 4;
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    container.addView(button, lp);
                }
            }
        }

        public class MyPagerAdapter extends FragmentStatePagerAdapter {

            public MyPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public int getCount() {
                return imageRes.length;
            }

            @Override
			public Fragment getItem(int position) {
            	// Each page gets its drawable id and its index as a string, which MyImageFragment
            	// compares against the last index.
            	return MyImageFragment.newInstance(new MyImageFragment(), imageRes[position], position + "");
			}
           
        }

        class ViewPagerOnPageChange implements OnPageChangeListener {

            /**
             * onPageScrolled does not report whether the user is dragging, so the state from
             * onPageScrollStateChanged is kept here.
             */
            private int mScrollSate = ViewPager.SCROLL_STATE_IDLE;// ViewPager滚动状态

            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollSate = state;
            }

            @Override
            public void onPageScrolled(int position, float l, int selectItemRemain) {

                if (vpContent.getCurrentItem() == vpContent.getAdapter().getCount() - 1) {
                    // On the last page there is no next page, so a drag toward it leaves the pixel
                    // offset at 0. A nonzero offset means the user is dragging back to the
                    // previous page.
                    if (mScrollSate == ViewPager.SCROLL_STATE_DRAGGING && selectItemRemain == 0) {
                        // Dragging past the last page closes the guide
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        }

    }
}
