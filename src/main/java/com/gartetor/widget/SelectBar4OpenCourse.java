/*
 * A tab bar whose text view children each get an equal share of the screen width and become
 * clickable. Clicking a child or calling setCurItem moves targetRectF to that child's bounds and
 * colours its text white and the others blue. onDraw slides a filled rounded rectangle,
 * currentRect, toward targetRectF by a tenth of the bar width per frame, redrawing until the two
 * match. After a click, it then calls moveAnimationOver once. Both rectangles are created on the
 * first draw from the child at targetPosition.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.belvoro.R;

public class SelectBar4OpenCourse extends LinearLayout {

	private Paint paint;

	/**
	 * 需要移动到的位置的Rect。
	 */
	private RectF targetRectF;

	/**
	 * 当前选择的位置的Rect
	 */
	private RectF currentRect;
	
	/**
	 * 判断是否移动完毕
	 */
	private boolean moveOver = false;

	/**
	 * 当前的View所在的位置
	 */
	private int targetPosition = 0;

	/**
	 * 用来计算X轴偏移量
	 */
	public int offSetX = 0;

	private SelectedViewOnClickListener selectedViewOnClick;
	
	protected static final String TAG = SelectBar4OpenCourse.class.getSimpleName();

	public SelectBar4OpenCourse(Context context) {
		this(context, null);
	}

	public SelectBar4OpenCourse(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout skips onDraw by default, so without this the sliding highlight would never
		// be painted.
		setWillNotDraw(false);
		paint = new Paint();
		paint.setAntiAlias(true);
		offSetX = computeVerticalScrollOffset();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		int count = getChildCount();
		if (count == 0) {
			// Every child is cast to TextView below, so the layout must hold at least one child,
			// and all of them must be text views.
			throw new RuntimeException("at least put one text view in the xml for SelectBar4Erya");
		}
		for (int i = 0; i < count; i++) {
			final TextView textView = (TextView) getChildAt(i);
			ViewGroup.LayoutParams params = textView.getLayoutParams();
			// Example: a 1080 px wide screen with 3 children gives each child 360 px.
			params.width = 	DisplayUtil.getScreenWidthInPx(getContext()) / count;
			final OnClickListener viewOnClick = new OnClickListener() {

				@Override
				public void onClick(View v) {
					/**
					 * 改变选中状态
					 */
					changeSelectedView((Integer) v.getTag());
					if (selectedViewOnClick != null) {
						selectedViewOnClick.onClick(v);
					} else {
						L.e(TAG, "selectedViewOnClick is null, is it should be null?");
					}
				}
			};
			// The tag holds the child index, which onClick reads back to choose the child to
			// select.
			textView.setTag(i);
			textView.setOnClickListener(viewOnClick);
			if (i == targetPosition) {
				setTextColor(textView);
			}
		}
	}

	public void changeSelectedView(int position) {
		View v = getChildAt(position);
		setRectLocation(v, targetRectF);
		setTextColor(v);
		// Tells onDraw to call moveAnimationOver once the highlight reaches the new target.
		moveOver = true;
		invalidate();
	}

	private void setRectLocation(View v, RectF rectF) {
		if (rectF != null) {
			rectF.left = initLeft(v);
			rectF.right = initRight(v);
			rectF.top = initTop(v);
			rectF.bottom = initBottom(v);
		}
	}

	private void setTextColor(View v) {
		TextView textView;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof TextView) {
				if (child.equals(v)) {
					textView = (TextView) child;
					textView.setTextColor(Color.WHITE);
				} else {
					((TextView) child).setTextColor(getResources().getColor(R.color.normal_blue));
				}
			}
		}
	}

	public void setCurItem(final int position) {
		this.targetPosition = position;
		// Posted so it runs after layout, when child bounds are known. Both rectangles are set to
		// the same bounds, so the highlight jumps with no slide. moveOver is not set, so no
		// moveAnimationOver follows.
		post(new Runnable() {

			@Override
			public void run() {
				setRectLocation(getChildAt(position), targetRectF);
				setRectLocation(getChildAt(position), currentRect);
				setTextColor(getChildAt(position));
				invalidate();
			}
		});
	}

	public void setSelectedViewOnClickListener(SelectedViewOnClickListener selectedViewOnClickListener) {
		this.selectedViewOnClick = selectedViewOnClickListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: a 1080 px wide bar moves 108 px per frame.
		int step = getWidth() / 10;
		paint.setColor(getContext().getResources().getColor(R.color.normal_blue));
		paint.setStyle(Paint.Style.FILL);

		TextView initRectView = (TextView) getChildAt(targetPosition);
		initRect(initRectView);
		// When the gap is under one step, it snaps to the target instead of overshooting it; e.g.
		// left 400 with target 360 gives a gap of 40, under 108, so it snaps to 360.
		if (Math.abs(currentRect.left - targetRectF.left) < step) {
			currentRect.left = targetRectF.left;
			currentRect.right = targetRectF.right;
		}
		if (currentRect.left > targetRectF.left) {
			currentRect.left -= step;
			currentRect.right -= step;
			// Schedules another onDraw, which draws the next frame of the slide.
			invalidate();
		}

		if (currentRect.left < targetRectF.left) {
			currentRect.left += step;
			currentRect.right += step;
			invalidate();
		}
		
		// moveOver is true only after a click, so setCurItem and ordinary redraws do not report
		// the end of a move.
		if (currentRect.left == targetRectF.left && moveOver) {
			if (null != selectedViewOnClick) {
				selectedViewOnClick.moveAnimationOver();
			} else {
				L.e(TAG, "selectedViewOnClick is null, is it should be null?");
			}
			moveOver = false;
		}

		int roundX = DisplayUtil.dp2px(getContext(), 2.0F);
		int roundY = DisplayUtil.dp2px(getContext(), 2.0F);
		canvas.drawRoundRect(currentRect, roundX, roundY, paint);
	}

	private void initRect(View view) {

		// Created once only; later moves change the rectangles in place through setRectLocation
		// and the slide steps.
		if (currentRect == null) {
			currentRect = new RectF(initLeft(view), initTop(view), initRight(view), initBottom(view));
		}
		if (targetRectF == null) {
			targetRectF = new RectF(initLeft(view), initTop(view), initRight(view), initBottom(view));
		}
	}

	private int initBottom(View view) {
		return view.getBottom();
	}

	private int initTop(View view) {
		return view.getTop();
	}

	private int initRight(View view) {
		return view.getRight();
	}

	private int initLeft(View view) {
		return view.getLeft();
	}

	public interface SelectedViewOnClickListener {

		void onClick(View v);
		
		void moveAnimationOver();
	}
}
