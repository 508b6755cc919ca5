/*
 * Wraps a QuickAction popup held in a protected field that subclasses assign. Each public method
 * forwards to it and does nothing while that field is null.
 */
package com.elnoren.reader;

public class BasePopupBar {
	
	/** 弹出框 */
	protected QuickAction mQAWindow;
	
    public void show() {
        if (mQAWindow != null) {
        	mQAWindow.show();
        }
    }
    
    public void dismiss() {
        if (mQAWindow != null) {
        	mQAWindow.dismiss();
        }
    }
    /**
     * Passes the mode value through unchanged, so its meaning is whatever QuickAction gives it.
     */
    public void setMode(int md)
    {
    	if(mQAWindow!=null){
    		mQAWindow.setMode(md);
    	}
    }
    
    public void setOffsetY(int oy) {
        if (mQAWindow != null) {
        	mQAWindow.setOffsetY(oy);
        }
    }
    
    public void setAnimStyle(int style) {
        if (mQAWindow != null) {
        	mQAWindow.setAnimStyle(style);
        }
    }
}
