/*
 * Specializes the subscription activity for newspapers: it inflates the newspaper grid, plugs in
 * MyNewspapersAdapter and loads subscribed channels with a SubscribedChannelsLoadTask whose result
 * goes to the base class listener. Taps on a channel open its content screen, and the add entry
 * opens the newspaper subscription screen.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.view.LayoutInflater;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.ui.contentcenter.NPSubscriptionActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

public class MyNewspapers extends MySubscriptionActivity {

	@Override
	protected void injectViews() {
		super.injectViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		// The grid is inflated detached here, and gridViewContainer and viewSwitcher are left for
		// the base class to use.
		gridViewContainer = inflater.inflate(R.layout.my_newspaper_grid, null);
		gvSubscriptions = (GridView) gridViewContainer
				.findViewById(R.id.gvNewspaper);
		viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
		tvTitle.setText(R.string.my_newspaper);
	}

	@Override
	public void initAdapter() {
		adapter = new MyNewspapersAdapter(this, channelList);
	}

	@Override
	protected void loadData() {
		// An unfinished earlier load is cancelled first, so only the newest task keeps running.
		if (task != null && !task.isFinished() && !task.isCancelled()) {
			task.cancel(true);
		}
		task = new SubscribedChannelsLoadTask(this);
		task.setAsyncTaskListener(new SubscriptionAsyncTaskListener());
		task.setCollectionsDao(collectionsDao);
		// The argument "2" matches the resource type set on the category in
		// gotoAddSubscriptionPage.
		task.execute(new String[] { String.valueOf(2) });
	}

	@Override
	public void gotoDetailPage(RssChannelInfo channelInfo) {
		Intent intent = new Intent(this, RssChannelContentActivity.class);
		intent.putExtra("channelInfo", channelInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		StatWrapper.onUseSubscribe(this);
	}

	@Override
	public void gotoAddSubscriptionPage() {
		Intent intent = new Intent(this, NPSubscriptionActivity.class);
		// Builds the category for the subscription screen in place, with the newspaper name,
		// resource type 2 and id "-2".
		RssCataInfo cata = new RssCataInfo();
		cata.setCataName("报纸");
		cata.setResourceType(2);
		cata.setCataId("-2");
		intent.putExtra("cata", cata);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	protected void addEmptyView() {
		// A null entry is appended to the channel list as the placeholder cell.
		channelList.add(null);
	}

	@Override
	protected void showWaitToast() {
		ToastManager.showTextToast(this,
				R.string.loading_newspaper_content_please_wait);
	}
}
