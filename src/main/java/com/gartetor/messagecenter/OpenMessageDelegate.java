/*
 * Opens a message-center item. It flags that read state changed, sends a read receipt on a
 * background thread, marks the profile read in the local store, and then shows the message body.
 * The body comes from the local store or, when it is missing there, from LoadMessageBodyTask, and
 * the loaded body is cached after it is displayed. openMessageBody picks a screen from the body's
 * numeric type and turns the JSON body into intent extras. mCategory is resolved before that
 * dispatch because the web-viewer paths read its name as the screen title.
 */
package com.gartetor.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.bookstore.document.BookInfo;
import com.belvoro.zhangshangyutu.bookstore.OpdsBookDetailActivity;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.scholarship.ui.NewsPaperWebViewer;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.WeiXinLoadingActivity;
import com.gartetor.ui.rss.ShareCallBackRssActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenMessageDelegate {
	private Context context;
	private MessageCenterDao mMessageCenterDao;
	/**
	 * Client id sent in the read receipt; set it through setUniqueId before openMessage, because a
	 * null value is formatted into the receipt as the text "null".
	 */
	private String uniqueId;
	/**
	 * Category of the message being opened; openMessage writes it before each dispatch, and only
	 * openRichText and openOutsideNews read it, for the viewer title.
	 */
	private MessageCategory mCategory;
	
	/**
	 * Optional callback; onMessageOpend runs once per openMessage, after the body is shown or
	 * after loading it fails.
	 */
	private OpenMessageListener openMessageListener;
	
	public OpenMessageDelegate(Context context) {
		super();
		this.context = context;
		// Each delegate creates its own DAO and uses it for read-state updates, body lookup and
		// body caching.
		mMessageCenterDao = new MessageCenterDao(context);
	}

	/**
	 * @param uniqueId the uniqueId to set
	 */
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void openMessage(final MessageProfile messageProfile) {
		// Flags in the shared "gartetor" preferences that some message's read state changed;
		// commit writes synchronously, so the flag is stored before any screen is started.
		SharedPreferences sp = context.getSharedPreferences("gartetor", Context.MODE_PRIVATE);
		sp.edit().putBoolean("message_center_read_state_changed", true).commit();
		
		// The receipt is sent on every open, even for messages already read; response skips ids of
		// zero or below.
		response(messageProfile.getId());
		
		// Only an unread profile is written back, so reopening a read message causes no store
		// update.
		if(messageProfile.getUnread() != 0){
			messageProfile.setUnread(0);
			mMessageCenterDao.updateMessageProfile(messageProfile);
		}
		
		MessageBody messageBody = mMessageCenterDao.findMessageBodyById(messageProfile.getId());
		
		// The category stored for the current school wins; the category carried by the profile is
		// only the fallback.
		mCategory = mMessageCenterDao.findCategoryById(messageProfile.getCataid(), SaveLoginInfo.getSchoolId(context));
		if(mCategory == null)
			mCategory = messageProfile.getCategory();
		
		// Cached body: open it at once and notify the listener synchronously.
		if(messageBody != null){
			openMessageBody(messageBody);
			
			if(openMessageListener != null)
				openMessageListener.onMessageOpend();
		}
		else{
			// No cached body: load it asynchronously; the result is a MessageBody on success or a
			// String error text.
			LoadMessageBodyTask task = new LoadMessageBodyTask(context, messageProfile);
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object result) {
					if (result != null) {
						if (result instanceof MessageBody) {
							MessageBody messageBody = (MessageBody) result;
							openMessageBody(messageBody);
							// Inserted after display, so the next open of this id takes the cached
							// path.
							mMessageCenterDao.insertMessageBody(messageBody);
						}
						else {
							String errorMsg = (String) result;
							ToastManager.showTextToast(context, errorMsg);
						}
					}
					else{
						// A null result shows a fixed toast saying the message content is empty.
						ToastManager.showTextToast(context, "消息内容为空");
					}
					
					// Reached on success, error and null alike, so the listener fires even when
					// nothing was opened.
					if(openMessageListener != null)
						openMessageListener.onMessageOpend();
				}
			});
			task.execute();
		}
	}
	
	/**
	 * Dispatches on typeId: 1 RSS news, 2 RSS newspaper, 3 book, 4 journal, 5 newspaper, 6 OPDS
	 * book, 7 external URL, 8 rich text, 9 video, 10 audio; any other id opens nothing.
	 */
	private void openMessageBody(MessageBody messageBody){
		int typeId = messageBody.getTypeId();
        String body = messageBody.getBody();
        // An empty body only shows a toast and then falls through; for the JSON-based types new
        // JSONObject("") then throws, so the loading-failed toast follows.
        if (TextUtils.isEmpty(body)) {
        	ToastManager.showTextToast(context, R.string.no_data);
        }

        try {
        	if(typeId == 1){
				openRSSNews(body);
			}else if (typeId == 3){
				openBook(body);
			}else if (typeId == 4){
				openJournal(body);
			}else if (typeId == 5){
				openNewsPaper(body);
			}else if (typeId == 2){
				openRSSNewsPaper(body);
			}else if (typeId == 6){
				openOPDSBook(body);
			}else if (typeId == 8){
				openRichText(body);
			}else if (typeId == 7){
				openOutsideNews(body);
			}else if(typeId == 9){
				openVideo(body);
			}else if(typeId == 10){
				openAudio(body);
			}
		} catch (Exception e) {
			// Any exception from parsing or starting an activity becomes a single loading-failed
			// toast instead of a crash.
			ToastManager.showTextToast(context, R.string.loading_failed);
		}
	}
	
	/**
	 * Type 1: opens the RSS share screen with type 5, and the JSON siteID is the channel id.
	 */
	private void openRSSNews(String body) throws JSONException{
    	JSONObject joMsgBody = new JSONObject(body);
		String id = joMsgBody.optString("id");
		String pubDate = joMsgBody.optString("pubDate");
		String siteId = joMsgBody.optString("siteID");
		String title = joMsgBody.optString("title");
		
		Intent intent = new Intent();
		
		intent.putExtra("id", id);
		intent.putExtra("type", 5);
		intent.putExtra("chnlUuid", siteId);
		
		intent.setClass(context, ShareCallBackRssActivity.class);
		context.startActivity(intent);	   			    					
	}
    
    /**
     * Type 3: goes through WeiXinLoadingActivity with loading type 1, passing d and dxNumber under
     * BookDetailActivity's keys.
     */
    private void openBook(String body) throws JSONException{
    	JSONObject joMsgBody = new JSONObject(body);
		String d = joMsgBody.optString("d", "");
		String dxNumber = joMsgBody.optString("dxNumber", "");
		String languageType = joMsgBody.optString("languageType", "");
		String isbn = joMsgBody.optString("isbn", "");
		String publishdate = joMsgBody.optString("publishdate", "");
		String title = joMsgBody.optString("title", "");
		
		Bundle bundle = new Bundle();
		bundle.putCharSequence(BookDetailActivity.D, d);
        bundle.putCharSequence(BookDetailActivity.DX_NUMBER, dxNumber);
        // Chinese-language flag: a languageType of "0" gives true; "1", or a missing field read as
        // "", gives false.
        bundle.putBoolean(BookDetailActivity.LANGUAGE, languageType.equals("0"));
        bundle.putInt("_key_WeiXinLoading_type", 1);
        
        Intent intent = new Intent();
        intent.putExtras(bundle);
		intent.setClass(context, WeiXinLoadingActivity.class);
		context.startActivity(intent);	 
    }
    
    /**
     * Type 4: opens JournalDetailActivity directly, with source code 3 under KEY_FROM_WHERE and
     * the same rule as openBook, where "0" means true.
     */
    private void openJournal(String body) throws JSONException{
    	JSONObject joMsgBody = new JSONObject(body);
		String d = joMsgBody.optString("d", "");
		String dxNumber = joMsgBody.optString("dxNumber", "");
		String languageType = joMsgBody.optString("languageType", "");
		String isbn = joMsgBody.optString("isbn", "");
		String publishdate = joMsgBody.optString("publishdate", "");
		String title = joMsgBody.optString("title", "");
		
		Bundle bundle = new Bundle();
		bundle.putCharSequence(JournalDetailActivity.D, d);
        bundle.putCharSequence(JournalDetailActivity.DX_NUMBER, dxNumber);
        bundle.putBoolean("JournalDetailActivity_lanuage_chinese", languageType.equals("0"));
        bundle.putInt(JournalDetailActivity.KEY_FROM_WHERE, 3);
        
        Intent intent = new Intent();
        intent.putExtras(bundle);
		intent.setClass(context, JournalDetailActivity.class);
		context.startActivity(intent);
    }
    
    private void openNewsPaper(String body) throws JSONException{
    	JSONObject joMsgBody = new JSONObject(body);
		String d = joMsgBody.optString("d", "");
		String dxNumber = joMsgBody.optString("dxNumber", "");
		String languageType = joMsgBody.optString("languageType", "");
		String title = joMsgBody.optString("title", "");
		

		// The template receives dxNumber first and d second, so its placeholders must stay in that
		// order.
		String url = String.format(WebInterfaces.SHARE_SCHOLARSHIP_NP, dxNumber, d);
		
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("jsonurl", url);
		intent.putExtra("dxid", dxNumber);
		
		intent.setClass(context,  NewsPaperWebViewer.class);
		context.startActivity(intent);
    }
    
    /**
     * Type 2: same screen as openRSSNews, but with type 2 and the JSON dxid as the channel id.
     */
    private void openRSSNewsPaper(String body) throws JSONException{
    	JSONObject joMsgBody = new JSONObject(body);
		String dxid = joMsgBody.optString("dxid");
		String id = joMsgBody.optString("id");
		String pubDate = joMsgBody.optString("pubDate");
		String title = joMsgBody.optString("title");
		
		Intent intent = new Intent();
		
		intent.putExtra("id", id);
		intent.putExtra("type", 2);
		intent.putExtra("chnlUuid", dxid);
		
		intent.setClass(context, ShareCallBackRssActivity.class);
		context.startActivity(intent);	
    }
    
    /**
     * Type 6: copies the JSON fields into a BookInfo and passes it whole as the "bookInfo" extra;
     * optString turns absent fields into empty strings.
     */
    private void openOPDSBook(String body) throws JSONException{
		JSONObject joOPDSInfo = new JSONObject(body);
		BookInfo bookInfo = new BookInfo();
		bookInfo.setAuthor(joOPDSInfo.optString("author"));
		bookInfo.setBookCover(joOPDSInfo.optString("bookCover"));
		bookInfo.setBookPath(joOPDSInfo.optString("bookPath"));
		bookInfo.setCategory(joOPDSInfo.optString("category"));
		bookInfo.setDxid(joOPDSInfo.optString("dxid"));
		bookInfo.setIssued(joOPDSInfo.optString("issued"));
		bookInfo.setSummary(joOPDSInfo.optString("summary"));
		bookInfo.setTitle(joOPDSInfo.optString("title"));
		Intent intent = new Intent(context, OpdsBookDetailActivity.class);
		intent.putExtra("bookInfo", bookInfo);
		context.startActivity(intent);
    }
    
    /**
     * Type 8: content is HTML rendered in WebAppViewerActivity; the has check keeps a missing
     * field from throwing and leaves an empty page instead.
     */
    private void openRichText(String body) throws JSONException{
    	WebViewerParams webViewerParams = new WebViewerParams();
        if (mCategory != null) {
            webViewerParams.setTitle(mCategory.getName());
        }
        webViewerParams.setUseClientTool(1);
        
        JSONObject joMsgBody = new JSONObject(body);
        String content = "";
        if(joMsgBody.has("content")){
        	 content = joMsgBody.getString("content");
        }
        webViewerParams.setHtml(content);
        
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        context.startActivity(intent);
    }
    
    /**
     * Type 7: same as openRichText, except that content is loaded as a URL rather than as HTML.
     */
    private void openOutsideNews(String body) throws JSONException{
    	WebViewerParams webViewerParams = new WebViewerParams();
        if (mCategory != null) {
            webViewerParams.setTitle(mCategory.getName());
        }
        webViewerParams.setUseClientTool(1);
        
        JSONObject joMsgBody = new JSONObject(body);
        String content = "";
        if(joMsgBody.has("content")){
        	 content = joMsgBody.getString("content");
        }
        webViewerParams.setUrl(content);

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        context.startActivity(intent);
    }
    
    /**
     * Type 9: the body is not parsed here but passed unchanged as videoListString, so parsing
     * can't raise the loading-failed toast.
     */
    private void openVideo(String body){
    	Intent intent = new Intent(context, SsvideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("videoType", 1);
		bundle.putBoolean("canTraceAfter", true);
		bundle.putInt("moduleId", 6);
		bundle.putString("from", "webapp");
		bundle.putString("videoListString", body);
		intent.putExtras(bundle);
		context.startActivity(intent);
    }
    
    private void openAudio(String body){
    	
    }
    
    public OpenMessageListener getOpenMessageListener() {
		return openMessageListener;
	}

	public void setOpenMessageListener(OpenMessageListener openMessageListener) {
		this.openMessageListener = openMessageListener;
	}

	/**
	 * Runs on a new thread because Android does not allow network calls on the main thread; the
	 * reply is ignored, so a failed receipt goes unnoticed.
	 */
	private void response(final int msgId) {
		if (msgId > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A missing login uid is sent as an empty receiver.
					String receiver = SaveLoginInfo.getUid(context) == null ? "" : SaveLoginInfo.getUid(context);
					String response = "http://mc.message-center.example/apis/message/readReceipts.jspx?clientid=%s&receiver=%s&msgids=%s&clientType=android";
					// Placeholders fill in the order clientid, receiver, msgids; for example msgId
					// 42 becomes msgids=42.
					response = String.format(Locale.getDefault(), response, uniqueId, receiver, msgId + "");
					NetUtil.getString(response);
				}
			}).start();
		}
	}

	public interface OpenMessageListener{
		void onMessageOpend();
	}
}
