/*
 * Builds the QuickAction popup from an anchor and a content view, and keeps that content view for
 * subclasses. It adds read-mode background switching and listener registration to the base
 * forwarding.
 */
package com.elnoren.reader;

import android.view.View;

public class PopupWindowBar extends BasePopupBar{
	
	/** 窗口视图 */
	protected View mPopubView;
	
	public PopupWindowBar(View anchor, View popupView){
		
		mPopubView = popupView;
		
		mQAWindow = new QuickAction(anchor, popupView);
	}
	
	/**
	 * Empty hook that subclasses can override to set up their views.
	 */
	protected void initViews(){}
	
	public void changeBackground(int readMode){
		if(mQAWindow != null) {
			mQAWindow.setReadMode(readMode);
		}
	}
	
	@Override
	public void setAnimStyle(int style) 
	{
	    if (mQAWindow != null) {
	    	mQAWindow.setAnimStyle(style);
	    }
    }
	
	public void setActionPopListerner(CustomPopupWindow.IActionPopListener listerner) {
        if (mQAWindow != null) {
        	mQAWindow.setActionPopListerner(listerner);
        }
    }
}
