/*
 * Builds a screen of three swipeable tabs, each a list fragment that receives its own request URL
 * under the "requestUrl" bundle key. onCreate inflates the layout, styles the pager title strip,
 * attaches an NPTabsAdapter and adds the tabs in the order all, location, hot. The adapter's
 * position order therefore follows that call order. The done button and every other finish path
 * close the screen with the same exit animation.
 */
package com.gartetor.ui.contentcenter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.util.DisplayUtil;
import com.belvoro.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ContentCenterNPTabActivity extends DefaultFragmentActivity implements View.OnClickListener {
	
	private Context context;
	private PagerTitleStrip mPagerTitle;
	private final String TAG_HOTRECOMMEND = "热门";
	private final String TAG_ALL = "全部";
	private final String TAG_LOCATION = "地区";
	private NPTabsAdapter mTabsAdapter;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.content_center_fragment_tabs);
		
		findViewById(R.id.btnDone).setOnClickListener(this);
		mPagerTitle = (PagerTitleStrip) findViewById(R.id.pagerTitle);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.newspaper);
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		initPagerTitle();
		
		// The adapter must be set on the pager before tabs are added, so each addTab call fills an
		// adapter the pager already observes.
		mTabsAdapter = new NPTabsAdapter(this);
		mViewPager.setAdapter(mTabsAdapter);
		addAllNPFragment();
		addLocationNPFragment();
		addHotNPFragment();
		// Opens on the index TABS_COUNT / 2 rather than on the first tab added.
		mViewPager.setCurrentItem(NPTabsAdapter.TABS_COUNT / 2);
	}
	
	private void initPagerTitle() {
		// Posted to the pager so it runs after layout, once the title strip has created its child
		// TextViews; run directly here, the child count could be zero.
		mViewPager.post(new Runnable() {
			
			@Override
			public void run() {
				mPagerTitle.setBackgroundResource(R.drawable.tab_indicator_holo);
				for (int j = 0; j < mPagerTitle.getChildCount(); j++) {
					TextView textView = (TextView) mPagerTitle.getChildAt(j);
					// Only the child at index 1 gets half the screen width, the selected state and
					// its own indicator background.
					if (j == 1) {
						textView.setWidth(DisplayUtil.getScreenWidthInPx(context) / 2);
						textView.setSelected(true);
						textView.setBackgroundResource(R.drawable.tab_indicator_holo);
					}
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(16);
					XmlResourceParser parser = getResources().getXml(
							R.drawable.fragement_tabwidget_indicator);
					// If parsing the color state list fails, the stack trace is printed and the
					// label keeps its current color.
					try {
						textView.setTextColor(
								ColorStateList.createFromXml(getResources(), parser));
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					int p = DisplayUtil.dp2px(ContentCenterNPTabActivity.this, 10);
					// The extra 5 on the bottom is raw pixels, not dp: at density 2, p is 20 and
					// the bottom padding is 25.
					textView.setPadding(p, p, p, p + 5);
				}
			}
		});
	}

	private void addHotNPFragment() {
		Bundle bundle = new Bundle();
		bundle.putString("requestUrl", WebInterfaces.RESOURCE_NP_HOT);
		mTabsAdapter.addTab(NPCommonListFragmentActivity.NPCommonListFragment.class, bundle, TAG_HOTRECOMMEND);
	}
	
	private void addLocationNPFragment() {
		Bundle bundle = new Bundle();
		bundle.putString("requestUrl", WebInterfaces.RESOURCE_NP_AREA_INFO);
		mTabsAdapter.addTab(NPExpandableListFragmentActivity.NPExpandableListFragment.class, bundle, TAG_LOCATION);
	}
	
	private void addAllNPFragment() {
		Bundle bundle = new Bundle();
		bundle.putString("requestUrl", WebInterfaces.RESOURCE_NP_URL_PAGE);
		mTabsAdapter.addTab(NPCommonListFragmentActivity.NPCommonListFragment.class, bundle, TAG_ALL);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Overriding finish applies the slide-out animation to every close, including the one
		// started by onClick.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
	
}
