/*
 * Shows a content view as an overlay inside a host RelativeLayout, with a small triangle pointing
 * at an anchor view. The constructor inflates a frame holding a content container and four arrow
 * images, and setContentView puts the caller's view into the container. show() attaches the frame
 * to the host, and update() works out its position from the anchor's screen rectangle. showArrow()
 * then makes one arrow visible and slides it along the edge. dismiss() takes both the content and
 * the frame back out, and isShowing records which of show or dismiss ran last.
 */
package com.elnoren.reader;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.core.Res;
import com.gartetor.util.DisplayUtil;

public class PopupViewWithTriangle
{
	private final Context context;
	/**
	 * Host layout that the popup frame is added to and removed from, and whose measured width caps
	 * the popup width.
	 */
	private final RelativeLayout parentView;

    protected final WindowManager windowManager;
    
    private final View root;
    /**
     * Indexed by the ARROW_* constants: 0 up, 1 down, 2 left, 3 right.
     */
    private final ImageView[] arrows;
    private LinearLayout mContentContainer;
    private View mContentView;
    
    private final LayoutInflater inflater;
    private boolean isShowing;
    
    /** 上 */
    public static final int ARROW_UP = 0;
    /** 下 */
    public static final int ARROW_DOWN = 1;
    /** 左 */
    public static final int ARROW_LEFT = 2;
    /** 右 */
    public static final int ARROW_RIGHT = 3;
    
    
    
    public PopupViewWithTriangle(RelativeLayout parentView, View contentView)
    {
        context    = contentView.getContext();
        this.parentView = parentView;
        
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        root        = (ViewGroup) inflater.inflate(Res.getResourceId(context, "layout", "popup_view_with_triangle"), null);
        
        
        mContentContainer = (LinearLayout) root.findViewById(Res.getResourceId(context, "id", "popup_content"));
        arrows = new ImageView[4];
        arrows[0] = (ImageView) root.findViewById(Res.getResourceId(context, "id", "popup_arrow_up"));
        arrows[1] = (ImageView) root.findViewById(Res.getResourceId(context, "id", "popup_arrow_down"));
        arrows[2] = (ImageView) root.findViewById(Res.getResourceId(context, "id", "popup_arrow_left"));
        arrows[3] = (ImageView) root.findViewById(Res.getResourceId(context, "id", "popup_arrow_right"));
        
        setContentView(contentView);
        setShowing(false);
    }
    
    public void show(View anchor)
    {
        // dismiss() detaches the content view, so it is re-attached here before the frame is
        // measured.
        if (mContentView != null && mContentView.getParent() == null)
            mContentContainer.addView(mContentView);
        update(anchor);
        parentView.addView(root);
        setShowing(true);
    }
    
    public void update(View anchor)
    {
    	//显示位置
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect =
                new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                        + anchor.getHeight());

        root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        root.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        int rootHeight = root.getMeasuredHeight();
        int rootWidth = root.getMeasuredWidth();
        
        // The popup's width is capped at the width of the host layout.
        int parentWidth = parentView.getMeasuredWidth();
        if (rootWidth  > parentWidth) {
        	rootWidth = parentWidth;
        }

        // get screen
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        int xPos;
        // The popup is centred on the anchor and pushed back inside the screen. With a 300 px
        // popup, an anchor centred at 100 gives 0. Centred at 500 on a 1080 px screen, it gives
        // 350.
        if (anchorRect.centerX() - rootWidth / 2 < 0)
        {
            xPos = 0;
        }
        else if(anchorRect.centerX() + rootWidth / 2 > screenWidth)
        {
            xPos = screenWidth - rootWidth;
        }
        else
        {
            xPos = anchorRect.centerX() - rootWidth / 2;
        }

        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;

        // The popup goes above the anchor only when the space above is larger than its height.
        // Otherwise it hangs from the anchor's bottom edge.
        boolean onTop = dyTop > rootHeight ? true : false;

        int yPos;
        if (onTop)
        {
            if (rootHeight > dyTop)
            {
                yPos = 15;
            }
            else
            {
                yPos = anchorRect.top - rootHeight;
            }
        }
        else
        {
            yPos = anchorRect.bottom;
        }

        // A popup above the anchor shows the down arrow and one below shows the up arrow. The
        // arrow position passed on is the anchor centre measured from the popup's left edge.
        showArrow(onTop ? ARROW_DOWN : ARROW_UP, anchorRect.centerX() - xPos, rootWidth);

        // The screen coordinates are applied as margins within the host layout.
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        param.leftMargin = xPos;
        param.topMargin = yPos;
    }
    
    public void dismiss()
    {
    	if(mContentView != null)
    		mContentContainer.removeView(mContentView);
    	
    	parentView.removeView(root);
    	setShowing(false);
    }
    
    private void showArrow(int whichArrow, int requestedX, int rootWidth)
    {
        // The unused arrows are made INVISIBLE, not GONE, so they still take up space in the
        // frame.
        for (int i = 0; i < arrows.length; ++i)
        {
            if (i == whichArrow)
            {
                arrows[i].setVisibility(View.VISIBLE);
                
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrows[i].getLayoutParams();
                int arrowWidth = arrows[i].getMeasuredWidth();
                // The arrow's left margin is kept at least one arrow width from each end. With a
                // 20 px arrow, requestedX 25 gives 15 < 20, so the margin is pinned at 20.
                // requestedX 150 in a 300 px popup gives 180 ≤ 300, so the margin is 140.
                if (requestedX - arrowWidth / 2 < arrowWidth)
                {
                	param.leftMargin = arrowWidth;
                } else if(requestedX + arrowWidth + arrowWidth / 2 > rootWidth){
                	param.leftMargin = rootWidth - (arrowWidth << 1) - 5;
                }else{
                	param.leftMargin = requestedX - arrowWidth / 2;
                }
            }
            else
                arrows[i].setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * Sets the content view. Note that the PopupWindow's content view will be
	 * the same as the popup's content view.
	 */
	public void setContentView(View contentView)
	{
		if(mContentView != null)
    		mContentContainer.removeView(mContentView);
		
		// The new view must have no parent yet, because Android's addView throws when the child
		// already has one.
		mContentView = contentView;
		mContentContainer.addView(mContentView);
    }
    
    public void setBackgroundResource(int resId)
    {
    	mContentContainer.setBackgroundResource(resId);
    }
    
    public void setArrowResource(int resId)
    {
    	for (int i = 0; i < arrows.length; ++i)
    	{
    		arrows[i].setImageResource(resId);
    		// The white down-arrow drawable gets extra vertical offsets. Index 0 pushes the
    		// content container down, and index 1 pushes the down arrow. The amounts are added to
    		// the current margins rather than assigned, so each call adds them again.
    		if (resId == Res.getResourceId(context, "drawable", "read_popup_arrow_down_white"))
    		{
    			ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrows[i].getLayoutParams();
    			ViewGroup.MarginLayoutParams paramContent = (ViewGroup.MarginLayoutParams) mContentContainer.getLayoutParams();
    			
    			if(i == 0)
    				paramContent.topMargin += DisplayUtil.dp2px(context, 2) - 1;
    			else if(i == 1)
    				param.topMargin += DisplayUtil.dp2px(context, 4) + 1;
    		}
    	}
    }
    
    public boolean isShowing(){
		return isShowing;
	}

	private void setShowing(boolean isShowing){
		this.isShowing = isShowing;
	}
}
