/*
 * Tracks the URLs a WebView visits as a stack, so back navigation can skip pages whose URL
 * contains INNER. Each newly visited URL is pushed. back pops entries and moves the WebView back
 * by the same count.
 */
package com.gartetor.ui;

import android.webkit.WebView;

import java.util.Stack;

/**
 * web层级
 */
public class WebAppHierarchy {

	public static final String INNER = "#INNER";
	
	public static final String NEXTFUNC = "#NEXTFUNC";

	private Stack<String> stackBack = new Stack<String>();
	
	private WebView webView;

	public WebAppHierarchy(WebView webView){
		this.webView=webView;
	}
	
	/**
	 * Consecutive duplicate reports are ignored, so one page never counts as two back steps.
	 */
	public void onUpdateVisitedHistory(String url){
		if (stackBack.isEmpty()) {
			stackBack.push(url);
		}
		else {
			String u = stackBack.peek();
			if(!u.equals(url))
				stackBack.push(url);
		}
	}

	/**
	 * Example: for the stack [A, B, C#INNER, D#INNER], D and C are popped and the loop stops at B.
	 * The step is -2, so the WebView moves back two pages. Returns true only when it moved.
	 */
	public boolean back(){
		int step=0;
		boolean result=false;
		if(!isFirstPage()){//不在首页的话可以后退
			// 当前页为 INNER 页时，连续弹出所有 INNER 页一起后退
			String curUrl=stackBack.peek();
			if(curUrl.contains(INNER)){
				while (!stackBack.isEmpty() && curUrl.contains(INNER)) {
					stackBack.pop();
					curUrl=stackBack.peek();
					step--;
				}
			}
			else{
				stackBack.pop();
				step--;
			}
			webView.goBackOrForward(step);
			if(step<0){
				result=true;
			}
		}
		return result;
	}
	
	/**
	 * True when every entry above the bottom one is an INNER page.
	 */
	public boolean isFirstPage(){
		boolean isFirstPage=true;
		for (int i = 1; i < stackBack.size(); i++) {
			if(!stackBack.get(i).contains(INNER)){
				isFirstPage=false;
				break;
			}
		}
		return isFirstPage;
	}
}
