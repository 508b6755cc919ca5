/*
 * Turns horizontal swipes into page changes on a ViewFlipper, sliding the new child in from the
 * side that matches the swipe direction. onInterceptTouchEvent and onTouchEvent share the last
 * touch position and a three-value scroll state. A horizontal move beyond the slop marks FLIPPING,
 * which makes this view take the gesture from its children, and on release setCurrentItem moves
 * one page back or forward. The in-animations' listener sets MOVING while they run and IDLE when
 * they end. An optional GestureHandler is sent message codes for down, up and large vertical
 * moves, and an optional listener hears of each selected page.
 */
package com.gartetor.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.gartetor.util.L;
import com.belvoro.R;

/**
 * 可以左右滑动的ViewFlipper
 */
public class GestureViewFlipper extends ViewFlipper {
	
	private static final String TAG = GestureViewFlipper.class.getSimpleName();
	private Animation leftInAnim;
    private Animation leftOutAnim;
    private Animation rightInAnim;
    private Animation rightOutAnim;

	private int mCurItem;
    private float mLastX;
    private float mLastY;
    /**
     * Minimum distance in raw screen pixels a move must cover along its dominant axis to count;
     * for example, 60 px right with 20 px down passes, while 40 px right does not.
     */
    private int mTouchSlop = 50;

    public static final int SCROLL_STATE_IDLE = 0;//空闲
    public static final int SCROLL_STATE_FLIPPING = 1;//滑动抬起瞬间
    public static final int SCROLL_STATE_MOVING = 2;//动画过度状态
    /**
     * Shared by both touch methods and the animation listener, and changed only through
     * setScrollState.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

	private OnViewFlipperPageChangeListener mPageChangeListener;
    
	private GestureHandler gestureHandler;
    
    public interface OnViewFlipperPageChangeListener {
        /**
         * This method will be invoked when a new page becomes selected. Animation
         * is not necessarily complete.
         *
         * @param position Position index of the new selected page.
         */
        public void onPageSelected(int position);
    }
	
	public GestureViewFlipper(Context context) {
		super(context);
		initView(context);
	}

	public GestureViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Loads the four slide animations and fixes each at 500 ms; only the two in-animations get a
	 * MoveAnimListener, so the scroll state follows the incoming child's animation and not the
	 * outgoing one.
	 */
	private void initView(Context context){
		rightInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_alpha_in_right);
        leftOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_alpha_out_left);
        leftInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_alpha_in_left);
        rightOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_alpha_out_right);
        
        rightInAnim.setDuration(500L);
        leftInAnim.setDuration(500L);
        rightOutAnim.setDuration(500L);
        leftOutAnim.setDuration(500L);
        rightInAnim.setAnimationListener(new MoveAnimListener());
        leftInAnim.setAnimationListener(new MoveAnimListener());
	}
	
	@Override
	public void removeAllViews() {
		super.removeAllViews();
	}

	public void setCurrentItem(int item, boolean animation){
		L.e(TAG, "setCurrentItem "+item);
		// An out-of-range target, such as a swipe past the first or last child, or an empty
		// flipper, switches nothing and only returns the scroll state to IDLE so the next swipe
		// can start.
		if(item<0||item>=getChildCount()||getChildCount()==0){
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}
		// A larger index slides in from the right and out to the left, and a smaller one does the
		// reverse; the same index or animation == false clears both animations, so the switch is
		// instant and no listener changes the scroll state.
		if(item!=mCurItem&&animation==true){
			if(item>mCurItem){
				setInAnimation(rightInAnim);
				setOutAnimation(leftOutAnim);
			}else if(item<mCurItem){
				setInAnimation(leftInAnim);
				setOutAnimation(rightOutAnim);
			}
		}else{
			setInAnimation(null);
	        setOutAnimation(null);
		}
		// The listener is told after the switch, while the slide may still be running.
		setDisplayedChild(item);
		if(mPageChangeListener != null){
			mPageChangeListener.onPageSelected(item);
		}
	}
	
	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		mCurItem = whichChild;
	}
	
	public int getCurrentItem(){
		return mCurItem;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Raw screen coordinates truncated to whole pixels, compared against the start point
		// stored here or by onInterceptTouchEvent.
		float x = (int) ev.getRawX();
		float y = (int) ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            	if(gestureHandler != null){
            		gestureHandler.sendEmptyMessage(GestureHandler.ACTION_DOWN);
            	}
            	mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
            	int moveXLen = (int) Math.abs(mLastX - x);
                int moveYLen = (int) Math.abs(mLastY - y);
            	// Every move event whose vertical travel exceeds the slop and the horizontal
            	// travel is reported to the handler, so it can arrive many times in one gesture.
            	if(moveYLen>mTouchSlop&&moveYLen>moveXLen&&gestureHandler!=null){
            		gestureHandler.sendEmptyMessage(GestureHandler.MOVE_ENOUGH_Y);
            	}
            	// FLIPPING is only set in this case and is never cleared on a move; the release
            	// decides the outcome.
            	if (moveXLen > mTouchSlop&&moveXLen>moveYLen) {
                	setScrollState(SCROLL_STATE_FLIPPING);
                }
            	break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            	if(gestureHandler != null){
            		gestureHandler.sendEmptyMessage(GestureHandler.ACTION_UP);
            	}
                int upXLen = (int) Math.abs(x - mLastX);
                int upYLen = (int) Math.abs(y - mLastY);
                // Distances are measured from the down point: a down at x=300 and an up at x=100
                // with little vertical travel gives 200 > 50 and x < mLastX, so the next item is
                // shown, while a finger moving right shows the previous one.
                if (upXLen > mTouchSlop && upXLen>upYLen && mScrollState == SCROLL_STATE_FLIPPING) {
                	if (x > mLastX) {
                        setCurrentItem(mCurItem - 1, true);
                    } else {
                    	setCurrentItem(mCurItem + 1, true);
                    }
                } else if (mScrollState == SCROLL_STATE_FLIPPING) {
                	setScrollState(SCROLL_STATE_IDLE);
                }
                break;
        }
        
		return true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		 /*
         * This method JUST determines whether we want to intercept the motion. If we return true, onTouchEvent will be called
         * and we do the actual scrolling there.
         */
        final int action = ev.getAction();

        /*
        * Shortcut the most recurring case: the user is in the dragging state and he is moving his finger.  We want to intercept this
        * motion.
        */
        if ((action == MotionEvent.ACTION_MOVE) && (mScrollState != SCROLL_STATE_IDLE)) {
        	return true;
        }

        // Once FLIPPING is set by a horizontal move here, this method returns true and the rest of
        // the gesture goes to onTouchEvent; while the state is MOVING, touches are also claimed
        // from the children.
        float x = ev.getRawX();
        float y = ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            	/*
            	* Remember where the motion event started
            	*/
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            	break;
            case MotionEvent.ACTION_MOVE:
            	/*
            	 * Locally do absolute value.
            	 */
            	int xDiff = (int) Math.abs(mLastX - x);
            	int yDiff = (int) Math.abs(mLastY - y);
            	if (xDiff > mTouchSlop && xDiff > yDiff) {
                	setScrollState(SCROLL_STATE_FLIPPING);
                }
        	break;
            default:
            	break;
        }
        /**
         * The only time we want to intercept motion events is if we are in the drag mode.
         */
        return mScrollState != SCROLL_STATE_IDLE;
	}

	/**
	 * Ignores a repeat of the current state, and every scroll state change passes through here.
	 */
	private void setScrollState(int newState) {
        if (mScrollState == newState) {
            return;
        }

        mScrollState = newState;
    }
	
	/**
	 * Attached only to the in-animations: their start marks MOVING and their end returns to IDLE,
	 * which lets children receive touches again.
	 */
	class MoveAnimListener implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
			setScrollState(SCROLL_STATE_IDLE);				
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			setScrollState(SCROLL_STATE_MOVING);
		}
	}
	
	public OnViewFlipperPageChangeListener getPageChangeListener() {
		return mPageChangeListener;
	}

	public void setPageChangeListener(
			OnViewFlipperPageChangeListener mPageChangeListener) {
		this.mPageChangeListener = mPageChangeListener;
	}

	public GestureHandler getGestureHandler() {
		return gestureHandler;
	}

	public void setGestureHandler(GestureHandler gestureHandler) {
		this.gestureHandler = gestureHandler;
	}

	/**
	 * Carries only the message codes sent from onTouchEvent, and the supplied instance decides
	 * what to do with them.
	 */
	public static class GestureHandler extends Handler{
		public static final int ACTION_DOWN = 1;
		public static final int ACTION_UP = 2;
		public static final int MOVE_ENOUGH_Y = 3;
	}
}
