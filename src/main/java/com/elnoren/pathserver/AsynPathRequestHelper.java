/*
 * Turns asynchronous path request results into subclass calls and error dialogs. execute and
 * blockRequest pass the path to the configured AsynPathRequest, with this object as the callback.
 * callback then turns any failure into an error code: 900 for network errors and 400 for a missing
 * response. When alerts are on, it posts that code to this Handler, and handleMessage shows a
 * dialog for it. setPathClient and setContext must be called before requests are made, because
 * requests use pathClient and the dialogs use context.
 */
package com.elnoren.pathserver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnoren.core.Res;
import com.elnoren.core.util.AlertDialogUtil;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class AsynPathRequestHelper  extends Handler implements AsynPathRequest.PathRequestCallback{
	private static final String TAG="AsynPathRequestHelper";
	AsynPathRequest pathClient;
	Context context;
	private boolean alert=true;
	
	@Override
	public void callback(String bookPath, PathResponse response,AsynPathRequest asynPathRequest,final IOException exception) {
		// Stays 0 only when there is no exception and a response exists.
		int errorNo=0;
		if(exception!=null){
			Log.e("AsynPathRequestHelper","bookProtocol:"+bookPath,exception);
		}
		// These IOException subclasses must be tested before the general IOException branch;
		// otherwise they would map to 500.
		if(exception instanceof SocketTimeoutException || exception instanceof SocketException || exception instanceof UnknownHostException){
			errorNo=900;
			// The message is handled by handleMessage on this Handler's looper thread, not on the
			// thread running the callback.
			if(alert) sendEmptyMessage(errorNo);
		}else if(exception instanceof IOException){
			errorNo=500;
		}else if(response==null){
			errorNo=400;
			if(alert) sendEmptyMessage(errorNo);
		}
		
		// A null response without an exception still reaches proccesPathResponse, after the 400
		// alert.
		if(exception==null){
			proccesPathResponse(bookPath,response);
		}else{
			onException(errorNo,exception,response);
		}
	}
	
	public void execute(final String bookPath){
		Log.v(TAG,"execute");
		pathClient.request(bookPath,this);        
	}

	public void blockRequest(final String bookPath){
		Log.v(TAG,"blockRequest");
		pathClient.blockRequest(bookPath,this);
	}

	protected abstract void proccesPathResponse(String bookPath,PathResponse response);
	
	/**
	 * Default no-op; the three-argument overload delegates here and drops the exception.
	 */
	protected void onException(int errorNo,PathResponse response){
		
	}
	
	
	
	protected void onException(int errorNo,Exception exception,PathResponse response){
		onException(errorNo,response);
	}
	
	public AsynPathRequestHelper setContext(Context context) {
		this.context = context;
		return this;
	}
	
	public AsynPathRequestHelper setPathClient(AsynPathRequest pathClient) {
		this.pathClient = pathClient;
		return this;
	}
	
	public AsynPathRequestHelper setAlert(boolean alert) {
		this.alert = alert;
		return this;
	}
	
	
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 400://请求响应错误
			AlertDialogUtil.alert(context, Res.getResourceId(context, "string", "pathserver_error"), 
					Res.getResourceId(context, "string", "pathserver_http_error_400"));
			break;
		// callback records 500 but posts no message for it; a dialog appears only for a 500
		// message whose arg1 is 1.
		case 500:
			if (msg.arg1 == 1) {
				AlertDialogUtil.alert(context, Res.getResourceId(context, "string", "pathserver_error"), 
						Res.getResourceId(context, "string", "pathserver_book_not_found_500"));
			}
			break;
		case 900:
			AlertDialogUtil.alert(context, Res.getResourceId(context, "string", "pathserver_error"), 
					Res.getResourceId(context, "string", "pathserver_http_error_connect"));
			break;

		default:
			break;
		}
	}
}
