/*
 * Holds a column of single-letter buttons kept in ascending character order with no duplicates.
 * Touching a letter asks the ScrollListener to scroll to it. Dragging converts the finger's
 * vertical offset into a number of buttons and scrolls to the letter that many buttons away.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gartetor.R;
import com.gartetor.util.L;

public class SchoolLettersLinearLayout extends LinearLayout {
	private Context context;

	private ScrollListener scrollListener;

	protected static final String TAG = SchoolLettersLinearLayout.class.getSimpleName();

	public SchoolLettersLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SchoolLettersLinearLayout(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * @desc 添加字母按钮.
	 */
	public boolean addLetterBtn(final char c) {
		// The scan stops at the first larger letter, so i ends up as the insert position that
		// keeps the order, or the end of the list.
		int i = 0;
		for (; i < getChildCount(); i++) {
			Button btn = (Button) getChildAt(i);
			char btnC = btn.getText().charAt(0);
			if (c == btnC) {
				// 说明这个字母已经存在.
				return false;
			} else if (c < btnC) {
				break;
			}
		}
		// 说明需要新插入一个按钮

		final Button btnL = (Button) LayoutInflater.from(context).inflate(R.layout.selecte_school_group_btn, null);
		// Every button gets weight 1, so the buttons share the layout's space equally.
		btnL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));
		btnL.setText(String.valueOf(c));
		btnL.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// setPressed here belongs to the enclosing layout, not the button.
					setPressed(true);
					if (scrollListener != null) {
						scrollListener.scroll2Char(c);
					} else {
						Log.i(TAG, "please set scroll listener!");
					}
					break;
				case MotionEvent.ACTION_UP:
					setPressed(false);
					break;

				case MotionEvent.ACTION_MOVE:
					// getY is relative to the touched button, so dividing by its height counts
					// whole buttons moved. For example, a height of 30 and y = 95 give 3.
					// Truncation toward zero makes small upward moves give 0.
					scrollSchoolList2Char(c, ((int) event.getY()) / btnL.getHeight());
					L.i(TAG, "btn on touch event getY() = " + event.getY() + ", position = "
							+ ((int) event.getY()) / btnL.getHeight());
					break;
				}

				// Returning false leaves the button's own touch handling in place.
				return false;
			}
		});
		addView(btnL, i);

		return true;
	}

	private void scrollSchoolList2Char(char c, int distance) {
		int i = 0;
		Button btn = null;
		for (; i < getChildCount(); i++) {
			btn = (Button) getChildAt(i);
			char btnC = btn.getText().charAt(0);
			if (c == btnC) {
				break;
			}
		}
		// getChildAt returns null for an index outside the children, so a drag past either end
		// scrolls nowhere.
		btn = (Button) getChildAt(i + distance);
		if (null != btn) {
			if (scrollListener != null) {
				scrollListener.scroll2Char(btn.getText().charAt(0));
			} else {
				Log.i(TAG, "please set scroll listener!");
			}
		}
	}

	/**
	 * @desc 删除对应的字母按钮.
	 */
	public void clearLetterBtn(char c) {
		for (int i = 0; i < getChildCount(); i++) {
			// Buttons with empty text are skipped and only logged, because charAt(0) would fail on
			// them.
			if (((Button) getChildAt(i)).getText() != null
					&& !((Button) getChildAt(i)).getText().toString().equals("")) {
				if (c == ((Button) getChildAt(i)).getText().charAt(0)) {
					L.i(TAG, "remove view by char:" + c);
					removeView(getChildAt(i));
				}
			} else
				L.i(TAG, "has empty button, please check.");

		}
	}
	
	/**
	 * @desc 清除字母列表
	 */
	public void clearAll() {
		removeAllViews();
	}

	public ScrollListener getScrollListener() {
		return scrollListener;
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public interface ScrollListener {
		void scroll2Char(char c);
	}
}
