/*
 * Gesture listener that routes single taps outside a fixed rectangle anchored at the top-left
 * corner to onSingleTapUpOutDisplayDistrictDetected, which returns false here, while taps inside
 * fall through to MyGestureListener.
 */
package com.gartetor.util;

import android.content.Context;
import android.view.MotionEvent;

public class MyGestureListenerHD extends MyGestureListener {
	public static final int DEFAULT_FINISH_ALPHA = 0;	//透明渐变
	public static final int DEFAULT_FINISH_HOLD = 1;
	public static final int flip_min_distance = 100;
	private Context context;

	public MyGestureListenerHD(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onFling2RightDetected() {
		super.onFling2RightDetected();
	}

	@Override
	public boolean onSingleTapUpOutDisplayDistrictDetected() {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(isOutDisplayDistrict(e.getX(),e.getY())){
			return onSingleTapUpOutDisplayDistrictDetected();
		}else{
			return super.onSingleTapUp(e);
		}
	}

	private boolean isOutDisplayDistrict(float x, float y){
		int[] activitySize = getDefaultActivitySize(context);
		return !(x > 0 && x < activitySize[0] && y > 0 && y < activitySize[1]);
	}

	/**
	 * The rectangle is two-thirds of the shorter screen side wide and half of the longer side tall
	 * in either orientation: 1080x1920 gives 720x960. Points on the edges, such as an x of 0,
	 * count as outside.
	 */
	private int[] getDefaultActivitySize(Context context) {
		int size[] = new int[2];
		int h = DisplayUtil.getScreenHeightInPx(context);
		int w = DisplayUtil.getScreenWidthInPx(context);
		if (h > w) {
			size[0] = w * 2 / 3;
			size[1] = h / 2;
		} else {
			size[0] = h * 2 / 3;
			size[1] = w / 2;
		}
		return size;
	}
}
