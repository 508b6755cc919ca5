/*
 * Runs an auto-advancing cover carousel for subclasses that supply coverFlowMove. After the
 * activity is created, a Timer ticks every 5000 ms on its own thread and posts message 0 to a
 * main-thread Handler, which calls coverFlowMove. A touch press pauses and cancels the task, and a
 * release schedules a fresh one. onDestroy stops the timer and drops queued messages.
 */
package com.gartetor.coverFlow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belvoro.R;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.fragment.RoboFragment;

public abstract class CoverFlowFragment extends RoboFragment implements View.OnTouchListener, AdapterView.OnItemClickListener {

	protected View view;
	
	// 封面轮换
	protected FancyCoverFlow fCoverFlow;
	// 回调接口
	protected OnCoverItemClickListener listener;

	protected String remUrl;
	protected int type;
	protected boolean mPause = false;// 是否停止滚动

	protected Timer timerFlowCover; // 封面轮换定时器
	protected FlowCoverTimeTask taskFlowCover;
	protected final int TIMER_FLOWCOVER_DURATION = 5000; // 封面自动加载更新间隔时间

	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					coverFlowMove();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setCoverFlow();
		
		// 封面定时器
		timerFlowCover = new Timer();
		taskFlowCover = new FlowCoverTimeTask();
		// Delay and period are both 5000 ms, so the first advance comes 5 s after creation.
		timerFlowCover.schedule(taskFlowCover, TIMER_FLOWCOVER_DURATION, TIMER_FLOWCOVER_DURATION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_coverflow, null);
		fCoverFlow = (FancyCoverFlow) view.findViewById(R.id.fancyCoverFlow);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// OnCoverItemClickListener.
		listener = (OnCoverItemClickListener) activity;
	}

	private void setCoverFlow() {
		// 修改未选中图片透明度
		fCoverFlow.setUnselectedAlpha(1.0f);
		// 修改未选中图片饱和度
		fCoverFlow.setUnselectedSaturation(0.0f);
		// 修改未选中图片大小
		fCoverFlow.setUnselectedScale(0.6f);
		// 近大远小
		fCoverFlow.setMaxRotation(45);
		fCoverFlow.setScaleDownGravity(0.5f);
		
		fCoverFlow.setOnItemClickListener(this);
		
		fCoverFlow.setOnTouchListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timerFlowCover != null) {
			timerFlowCover.cancel();
		}
		// Discards ticks already queued, so coverFlowMove is not run after destruction.
		mHandler.removeMessages(0);
	}

	public abstract void coverFlowMove();

	/**
	 * 回调函数接口
	 */
	public interface OnCoverItemClickListener {
		public void OnCoverItemClick(Object obj);

		public void OnLoadOver();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mPause = true;
			if (!taskFlowCover.isTaskCanced()) {
				taskFlowCover.cancel();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			mPause = false;
			// A cancelled TimerTask cannot be scheduled again, so a new instance is made, and the
			// flag keeps a repeated ACTION_UP from scheduling twice.
			if (taskFlowCover.isTaskCanced()) {
				taskFlowCover = new FlowCoverTimeTask();
				timerFlowCover.schedule(taskFlowCover, TIMER_FLOWCOVER_DURATION, TIMER_FLOWCOVER_DURATION);
			}
		}

		// Returning false leaves the touch to the carousel for scrolling and item clicks.
		return false;
	}

	/**
	 * Update Flow Cover
	 * 
	 */
	class FlowCoverTimeTask extends TimerTask {

		private boolean isTaskCanced;

		FlowCoverTimeTask() {
			setTaskCanced(false);
		}

		public void run() {
			// A tick that fires between the press and the cancel posts nothing while paused.
			if (!mPause) {
				mHandler.obtainMessage(0).sendToTarget();
			}
		}

		public boolean cancel() {
			// TimerTask has no public cancelled query, so the flag records it for onTouch.
			isTaskCanced = true;
			return super.cancel();
		}

		public boolean isTaskCanced() {
			return isTaskCanced;
		}

		public void setTaskCanced(boolean isTaskCanced) {
			this.isTaskCanced = isTaskCanced;
		}
	}
}
