/*
 * Video version of the subscription screen. It inflates its own grid layout, uses MyVideosAdapter
 * and loads with the value 3 instead of 2. It opens a series in SsvideoPlayerActivity and uses the
 * video content center for adding. After each load, it appends one null entry so the grid ends
 * with the add item.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.ui.contentcenter.ContentCenterVideoActivity;
import com.gartetor.util.StatWrapper;
import com.belvoro.R;

public class MyVideos extends MySubscriptionActivity {

	@Override
	protected void injectViews() {
		super.injectViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		// The grid layout is inflated on its own; the base onCreate puts it into viewSwitcher.
		gridViewContainer = inflater.inflate(R.layout.my_video_grid, null);
		gvSubscriptions = (GridView) gridViewContainer.findViewById(R.id.gvVideo);
		viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);

		// tvTitle was assigned by super.injectViews, so it can be set here.
		tvTitle.setText(R.string.my_video);
	}

	@Override
	public void initAdapter() {
		adapter = new MyVideosAdapter(this, channelList);
	}

	@Override
	protected void loadData() {
		// Same steps as the base loadData, but the task receives 3.
		if (task != null && !task.isFinished()) {
			if (!task.isCancelled()) {
				task.cancel(true);
			}
		}
		task = new SubscribedChannelsLoadTask(this);
		task.setAsyncTaskListener(new SubscriptionAsyncTaskListener());
		task.setCollectionsDao(collectionsDao);
		task.execute(String.valueOf(3));
	}

	@Override
	public void gotoDetailPage(RssChannelInfo channelInfo) {
		// Builds a VideoSeriesInfo from the channel's id and title and passes it to the player
		// along with fixed extras.
		VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
		seriesInfo.setSerid(channelInfo.getUuid());
		seriesInfo.setTitle(channelInfo.getChannel());

		Intent intent = new Intent(this, SsvideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("SeriesInfo", seriesInfo);
		bundle.putInt("videoType", 1);
		bundle.putString("from", "subscription");
		bundle.putInt("resourceType", 3);
		bundle.putInt("moduleId", 3);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void gotoAddSubscriptionPage() {
		Intent intent = new Intent(this, ContentCenterVideoActivity.class);
		// The content center is opened with a catalog object whose type and id are fixed here.
		RssCataInfo cata = new RssCataInfo();
		cata.setCataName("视频");
		cata.setResourceType(3);
		cata.setCataId("-3");
		intent.putExtra("cata", cata);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);

		StatWrapper.onUseSubscribe(this);
	}

	// a trailing null entry is shown as the "add" item
	@Override
	protected void addEmptyView() {
		// Runs after each load, and onPreExecute clears the list first, so only one null entry
		// remains; with the base makeUndragablePositions, it is the only locked position.
		channelList.add(null);
	}
}
