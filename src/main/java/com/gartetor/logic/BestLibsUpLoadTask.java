/*
 * Uploads a post as a multipart HTTP POST on a background thread; the post holds an optional image
 * file and text plus the poster's details. doInBackground validates the inputs, builds the request
 * with the WebView cookie for the upload URL, and streams the body through a CustomMultiPartEntity
 * whose byte counts become percentage progress updates. The listener receives start, progress and
 * the server's response body. Cancelling the task aborts the in-flight request through
 * onInterrupted.
 */
package com.gartetor.logic;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.gartetor.util.L;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsUploadParam;
import com.gartetor.task.AsyncTaskListener;
import com.elnoren.upload.entity.CustomMultiPartEntity;
import com.elnoren.core.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class BestLibsUpLoadTask extends AsyncTask<BestLibsUploadParam, Integer, String>{

	private String serverResponse = null;
	private String Tag = getClass().getSimpleName();
	private CustomMultiPartEntity multipartContent = null;
	private HttpClient httpClient = null;
	private HttpPost httpPost = null;
	private boolean isIntru = false;//是否中断
	/**
	 * Length of the assembled multipart body. It is set before the request is sent and used as the
	 * denominator for progress percentages.
	 */
	private long totalSize;//总共传送文件的大小
	private AsyncTaskListener mAsyncTaskListener = null;
	private Thread thread = Thread.currentThread();
	
    public BestLibsUpLoadTask(){}
     
    @Override
    protected void onPreExecute() {
    	if(mAsyncTaskListener != null){
    		mAsyncTaskListener.onPreExecute();
        }
    }
    
	@Override
	protected String doInBackground(BestLibsUploadParam... params) {
		BestLibsUploadParam bestLibsUploadParam = params[0];
		String file = bestLibsUploadParam.getFile();
		String content = bestLibsUploadParam.getContent();
		String department = bestLibsUploadParam.getDepartment();
		String phone = bestLibsUploadParam.getPhone();
		String displayName = bestLibsUploadParam.getDisplayName();
		String email = bestLibsUploadParam.getEmail();
		
		// Validation failures return a message string in place of a server response, so the
		// listener sees them through the same onPostExecute path. Either an image or text is
		// required, and department, phone and display name are all required, while email is
		// optional.
		if(StringUtil.isEmpty(file)&&StringUtil.isEmpty(content)){
			return new String("图片文字请至少其一");
		}
		
		if(StringUtil.isEmpty(department)||StringUtil.isEmpty(phone)||StringUtil.isEmpty(displayName)){
			return new String("填写个人信息不完整");
		}
		
		// A cancel requested before the connection is opened returns null without sending
		// anything.
		if(isCancelled()){
    		return null;
    	}
		
    	httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		String postUrl = WebInterfaces.BESTLIBS_UPLOAD_URL;
		httpPost = new HttpPost(postUrl); 
		// The cookies stored for the upload URL in the WebView cookie store are copied onto the
		// request.
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(postUrl);  
		httpPost.addHeader("Cookie", cookie);  
		
		
		try
		{
			multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener(){
			    @Override
			    public void transferred(long num){
			    	// num is the number of bytes written so far; for example, 512 of 2048 bytes
			    	// publishes 25.
			    	BestLibsUpLoadTask.this.publishProgress((int) ((num / (float) totalSize) * 100));
			    }
			});
			
			if(!StringUtil.isEmpty(file)){
				File f = new File(file);
				multipartContent.addPart("file", new FileBody(f));
			}
			
			if(!StringUtil.isEmpty(content)){
				multipartContent.addPart("content", stringBody(content));
			}
			
			if(!StringUtil.isEmpty(displayName)){
				multipartContent.addPart("displayName", stringBody(displayName));
			}
			
			if(!StringUtil.isEmpty(phone)){
				multipartContent.addPart("phone", stringBody(phone));
			}
			
			if(!StringUtil.isEmpty(department)){
				multipartContent.addPart("department", stringBody(department));
			}
			
			if(!StringUtil.isEmpty(email)){
				multipartContent.addPart("email", stringBody(email));
			}
			
			// Computed after all parts are added, so it covers every part; transferred() reads it
			// while execute runs.
			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			int sCode = response.getStatusLine().getStatusCode();
			// Only a 200 status stores the body. Any other status, or a protocol or I/O error,
			// leaves serverResponse null.
			if(sCode == HttpStatus.SC_OK){
				serverResponse = EntityUtils.toString(response.getEntity());
			}else if (sCode != 200) {
				L.e(getClass().toString(), "url:" + postUrl + " status:"
						+ response.getStatusLine());
			}
		}
		
		catch(ClientProtocolException e)
		{
			e.printStackTrace();
			httpPost.abort();
		}
		
		catch(IOException e)
		{
			e.printStackTrace();
			httpPost.abort();
		}
		
		return serverResponse;
	}
		
	 /**
	  * Wraps a field value as a UTF-8 text part, returning null only if that charset is reported
	  * unsupported.
	  */
	 private ContentBody stringBody(String value){
		 StringBody body =null;
       
       try
       {
           body = new StringBody(value,Charset.forName("UTF-8"));
       }
       catch(UnsupportedEncodingException e)
       {
           e.printStackTrace();
       }
       return body;
   }

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if(mAsyncTaskListener != null){
			mAsyncTaskListener.onUpdateProgress(progress[0]);
		}
	}

    @Override
    protected void onPostExecute(String response)
    {
    	if(mAsyncTaskListener != null){
    		mAsyncTaskListener.onPostExecute(response);
        }
    	if(StringUtil.isEmpty(response)){
    		L.e("结果异常");
    	}else {
    		L.e(response);
		}
    }
    
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	onInterrupted();
    }
    
    /**
     * Does nothing before the request exists or once it is aborted, and any exception thrown by
     * abort is caught.
     */
    public void onInterrupted(){
    	try{
	    	if(httpPost != null && !httpPost.isAborted()){
				httpPost.abort();
			}
    	}catch(Exception e){
    		L.e(" 中断线程异常");
    	}
    }
    
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.mAsyncTaskListener = asyncTaskListener;
	}
	public boolean isIntru() {
		return isIntru;
	}

	public void setIntru(boolean isIntru) {
		this.isIntru = isIntru;
	}

	
}
