/*
 * Turns flings and single taps from a GestureDetector into overridable hooks. onFling compares the
 * gesture's start and end points and takes the first matching branch: rightward, leftward,
 * downward fling, else any downward drift. Each branch calls a deprecated void hook and then a
 * boolean hook whose result becomes the return value. All hooks return false by default, so
 * gestures count as unconsumed unless a subclass overrides them.
 */
package com.elnoren.video.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGestureListener implements GestureDetector.OnGestureListener {
	
	/** 水平方向单位时间内像素差值,检测轻移动 */
	public final static int EVENT_MOVE_X = -70;
	/** X和Y方向移动距离 */
	public final static int flip_min_distance = 50;
	/** X或Y方向的速度大小 */
	public final static int flip_min_speed = 50;
	
	private Context context;
	
	public MyGestureListener(Context context){
		this.context = context;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
			float velocityY) {
		boolean result = false;
		if(event1 != null && event2 != null){
			// 水平轻移 为了手势操作时 用户并不需要直线滑动
			boolean moveXLeft = event2.getX() - event1.getX() > Math.abs(event2.getY() - event1.getY())? true:false;
			boolean moveXRight = event1.getX() - event2.getX() > Math.abs(event2.getY() - event1.getY())? true:false;
			// 纵向轻移
			boolean moveDown = event2.getY() - event1.getY() > Math.abs(event2.getX() - event1.getX())? true:false;
			// 纵向有向下的位移
			boolean isUp = event2.getY() - event1.getY() > 0? true:false;
			// For example, from (100,100) to (180,120) with velocityX 300: dx 80 beats both 50 and
			// |dy| 20, so the rightward branch runs; a downward fling below needs more than 100
			// px, twice the horizontal distance.
			if (event2.getX() - event1.getX() > flip_min_distance && Math.abs(velocityX) > flip_min_speed && moveXLeft) {
				onFling2RightDetected();// 右轻移事件
				result = onFling2Right();
	        } else if (event1.getX() - event2.getX() > flip_min_distance && Math.abs(velocityX) > flip_min_speed && moveXRight) {
	        	onFling2LeftDetected();// 左轻移事件
	        	result = onFling2Left();
	        }else if (event2.getY() - event1.getY() > flip_min_distance*2 && Math.abs(velocityY) > flip_min_speed && moveDown) {
		        // Fling down
	        	onFling2DownDetected();// 下轻移事件
	        	result = onFling2Down();
	        }else if (isUp) {
	        	// Any downward move that matched no branch above lands here however small; upward
	        	// moves that are not horizontal flings return false.
	        	isTurnDown();
	        	result = onTurnDown();
	        }
		}
		return result;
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
	public boolean onSingleTapUp(MotionEvent event) {
		// The detector reports whatever onSingleTapUpDetected returns.
		return onSingleTapUpDetected();
	}
	
	/** 右轻移事件动作 */
	@Deprecated
	public void onFling2RightDetected() {}
	/** 右轻移事件 用户自定义操作 */
	public boolean onFling2Right(){
		// Subclasses override these boolean hooks to act on the gesture and return true to consume
		// it.
		return false;
	}
	/** 左轻移事件动作 */
	@Deprecated
	public void onFling2LeftDetected() {}
	/** 左轻移事件动作 用户自定义操作 */
	public boolean onFling2Left(){
		return false;
	}
	/** 下轻移事件动作 */
	@Deprecated
	public void onFling2DownDetected() {}
	/** 下轻移事件动作 用户自定义操作 */
	public boolean onFling2Down(){
		return false;
	}
	/** 向下移动但未达到下轻移条件时的事件动作 */
	@Deprecated
	public void isTurnDown() {}
	/** 向下移动但未达到下轻移条件时的事件动作 用户自定义操作 */
	public boolean onTurnDown(){
		return false;
	}
	
	/** 视频区域单击事件 */
	public boolean onSingleTapUpDetected(){
		return false;
	}
	/** 单点  视频播放区域外 */
	public boolean onSingleTapUpOutDisplayDistrictDetected(){
		return false;
	}

}
