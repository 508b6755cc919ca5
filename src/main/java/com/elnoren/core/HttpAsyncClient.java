/*
 * Defines how HTTP requests run off the calling thread, either returning a Future for the response
 * or calling a CompletedCallback when the request ends. The att object goes to the callback
 * unchanged, so callers can tie a result back to its request.
 */
package com.elnoren.core;

import java.io.IOException;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Http Client,可以异步进行Http请求操作。
 */
public interface HttpAsyncClient {

	/**
	 * 执行一次请求
	 * @param request 请求信息
	 */
	public Future<HttpResponse> execute(HttpUriRequest request);
	
	/**
	 *  执行一次请求
	 * @param request 请求信息
	 * @param context
	 * @see HttpContext
	 */
	public Future<HttpResponse> execute(HttpUriRequest request, HttpContext context);
	
	public void execute(HttpUriRequest request, HttpContext context, Object att, CompletedCallback callback);

	public void execute(HttpUriRequest request, CompletedCallback callback);

	public void execute(HttpUriRequest request, Object att, CompletedCallback callback);

	public boolean isReady();
	
	public interface CompletedCallback {
		public void callback(HttpUriRequest request, HttpResponse response, Object att, IOException e) throws IOException;
	}

}
