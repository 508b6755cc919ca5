/*
 * Draws a sliding highlight block behind a RadioGroup with id rgContainer. The constructor reads
 * the required styled attributes and throws if any is missing. It then inflates a LinearLayout
 * holding three ImageViews (leftEmpty, scrollCube, rightEmpty), whose layout weights split the
 * space and so set where the block sits. onFinishInflate finds the RadioGroup and brings it above
 * that background. Callers report scroll progress through onScrollTo, which recomputes the three
 * weights. setWeights writes them to the children only when they changed, and onLayout reapplies
 * them.
 */
package com.gartetor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.belvoro.R;

/**
 * custom library listheader(indicator)<br>
 * layout (centerBlockLayoutResource):
 * <ul>
 * <li>left empty block: view(ImageView) which showed in left hand side of
 * scroll cube.</li>
 * <li>scroll cube: view(ImageView) scolled together with ViewPager, locate
 * between left & right empty block.</li>
 * <li>right empty block: view(ImageView) which showed in right hand side of
 * scroll cube.</li>
 * </ul>
 * <ul>
 * xml attrs:
 * <li>centerBlockBackgroundResource</li>
 * <li>centerBlockLayoutResource</li>
 * <li>centerBlockPaddingLeft</li>
 * <li>centerBlockPaddingTop</li>
 * <li>centerBlockPaddingRight</li>
 * <li>centerBlockPaddingBottom</li>
 * </ul>
 */
public class GeneralSelectBar extends RelativeLayout {

	protected static final String TAG = GeneralSelectBar.class.getSimpleName();
	/**
	 * -1 marks weights not yet computed by onScrollTo; until then the inflated defaults stay in
	 * place and setWeights does nothing.
	 */
	private static final float INIT_WEIGHT = -1f;
	/**
	 * Returned for a missing padding dimension; the constructor rejects any padding still equal to
	 * it.
	 */
	private static final int DEF_VALUE = -2;

	private int centerBlockBackgroundResource;
	private int centerBlockLayoutResource;
	private int centerBlockPaddingLeft;
	private int centerBlockPaddingTop;
	private int centerBlockPaddingRight;
	private int centerBlockPaddingBottom;

	private LinearLayout bgContainer;
	private RadioGroup container;

	private float weight0 = INIT_WEIGHT, weight1 = INIT_WEIGHT,
			weight2 = INIT_WEIGHT;
	/**
	 * Weights last written to the children, compared in setWeights to skip unchanged updates; they
	 * start at 0.
	 */
	private float lastWeight0, lastWeight1, lastWeight2;

	public GeneralSelectBar(Context context) {
		this(context, null);
	}

	public GeneralSelectBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GeneralSelectBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setGravity(Gravity.CENTER_VERTICAL);
		TypedArray attribute = getContext().obtainStyledAttributes(attrs,
				R.styleable.GeneralSelectBar);
		centerBlockBackgroundResource = attribute.getResourceId(
				R.styleable.GeneralSelectBar_centerBlockBackgroundResource, 0);
		centerBlockLayoutResource = attribute.getResourceId(
				R.styleable.GeneralSelectBar_centerBlockLayoutResource, 0);
		centerBlockPaddingTop = (int) attribute.getDimension(
				R.styleable.GeneralSelectBar_centerBlockPaddingTop, DEF_VALUE);
		centerBlockPaddingBottom = (int) attribute
				.getDimension(
						R.styleable.GeneralSelectBar_centerBlockPaddingBottom,
						DEF_VALUE);
		centerBlockPaddingLeft = (int) attribute.getDimension(
				R.styleable.GeneralSelectBar_centerBlockPaddingLeft, DEF_VALUE);
		centerBlockPaddingRight = (int) attribute
				.getDimension(
						R.styleable.GeneralSelectBar_centerBlockPaddingRight,
						DEF_VALUE);
		attribute.recycle();
		// Both resource ids and all four paddings are required, and the background container is
		// only built once they pass.
		if (centerBlockBackgroundResource == 0 || centerBlockLayoutResource == 0
				|| centerBlockPaddingBottom == -2 || centerBlockPaddingTop == -2
				|| centerBlockPaddingRight == -2 || centerBlockPaddingLeft == -2)
			throw new RuntimeException(
					"should set center scroll block backgroud resource and padding.");
		initBackgroudContainer(getContext());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		container = (RadioGroup) findViewById(R.id.rgContainer);
		if (container == null)
			throw new RuntimeException(
					"must have an RadioGroup with id rgContainer in your xml");
		// The background block was added by the constructor before any XML children, and bringing
		// the RadioGroup to the front keeps the buttons drawn above it.
		container.bringToFront();
		this.invalidate();
	}

	private void initBackgroudContainer(Context context) {
		if (bgContainer == null) {
			bgContainer = (LinearLayout) LayoutInflater.from(context).inflate(
					centerBlockLayoutResource, this, false);
			ImageView leftEmpty = (ImageView) bgContainer
					.findViewById(R.id.leftEmpty);
			LinearLayout.LayoutParams leftEmptyParams = (LinearLayout.LayoutParams) leftEmpty
					.getLayoutParams();
			// Called from the constructor, weight0 to weight2 are still INIT_WEIGHT, so the
			// defaults apply: no left space, while the cube and the right filler share the width
			// equally.
			if (weight0 != INIT_WEIGHT)
				leftEmptyParams.weight = weight0;
			else
				leftEmptyParams.weight = 0;

			ImageView scrollCube = (ImageView) bgContainer
					.findViewById(R.id.scrollCube);
			scrollCube.setImageResource(centerBlockBackgroundResource);
			LinearLayout.LayoutParams scrollCubeParams = (LinearLayout.LayoutParams) scrollCube
					.getLayoutParams();
			scrollCube.setPadding(centerBlockPaddingLeft,
					centerBlockPaddingTop, centerBlockPaddingRight,
					centerBlockPaddingBottom);
			if (weight1 != INIT_WEIGHT)
				scrollCubeParams.weight = weight1;
			else
				scrollCubeParams.weight = 1;

			ImageView rightEmpty = (ImageView) bgContainer
					.findViewById(R.id.rightEmpty);
			LinearLayout.LayoutParams rightEmptyParams = (LinearLayout.LayoutParams) rightEmpty
					.getLayoutParams();
			if (weight2 != INIT_WEIGHT)
				rightEmptyParams.weight = weight2;
			else
				rightEmptyParams.weight = 1;

			addView(bgContainer);
		}
	}

	/**
	 * With n radio children the three weights always sum to n, so each weight counts button slots.
	 * The cube starts index + calc slots in, and startCoord trims it equally on both sides. For n
	 * = 3, index 1, calc 0.5, startCoord 0.1: left 1.6, cube 0.8, right 0.6. Must run after
	 * onFinishInflate has set container.
	 */
	public void onScrollTo(int index, float calc, float startCoord) {
		weight0 = index + calc + startCoord;// ->0
		weight1 = 1 - startCoord * 2;// 1
		weight2 = container.getChildCount() - 1 - calc - index + startCoord;// ->1
		setWeights();
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Reapplies weights after every layout pass, such as one following a bgContainer rebuild.
		setWeights();
	}

	private void setWeights() {
		// setLayoutParams requests another layout, so skipping unchanged weights keeps onLayout
		// from triggering layouts again and again.
		if (bgContainer != null && weight0 != INIT_WEIGHT
				&& (weight0 != lastWeight0 || weight1 != lastWeight1 || weight2 != lastWeight2)) {
			setWeight(0, weight0);
			setWeight(1, weight1);
			setWeight(2, weight2);

			lastWeight0 = weight0;
			lastWeight1 = weight1;
			lastWeight2 = weight2;
		}
	}

	/**
	 * Indices 0 to 2 here, and 1 in getCenterBackgroudView, are child positions within the
	 * inflated center-block layout.
	 */
	private void setWeight(int childNumber, float weight) {
		View childNum = bgContainer.getChildAt(childNumber);
		LinearLayout.LayoutParams numParams = (LinearLayout.LayoutParams) childNum
				.getLayoutParams();
		numParams.weight = weight;
		childNum.setLayoutParams(numParams);
		childNum.invalidate();
	}

	public ImageView getCenterBackgroudView() {
		return (ImageView) bgContainer.getChildAt(1);
	}

}
