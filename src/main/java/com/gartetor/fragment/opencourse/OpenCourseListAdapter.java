/*
 * Backs a ListView of open courses and also serves as its item-click listener. Rows reuse their
 * views through a ViewHolder kept in the row's tag. A cover image is looked for first in a local
 * file whose path is derived from its URL; if that file is missing, the image is fetched from the
 * network and the result is saved to that path for next time. add and clear post their change to
 * the UI thread, so a loader thread can call them, and a click builds a VideoSeriesInfo from the
 * course and opens the player activity.
 */
package com.gartetor.fragment.opencourse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.document.OpenCourseRecommendInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.Utils;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公开课列表(分类列表、搜索结果)：点击一门课打开播放界面
 */
public class OpenCourseListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Activity activity;
	private ListView listView;
	/**
	 * Changed only inside runOnUiThread, so it never shifts between the ListView's getCount and
	 * getView calls on the UI thread.
	 */
	private List<OpenCourseRecommendInfo> list = new ArrayList<OpenCourseRecommendInfo>();
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();

	class ViewHolder {
		public ImageView ivCover;
		public TextView tvName;
		public TextView tvLecturer;
		public TextView tvSummary;
		public TextView tvPeriod;
	}

	public OpenCourseListAdapter(Activity activity, ListView listView) {
		this.activity = activity;
		this.listView = listView;
		listView.setOnItemClickListener(this);
	}

	public void add(final OpenCourseRecommendInfo recommendInfo) {
		// The add and its notifyDataSetChanged run together on the UI thread, and items appear in
		// the order add was called.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				list.add(recommendInfo);
				notifyDataSetChanged();
			}
		});
	}

	public void clear() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				list.clear();
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.opencourse_list_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivOpenCourseCover);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvOpenCourseName);
			holder.tvLecturer = (TextView) convertView.findViewById(R.id.tvOpenCourseLecturer);
			holder.tvSummary = (TextView) convertView.findViewById(R.id.tvOpenCourseSummary);
			holder.tvPeriod = (TextView) convertView.findViewById(R.id.tvOpenCoursePeriod);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OpenCourseRecommendInfo info = list.get(position);
		holder.tvName.setText(info.getVideoname());
		holder.tvLecturer.setText(info.getLecturer());
		holder.tvSummary.setText(info.getSummary());
		// Example: a period of 12 shows as 共12讲.
		holder.tvPeriod.setText(String.format("共%d讲", info.getPeriod()));

		final String coverUrl = info.getVideocover();
		// The URL goes into the image's tag so that a late download can tell whether this recycled
		// row still shows the same course.
		holder.ivCover.setTag(coverUrl);
		// Clears the bitmap left by the row's previous item, so a recycled row stays blank until
		// its own cover arrives, or for good if the URL is null or empty.
		holder.ivCover.setImageBitmap(null);
		if (coverUrl != null && coverUrl.length() > 0) {
			final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(coverUrl);
			// A cover already on disk is decoded synchronously and shown at once, with no network
			// request.
			Bitmap bitmapLocal = mImageLoader.loadLocalImageSync(path);
			if (bitmapLocal != null) {
				holder.ivCover.setImageBitmap(bitmapLocal);
			} else {
				mImageLoader.loadImage(coverUrl, new SimpleOnLoadingListener() {
					@Override
					public void onComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							// The bitmap is saved even if the row has moved on, so the next
							// getView for this course finds the file.
							Utils.savePNG(loadedImage, path);
							// Paints only if the tag still matches. Example: the row is reused for
							// course B while A's cover is loading, so A's bitmap is dropped.
							if (coverUrl.equals(holder.ivCover.getTag())) {
								holder.ivCover.setImageBitmap(loadedImage);
							}
						}
					}
				});
			}
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header views, and subtracting them gives the list index.
		// Example: with one header, position 1 is item 0, and clicks on headers or footers fall
		// outside 0..size-1 and are ignored.
		int index = position - listView.getHeaderViewsCount();
		if (index < 0 || index >= list.size()) {
			return;
		}
		OpenCourseRecommendInfo recommendInfo = list.get(index);
		VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
		seriesInfo.setSerid(recommendInfo.getVideoid() + "");
		seriesInfo.setTitle(recommendInfo.getVideoname());
		seriesInfo.setAbstracts(recommendInfo.getSummary());
		seriesInfo.setSpeakerIntroduction(recommendInfo.getInstructors());
		seriesInfo.setKeySpeaker(recommendInfo.getLecturer());
		seriesInfo.setSpeakerPosition(recommendInfo.getPosition());

		// The player gets the series plus fixed flags, and the video list URL is formatted from
		// OPENCOURSE_DETAIL_URL with the course's video id.
		Intent intent = new Intent(activity, SsvideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("SeriesInfo", seriesInfo);
		bundle.putInt("videoType", 1);
		bundle.putBoolean("canTraceAfter", true);
		bundle.putInt("moduleId", 1);
		bundle.putString("from", "opencource");
		bundle.putString("videoListUrl", String.format(WebInterfaces.OPENCOURSE_DETAIL_URL, recommendInfo.getVideoid()));
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
