/*
 * Holds one link target and, on action(), follows it. A URL is opened in a browser or file viewer
 * through an ACTION_VIEW intent, and a page inside the current document is reached by posting a
 * message to the note handler. parseUrl or one of the constructors sets the type. For TYPE_SELF
 * links, setmNoteHandler must be called before action().
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elnoren.reader.util.MimeTypeUtil;

public class NoteLink  
{

	public static final int TYPE_HTTP = 0;//http链接  
	public static final int TYPE_FILE = 1;//文件链接
	public static final int TYPE_BOOK = 2;//书籍链接
	public static final int TYPE_SELF = 3;//自己本身页,无需跳转
	
	private String mURL;//url地址  
	private String mTitle;//链接地址标题  
	private int mType;//链接类型  
	
	private int mPageNum;//链接目标页页码
	private int mPageType;//链接目标页类型
	
	private Context mContext;
	
	private Handler mNoteHandler;
	
	public NoteLink(Context context) {
		mContext = context;
	}
	
	public NoteLink(Context context, String mURL, int mType) {
		this.mURL = mURL;
		this.mType = mType;
		
		mContext = context;
	}
	
	public NoteLink(Context context, int pageType, int pageNum, int type) {
		mContext = context;
		
		mPageNum = pageNum;
		mPageType = pageType;
		mType = type;
	}
	
	public void parseUrl(String url, int pageType, int pageNum) {
		if (url != null && !url.equals("")) {
			if (url.startsWith("http://")) {
				mURL = url;
				this.mType = TYPE_HTTP;
			} else if (url.startsWith("file:///")) {
				mURL = url;
				this.mType = TYPE_FILE;
			}
		} else {
			mType = NoteLink.TYPE_SELF;
			mPageNum = pageNum;
			mPageType = pageType;
		}
	}
	
	public void action() {
		Intent mIntent = null;
		if (mType == TYPE_HTTP) {
			mIntent = getStartBrowserIntent(mURL);
			mContext.startActivity(mIntent);
		} else if (mType == TYPE_FILE) {
			mIntent = getOpenFileIntent(mURL);
			mContext.startActivity(mIntent);
		} else if (mType == TYPE_BOOK) {
			
		} else if (mType == TYPE_SELF) {
			// Message code 1, carrying the page type in arg1 and the page number in arg2, is what
			// the note handler receives for an in-document jump.
			Message msg = mNoteHandler.obtainMessage(1);
			msg.arg1 = mPageType;
			msg.arg2 = mPageNum;
			msg.sendToTarget();
		}
    }
	
	 private Intent getStartBrowserIntent(String url) {  
		 if (url!= null&&url.length()>0){
			 return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		 }
		 return null;
	 } 

	 /**
	  * The MIME type is worked out from the URL string so the viewer can choose a matching app.
	  * NEW_TASK is added so the intent can start from a non-activity context.
	  */
	 private Intent getOpenFileIntent(String url) {  
	    	Intent intent = new Intent();   
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
	        intent.setAction(android.content.Intent.ACTION_VIEW);   
	        Uri uri = Uri.parse(url);
	        intent.setDataAndType(uri, MimeTypeUtil.getMIMEType(url));   
	        return intent;   
	  } 
	
	public String getmURL() {
		return mURL;
	}

	public void setmURL(String mURL) {
		this.mURL = mURL;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public int getmPageNum() {
		return mPageNum;
	}

	public void setmPageNum(int mPageNum) {
		this.mPageNum = mPageNum;
	}

	public int getmPageType() {
		return mPageType;
	}

	public void setmPageType(int mPageType) {
		this.mPageType = mPageType;
	}

	public Handler getmNoteHandler() {
		return mNoteHandler;
	}

	public void setmNoteHandler(Handler mNoteHandler) {
		this.mNoteHandler = mNoteHandler;
	}
}
