/*
 * Sorts a fling into a right, left or downward swipe, or a weaker downward "turn down", by
 * comparing the start and end points with the velocities. Each match first calls a no-op
 * deprecated notifier, then a hook whose boolean becomes onFling's result. Subclasses override
 * these hooks to react, and a single tap is forwarded to onSingleTapUpDetected the same way.
 */
package com.gartetor.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGestureListener implements GestureDetector.OnGestureListener {

	public static final int flip_min_distance = 50;
	public static final int flip_min_speed = 50;
	public static final int EVENT_MOVE_X = -70;
	private Context context;


	public MyGestureListener(Context context) {
		this.context = context;
	}

	/**
	 * 根据滑动方向区分右滑、左滑、下滑及下拉操作
	 * @param e1
	 *            第1次滑动点坐标
	 * @param e2
	 *            第2次滑动点坐标
	 * @param velocityX
	 *            左右滑动的速度
	 * @param velocityY
	 *            上下滑动的速度
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		// Without both events no direction can be measured, so no hook runs and the fling is
		// reported as not handled.
		if (e1 == null || e2 == null) {
			result = false;
		} else {
			// Each angle flag is true only when movement along one axis, in one direction, is
			// larger than the movement along the other axis. The right and down flags can never
			// both hold.
			boolean angle2Left = e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY()) ? true : false;
			boolean angle2Right = e1.getX() - e2.getX() > Math.abs(e2.getY() - e1.getY()) ? true : false;
			boolean angle2down = e2.getY() - e1.getY() > Math.abs(e2.getX() - e1.getX()) ? true : false;

			//判断是否下拉动作
			boolean turnDown = e2.getY() - e1.getY() > 0;
			// Worked example: the first point is (100,200) and the second is (180,230). Then
			// dx=80>50 and |dy|=30<80, so with |velocityX|>50 this is a right fling.
			if (e2.getX() - e1.getX() > flip_min_distance
					&& Math.abs(velocityX) > flip_min_speed && angle2Left) {

				onFling2RightDetected();
				result = onFling2Right();
			} else if (e1.getX() - e2.getX() > flip_min_distance
					&& Math.abs(velocityX) > flip_min_speed && angle2Right) {

				onFling2LeftDetected();
				result = onFling2Left();
			} else if (e2.getY() - e1.getY() > 100
					&& Math.abs(velocityY) > flip_min_speed && angle2down) {

				onFling2DownDetected();
				result = onFling2Down();
			} else if (turnDown) {
				isTurnDown();
				result = onTurnDown();
			}
		}
		return result;
	}


	@Deprecated
	public void onFling2RightDetected() {};
	/**
	 * These defaults return false, so a listener without overrides reports every gesture as
	 * unconsumed.
	 */
	public boolean onFling2Right(){return false;};
	@Deprecated
	public void onFling2DownDetected(){};
	public boolean onFling2Down(){return false;};;
	@Deprecated
	public void onFling2LeftDetected(){};
	public boolean onFling2Left(){return false;};
	@Deprecated
	public void isTurnDown(){};
	public boolean onTurnDown(){return false;};
	public boolean onSingleTapUpDetected(){return false;};
	public boolean onSingleTapUpOutDisplayDistrictDetected(){return false;};

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return onSingleTapUpDetected();
	}

}
