/*
 * Shows the details of one recommended open course, passed in as a Parcelable argument, and opens
 * the video player for it. newInstance stores the course info in the arguments. onCreateView binds
 * the labels and play button, then onActivityCreated reads the info, fills the labels, adds a
 * child cover-image fragment that carries the same info, and wires the button. A tap on the button
 * or on the cover builds a VideoSeriesInfo and starts SsvideoPlayerActivity with the same set of
 * extras, though the cover path copies more speaker fields.
 */
package com.gartetor.fragment.opencourse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.document.OpenCourseRecommendInfo;
import com.gartetor.fragment.abstractFragment.ImageFromUrlFragment;
import com.belvoro.R;

public class OpenCourseRecommendDetailFragment extends Fragment implements View.OnClickListener 
{
	/**
	 * Arguments key for the course info, both in this fragment and in the child image fragment,
	 * which reads it back in its own click handler.
	 */
	public static final String RECOMMEND_INFO = "recommendInfo";
	private TextView tvRecommendTitle;
	private TextView tvCollegeContent;
	private TextView tvLecturerContent;
	private TextView tvPeriodContent;
	private TextView tvSummaryContent;
	private Button btnPlay;
	
	private static final String TAG = OpenCourseRecommendDetailFragment.class.getSimpleName();
	private OpenCourseRecommendInfo recommendInfo;
	
	public static Fragment newInstance(OpenCourseRecommendInfo openCourseRecommendInfo)
	{
		OpenCourseRecommendDetailFragment fragment = new OpenCourseRecommendDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(RECOMMEND_INFO, openCourseRecommendInfo);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.opencourse_recommend_detail, container, false);
		tvRecommendTitle = (TextView) view.findViewById(R.id.tvRecommendTitle);
		tvCollegeContent = (TextView)view.findViewById(R.id.tvCollegeContent);
		tvLecturerContent = (TextView)view.findViewById(R.id.tvLecturerContent);
		tvPeriodContent = (TextView)view.findViewById(R.id.tvPeriodContent);
		tvSummaryContent = (TextView)view.findViewById(R.id.tvSummaryContent);
		btnPlay = (Button)view.findViewById(R.id.btnPlay);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Requires creation through newInstance, since the arguments bundle is only set there.
		// recommendInfo must be assigned before showPicture runs, because showPicture copies it
		// into the child's arguments.
		recommendInfo = (OpenCourseRecommendInfo) getArguments().getParcelable(RECOMMEND_INFO);
		showPicture(recommendInfo.getVideobigcover());
		tvRecommendTitle.setText(recommendInfo.getVideoname());
		tvCollegeContent.setText("学校：" + recommendInfo.getCollege());
		tvLecturerContent.setText("讲师：" + recommendInfo.getLecturer());
		tvPeriodContent.setText("讲时：" + recommendInfo.getPeriod());
		tvSummaryContent.setText("简介：" + recommendInfo.getSummary());
		btnPlay.setOnClickListener(this);
	}

	
	private void showPicture(String iphCover)
	{
		// With an empty cover URL no child fragment is added, so the flPicture container stays
		// empty.
		if (!StringUtil.isEmpty(iphCover))
		{
			FragmentManager fm = getChildFragmentManager();
			ImageFromUrlFragment fragment = ImageFromUrlFragment.newInstance(new MyImageFragment(), iphCover);
			// Passes the course to the child through its arguments, so the cover's click handler
			// needs no reference back to this fragment.
			fragment.getArguments().putParcelable(RECOMMEND_INFO, recommendInfo);
			// The cover URL doubles as the child fragment's tag.
			fm.beginTransaction().add(R.id.flPicture, fragment, iphCover).commit();
			Log.d(TAG, "showPicture");
		}
	}
	
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		// Runs after the launch so the new screen slides in from the right while this one holds.
		// This applies to the play-button path, which calls this fragment's startActivity.
		this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onClick(View view)
	{
		playRecommendVideo();
	}
	
	/**
	 * Static so the framework can recreate it without an outer instance. Its only data comes from
	 * its arguments bundle.
	 */
	public static class MyImageFragment extends ImageFromUrlFragment
	{
		@Override
		public void onClick(View v)
		{
			VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
			OpenCourseRecommendInfo recommendInfo = (OpenCourseRecommendInfo)getArguments().getParcelable(RECOMMEND_INFO);
			int id = recommendInfo.getVideoid();
			// The numeric id becomes the series id string, for example 42 becomes "42".
			seriesInfo.setSerid(id + "");
			seriesInfo.setTitle(recommendInfo.getVideoname());
			seriesInfo.setAbstracts(recommendInfo.getSummary());
			seriesInfo.setSpeakerIntroduction(recommendInfo.getInstructors());
			seriesInfo.setKeySpeaker(recommendInfo.getLecturer());
			seriesInfo.setSpeakerPosition(recommendInfo.getPosition());
			
			Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("SeriesInfo", seriesInfo);
			bundle.putInt("videoType", 1);
			bundle.putBoolean("canTraceAfter", true);// 是否自动播放下一节
			bundle.putInt("moduleId", 1);
			bundle.putString("from", "opencource");
			// The same id is formatted into the detail URL, which the player receives as its video
			// list address.
			bundle.putString("videoListUrl", String.format(WebInterfaces.OPENCOURSE_DETAIL_URL, id));
			intent.putExtras(bundle);
			startActivity(intent);
		}
		@Override
		protected int getResourceLayout()
		{
			return R.layout.fragment_image;
		}
	}
	
	/**
	 * Sends the same extras as the cover click, but only the id and title are set on the series
	 * info.
	 */
	private void playRecommendVideo()
	{
		VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
		seriesInfo.setSerid(recommendInfo.getVideoid() + "");
		seriesInfo.setTitle(recommendInfo.getVideoname());
		
		Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("SeriesInfo", seriesInfo);
		bundle.putInt("videoType", 1);
		bundle.putBoolean("canTraceAfter", true);// 是否自动播放下一节
		bundle.putInt("moduleId", 1);
		bundle.putString("from", "opencource");
		bundle.putString("videoListUrl", String.format(WebInterfaces.OPENCOURSE_DETAIL_URL, recommendInfo.getVideoid()));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
}
