/*
 * Turns the extInfo string in its launch extras into one target screen. It parses the string as a
 * URI and reads the shareMediaType query parameter. It then builds an Intent carrying that type's
 * other query parameters. If no Intent results, it shows a loading-failed toast and finishes.
 * Otherwise it stays under the launched screen, and onStart sends the user to MainActivity on any
 * start after the first.
 */
package com.belvoro.zhangshangyutu.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.elnoren.core.DefaultActivity;
import com.elnoren.share.Constants;
import com.gartetor.bookstore.document.BookInfo;
import com.belvoro.zhangshangyutu.bookstore.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.ui.MainActivity;
import com.gartetor.ui.WeiXinLoadingActivity;
import com.belvoro.zhangshangyutu.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 从信息页面点进页面在这里获取参数
 */
public class WxDataGetActivity extends DefaultActivity {
	/**
	 * Stays true until the first onStart, so only a later onStart, on returning here, opens
	 * MainActivity.
	 */
	private boolean firstOpen = true;
	public static final String RSS_UUID = "id";
	/** key_p为分割键*/   
	public static final String key_p = "&&_&&";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!firstOpen){
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		}else{
			firstOpen = false;
		}
	}
	
	/**
	 * 根据 extInfo 中的 shareMediaType 跳转：
	 * 1、4 订阅；0 图书详情；2 期刊详情；3 OPDS 图书详情
	 */
	private void getIntentData(){
		// Nothing is started or shown when the Intent has no extras.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras!=null){
			String extInfo = extras.getString("extInfo");
			Bundle f_extras = new Bundle();
			Intent i = null;
			Uri u = Uri.parse(extInfo);
			// Stays -1 when the parameter is missing or not a number, since parseInt throws
			// NumberFormatException for both. -1 matches no branch and ends in the failure toast.
			int shareMediaType = -1;
			try {
				shareMediaType = Integer.parseInt(u.getQueryParameter("shareMediaType"));
			} catch (NumberFormatException e) {
			}

			// Types 1 and 4 build the same Intent: the subscription action carrying only the id.
			if (shareMediaType == 1) {
				i = new Intent(Constants.WxAction.WxGoRssAction);
				f_extras.putString(RSS_UUID, u.getQueryParameter("id"));
				i.putExtras(f_extras);
			} else if (shareMediaType == 0) {
				String d = u.getQueryParameter("d");
				String dxNumber = u.getQueryParameter("dxNumber");
				String languageType = u.getQueryParameter("languageType");
	
				Bundle bundle = new Bundle();
				bundle.putCharSequence(BookDetailActivity.D, d);
				bundle.putCharSequence(BookDetailActivity.DX_NUMBER, dxNumber);
				// True only when languageType is exactly "0". A missing parameter gives false.
				bundle.putBoolean(BookDetailActivity.LANGUAGE, "0".equals(languageType)); 
				bundle.putInt("_key_WeiXinLoading_type", 1);
				
				i = new Intent();
				i.putExtras(bundle);
				i.setClass(this, WeiXinLoadingActivity.class);
			} else if (shareMediaType == 2) {
				String d = u.getQueryParameter("d");
				String dxNumber = u.getQueryParameter("dxNumber");
				String languageType = u.getQueryParameter("languageType");
	
				Class<?> clz = JournalDetailActivity.class;
				Bundle bundle = new Bundle();
				bundle.putCharSequence(JournalDetailActivity.D, d);
				bundle.putCharSequence(JournalDetailActivity.DX_NUMBER, dxNumber);
				bundle.putBoolean("JournalDetailActivity_lanuage_chinese", "0".equals(languageType)); // 0 中文
				bundle.putInt(JournalDetailActivity.KEY_FROM_WHERE, 3);
				i = new Intent();
				i.putExtras(bundle);
				i.setClass(this, clz);
			} else if (shareMediaType == 3) {
				String json = null;
				try {
					// Decodes a second time when the result still starts with "%". On a caught
					// exception, json keeps the last decoded value, or null if the first decode
					// failed.
					json = URLDecoder.decode(u.getQueryParameter("json"), "utf-8");
					if(json.startsWith("%")){
						json = URLDecoder.decode(json, "utf-8");
					}
				} catch (UnsupportedEncodingException | IllegalArgumentException | NullPointerException e) {
					e.printStackTrace();
				}
				BookInfo bookInfo = BookInfo.getObjectByJson(json);
				// Without a BookInfo no Intent is built, so the failure toast follows.
				if(bookInfo != null){
					i = new Intent(this, OpdsBookDetailActivity.class);
					i.putExtra("type", 2);
					i.putExtra("bookInfo", bookInfo);
				}
			} else if (shareMediaType == 4){
				i = new Intent(Constants.WxAction.WxGoRssAction);
				f_extras.putString(RSS_UUID, u.getQueryParameter("id"));
				i.putExtras(f_extras);
			}
			// After a successful start the activity is not finished here; onStart handles the
			// return to it.
			if (i != null) {
				startActivity(i);
			} else {
				Toast.makeText(this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
}
