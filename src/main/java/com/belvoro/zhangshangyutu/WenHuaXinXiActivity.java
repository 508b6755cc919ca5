/*
 * Shows a set of web pages as swipeable tabs. The "title" extra from the launching intent picks
 * parallel lists of tab names and ids. One indicator view is inflated per name, and each id is
 * formatted into the page url of a web-viewer fragment held by a ViewPager. Once the indicators
 * have widths, those widths decide between a scrolling strip and an evenly weighted row that fills
 * the screen. Tapping an indicator pages the ViewPager, and each page change restyles the
 * indicators and scrolls the strip so the selection stays visible, while back first steps back in
 * the current page's web history.
 */
package com.belvoro.zhangshangyutu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.document.WebViewerParams;
import com.gartetor.ui.WebAppViewerFragment;

import java.util.ArrayList;
import java.util.List;

public class WenHuaXinXiActivity extends DefaultFragmentActivity implements OnClickListener {

    /**
     * Format string with a single %s placeholder, which initFragment fills with arrays[i] for each
     * tab.
     */
    private final String url = "http://mc.m.5read.com/weixin/customize_showListBySnatch.jspx?uuid=%s";

    private TextView tvBack;

    private View rlIndicator;
    private HorizontalScrollView hsvIndicator;
    private LinearLayout llIndication;
    private LinearLayout llIndication2;
    private ViewPager vpMessage;
    private View refresh;

    /**
     * Parallel arrays set in onCreate: strs[i] labels the tab whose page url is built from
     * arrays[i], so every branch gives both arrays the same length.
     */
    private String[] strs;
    private String[] arrays;

    /**
     * Indicator views, their title TextViews and the pages all share one index per tab; fillView
     * rebuilds the first two lists together.
     */
    private List<View> mIndicatorList;
    private List<TextView> mIndicatorTitleList;
    private List<Fragment> mFragmentList;

    /**
     * Index of the last selected page; onPageSelected compares the new position with it to choose
     * the scroll direction.
     */
    private int mCurrentIndicatorIndex = 0;

    /**
     * Indicator widths in pixels, recorded in computeCategoryContainer, and the scroll view's
     * width that onPageSelected scrolls against.
     */
    private List<Integer> mIndicatorWidthList;
    private int mIndicatorParentWidth = 0;

    private MyFragmentAdapter fmAdapter;

    private Handler mHandler;
    private Context mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wenhuaxinxi_activity);
        // Runs first because fillView and computeCategoryContainer use the views it looks up.
        initView(); // 初始化点击事件
        // The extra is compared with equals against each fixed title below, and only the first
        // exact match sets strs and arrays.
        String title = getIntent().getStringExtra("title");
        strs = null;
        arrays = null;
        if(title.equals("示例馆八")){
            strs = new String[]{"本馆动态","行业动态","通知公告","铜图论坛"};
            arrays = new String[]{"565e4db666701d3ab2135a08","565e506066701d3ab2135a22","565e553c66701d3ab2135ab6","565e5a8a66701d3ab2135b8f"};
        }else if(title.equals("示例馆十")){
            strs = new String[]{"本馆简介","新闻动态","地方文献"};
            arrays = new String[]{"565e7fc066701d3ab2135e77","565e800a66701d3ab2135e7f","565e803c66701d3ab2135e83"};
        }else if(title.equals("示例馆十一")){
            strs = new String[]{"館情介绍","文化动态","服务指南"};
            arrays = new String[]{"565e807066701d3ab2135e87","","565e80d366701d3ab2135e8f"};
        }else if(title.equals("示例馆九")){
            strs = new String[]{"本馆简介","新闻动态","公示公告","培训教育"};
            arrays = new String[]{"565e810966701d3ab2135e94","565e814966701d3ab2135e98","565e817866701d3ab2135e9c","565e81a666701d3ab2135ea0"};
        }else if(title.equals("示例馆六")){
            strs = new String[]{"本馆概况","新闻动态","行业新闻","读书活动","送书活动"};
            arrays = new String[]{"","573c69ea667085bdbc39ac26","573d1317667085bdbc39b20e","573d1385667085bdbc39b21a",""};
        }else if(title.equals("示例馆一")){
            strs = new String[]{"本馆概况","新闻动态","读者服务","政策法规"};
            arrays = new String[]{"565e51d466701d3ab2135a36","565e522066701d3ab2135a4d","565e54eb66701d3ab2135a9c","565e569966701d3ab2135af9"};
        }else if(title.equals("示例馆二")){
            strs = new String[]{"本馆概况","本馆动态","入馆需知"};
            arrays = new String[]{"565e5b0966701d3ab2135b97","565e5b4966701d3ab2135ba1","565e5d2566701d3ab2135bd9"};
        }else if(title.equals("示例馆三")){
            strs = new String[]{"本馆概况","新闻公告","服务指南"};
            arrays = new String[]{"565e61ca66701d3ab2135c82","565e656f66701d3ab2135cf7","565e684c66701d3ab2135d61"};
        }else if(title.equals("示例馆四")){
            strs = new String[]{"本馆简介","文化动态","站内公告","服务指南"};
            arrays = new String[]{"565e6d1066701d3ab2135dd7","565e821b66701d3ab2135ead","565e83cd66701d3ab2135ece","565e886666701d3ab2135f09"};
        }else if(title.equals("示例馆五")){
            strs = new String[]{"通知公告","馆情快报","沙磁文华","沙图讲座"};
            arrays = new String[]{"5689ef916670a120eeaba382","568b76096670a120eeabacc1","568b77886670a120eeabacd0","568b78266670a120eeabace9"};
        }else if(title.equals("示例馆七")){
            strs = new String[]{"本馆概况","新闻动态","入馆指南","办证需知"};
            arrays = new String[]{"565e88be66701d3ab2135f14","565e8a7266701d3ab2135f2e","565e8d1466701d3ab2135f81","565e8e4166701d3ab2135f92"};
        }

        // The lists and handler are created, and mActivity is set, before loadLocalCategory,
        // because fillView fills these lists and styles the titles with mActivity.
        mIndicatorList = new ArrayList<View>();
        mIndicatorTitleList = new ArrayList<TextView>();
        mIndicatorWidthList = new ArrayList<Integer>();
        mFragmentList = new ArrayList<Fragment>();
        mHandler = new Handler();
        mActivity = this;
        loadLocalCategory();

    }

    /**
     * Resets the selection to the first tab and fills the scrolling strip. It then posts the
     * layout decision to the handler, so that decision runs after onCreate returns instead of
     * reading the widths of views that were only just inflated.
     */
    private void loadLocalCategory() {
        // clear old views
        if (llIndication != null) {
            llIndication.removeAllViews();
        }
        if (llIndication2 != null) {
            llIndication2.removeAllViews();
        }


        mCurrentIndicatorIndex = 0;
        fillView(llIndication);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                computeCategoryContainer();
            }
        });
    }

    /**
     * Clears both containers and both lists first, so repeated calls never duplicate tabs. The
     * parameter shadows the llIndication field, so a call with llIndication2 clears and refills
     * only that container. Index 0 is drawn selected, matching the page the ViewPager opens on.
     */
    private void fillView(LinearLayout llIndication) {
        llIndication.removeAllViews(); // 一级分类的容器
        llIndication2.removeAllViews(); // 非滚动条下，直接填充在这里
        mIndicatorList.clear();
        mIndicatorTitleList.clear();
        for (int i = 0; i < strs.length; i++) {
            View indicator = View.inflate(this, R.layout.about_fragment_indicator,
                    null); // 布局中一级分类的布局

            TextView tvIndicator = (TextView) indicator
                    .findViewById(R.id.tvIndicator); // 一级分类底下的TextView
            if (i == 0) {
                indicator
                        .setBackgroundResource(R.drawable.bg_about_category_selector);
                tvIndicator
                        .setTextAppearance(mActivity, R.style.about_indicator_selected);
            }
            tvIndicator.setText(strs[i]); // 填充一级分类名称
            mIndicatorList.add(indicator);
            mIndicatorTitleList.add(tvIndicator);
            // Each listener keeps its own index, so a tap pages to exactly that tab.
            indicator.setOnClickListener(new IndicatorOnClickListener(i));
            llIndication.addView(indicator);
        }

        llIndication.postInvalidate();
    }

    /**
     * folioWidth is the share each tab would get in a fixed row, rounded up: a 720 px strip with 4
     * tabs gives ceil(720 / 4) = 180. If the widest indicator is, say, 200, the row cannot fit, so
     * the scroll strip stays. Otherwise the tabs are re-inflated into llIndication2, each with
     * width 0 and weight 1 against a weight sum equal to the tab count, so they split the row
     * evenly.
     */
    private void computeCategoryContainer() {
        mIndicatorWidthList.clear();

        mIndicatorParentWidth = hsvIndicator.getWidth();
        int folioWidth = (int) Math.ceil((double) mIndicatorParentWidth
                / mIndicatorList.size()); // 一级分类的矩形的精确整数长度，indicator 外层view的宽度/分类的个数个

        int maxWidth = 0;
        for (View view : mIndicatorList) {
            maxWidth = Math.max(maxWidth, view.getWidth()); // 外层view中indicator的宽度

            // Kept for the scroll offsets computed in onPageSelected.
            mIndicatorWidthList.add(view.getWidth());
        }

        int totalWidth = maxWidth * mIndicatorList.size();
        if (maxWidth > folioWidth || totalWidth > hsvIndicator.getWidth()) {
            // 一级分类滚动,
            // 如果一级分类的宽度
            // 超过了要占据的宽度

            llIndication2.setVisibility(View.GONE);
            hsvIndicator.setVisibility(View.VISIBLE);
            hsvIndicator.invalidate();
        } else {
            // 单屏显示时
            hsvIndicator.setVisibility(View.GONE);
            llIndication2.setWeightSum(mIndicatorList.size());
            // Replaces mIndicatorList with fresh views in the fixed row, so later selection
            // styling applies to these views.
            fillView(llIndication2);
            for (View view : mIndicatorList) {
                LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) view
                        .getLayoutParams();
                vlp.width = 0;
                vlp.weight = 1;
                view.setLayoutParams(vlp);
            }
            llIndication2.setVisibility(View.VISIBLE);
            llIndication2.invalidate();
        }
        // Pages are built only after the layout choice, so they are created inside the posted task
        // rather than in onCreate.
        initFragment();
    }

    /**
     * 为每个分类创建Fragment，并交给ViewPager切换
     */
    private void initFragment() {
        // create fragments
        mCurrentIndicatorIndex = 0;
        WebViewerParams params;
        mFragmentList.clear();
        WebAppViewerFragment webFragment;
        // One page per tab name, in the same order, so ViewPager position i matches indicator i.
        for (int i = 0; i < strs.length; i++) {
            params = new WebViewerParams();
            params.setUseClientTool(0);
            params.setUrl(String.format(url,arrays[i])); // 设置加载的资源地址
            params.setScalability(true); // 设置是否允许缩放
            webFragment = WebAppViewerFragment.newInstance(params); // 创建可以装载Web的Fragment

            mFragmentList.add(webFragment);

        }

        // The adapter keeps this same list object, and its count comes from strs.length, which
        // equals the list size after the loop above.
        fmAdapter = new MyFragmentAdapter(getSupportFragmentManager(),
                mFragmentList);
        vpMessage.setAdapter(fmAdapter);
        vpMessage.setOnPageChangeListener(new MessagePageOnChangeListener());
    }

    /**
     * 初始化组件，并给组件设置点击事件
     */
    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);

        rlIndicator = findViewById(R.id.rlIndicator);
        hsvIndicator = (HorizontalScrollView) findViewById(R.id.hsvIndicator);
        llIndication = (LinearLayout) findViewById(R.id.llIndication);
        llIndication2 = (LinearLayout) findViewById(R.id.llIndication2);
        vpMessage = (ViewPager) findViewById(R.id.vpMessage);
        refresh = findViewById(R.id.refresh);

        tvBack.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Depends on mFragmentList being indexed like the ViewPager pages; the cast holds because
        // initFragment adds only WebAppViewerFragment instances.
        WebAppViewerFragment webAppViewerFragment = (WebAppViewerFragment) mFragmentList
                .get(vpMessage.getCurrentItem()); // 根据vpMessage当前显示的fragment的索引
        if (webAppViewerFragment.canGoBack()) // 先判断该fragment 能否返回上一页
        {
            webAppViewerFragment.onBackPressed(); // 返回上一页
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The on-screen back text takes the same path as the hardware back key, so it also steps
        // back in web history first.
        if (id == R.id.tvBack)
            onBackPressed();
    }

    private class IndicatorOnClickListener implements OnClickListener {

        private final int mPosition;

        IndicatorOnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {

            // When the position differs from the current page, the change fires onPageSelected,
            // which moves the highlight.
            vpMessage.setCurrentItem(mPosition, true); // 显示指定索引的fragment。
        }

    }

    /**
     * Returning POSITION_NONE from getItemPosition makes the ViewPager treat every page as changed
     * when the adapter is notified, so pages are re-created rather than kept.
     */
    class MyFragmentAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList;

        public MyFragmentAdapter(FragmentManager fm,
                                 List<Fragment> mFragmentList) {
            super(fm);
            this.mFragmentList = mFragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The count is read from strs, not from the stored list; both have the same length
            // once initFragment has run.
            return strs.length;
        }

        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE;
        }

    }

    private class MessagePageOnChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        /**
         * Moving forward, px is the right edge of the selected tab plus half of the next tab, and
         * the strip scrolls by however far that passes the visible width. With widths 100, 120,
         * 140, 160 in a 300 px strip, going from 0 to 2 gives px = 360 + 80 = 440, so the strip
         * scrolls to 140. Moving back to 1 gives px = 100 - 50 = 50, so the strip scrolls to 50.
         */
        @Override
        public void onPageSelected(int position) {
            if (position < 0 || position >= mIndicatorList.size()) // 数组越界判断
            {
                return;
            }
            // Measures the widths here if computeCategoryContainer has not filled the list yet.
            if (mIndicatorWidthList == null || mIndicatorWidthList.isEmpty()) {
                // 只计算一次
                mIndicatorParentWidth = hsvIndicator.getWidth();
                mIndicatorWidthList = new ArrayList<Integer>();
                for (int i = 0; i < mIndicatorList.size(); i++) {
                    mIndicatorWidthList.add(mIndicatorList.get(i)
                            .getWidth());
                }
            }

            int px = 0;
            if (position > mCurrentIndicatorIndex) {

                for (int i = 0; i <= position; i++) {
                    px += mIndicatorWidthList.get(i);
                }
                if (position < mIndicatorList.size() - 1) {
                    px += mIndicatorWidthList.get(position + 1) / 2;
                }

                // No scroll happens while the target edge is still within the visible width.
                if (px > mIndicatorParentWidth) {
                    hsvIndicator.smoothScrollTo(px - mIndicatorParentWidth,
                            0);
                }
            } else {
                for (int i = 0; i < position; i++) {
                    px += mIndicatorWidthList.get(i);
                }
                if (position > 0) {
                    px -= mIndicatorWidthList.get(position - 1) / 2;
                }

                if (px < mIndicatorParentWidth) {
                    hsvIndicator.smoothScrollTo(px, 0);
                }
            }

            // 清空一级分类背景色
            for (int i = 0; i < mIndicatorList.size(); i++) {
                mIndicatorList.get(i).setBackgroundColor(
                        getResources().getColor(R.color.mainbottom_bg));
                mIndicatorTitleList.get(i).setTextAppearance(mActivity,
                        R.style.about_indicator_default);
            }
            // 设置当前一级分类的样式
            mIndicatorList.get(position).setBackgroundResource(
                    R.drawable.bg_about_category_selector);
            mIndicatorTitleList.get(position).setTextAppearance(mActivity,
                    R.style.about_indicator_selected);
            // Stored so that the next selection knows which direction it moved.
            mCurrentIndicatorIndex = position;
        }
    }
}
