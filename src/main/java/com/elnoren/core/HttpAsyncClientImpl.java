/*
 * Runs HTTP requests on an injected executor with an injected HttpClient. The Future overloads
 * submit a task that returns the client's response, or null if the request was aborted before it
 * ran. The callback overloads queue an HttpRequestDD, which runs the request and reports the
 * outcome to the callback. Both collaborators come from injection or the setters and must be set
 * before any execute call.
 */
package com.elnoren.core;

import android.util.Log;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class HttpAsyncClientImpl implements HttpAsyncClient {
	
	private static final String TAG = HttpAsyncClientImpl.class.getSimpleName();
	
	@Inject
	private ExecutorService executor;
	
	@Inject
	private HttpClient httpClient;
	
	@Override
	public Future<HttpResponse> execute(final HttpUriRequest request) {
		return execute(request, (HttpContext)null);
	}

	@Override
	public Future<HttpResponse> execute(final HttpUriRequest request,  final HttpContext context) {
		return executor.submit(new Callable<HttpResponse>() {

			@Override
			public HttpResponse call() throws Exception {
				// An aborted request produces a null result instead of an exception, so callers
				// must check the Future's value.
				if (request.isAborted()) {
					return null;
				}
				return context == null ? httpClient.execute(request) : httpClient.execute(request, context);
			}
		});
	}
	
	/**
	 * <p>
	 * 在线程池中异步执行HTTP请求，完成后回调callback。
	 * </p>
	 * 
	 * @param request
	 * @param att
	 * @param callback
	 */
	public void execute(final HttpUriRequest request, final Object att, final CompletedCallback callback) {
		execute(request, null, att, callback);
	}
	
	/**
	 * <p>
	 * 在线程池中异步执行HTTP请求，完成后回调callback。
	 * </p>
	 * 
	 * @param request
	 * @param callback
	 */
	public void execute(final HttpUriRequest request, final CompletedCallback callback) {
		execute(request, null, null, callback);
	}

	/**
	 * <p>
	 * 在线程池中异步执行HTTP请求，完成后回调callback。
	 * </p>
	 * 
	 * @param request
	 * @param context
	 * @param att
	 * @param callback
	 */
	public void execute(final HttpUriRequest request, final HttpContext context, final Object att, final CompletedCallback callback) {
		executor.execute(new HttpRequestDD(request, context, att, callback));
	}
	
	private class HttpRequestDD implements Runnable {
		
		HttpUriRequest request;
		Object attachment;
		HttpContext context;
		CompletedCallback callback;
		
		HttpRequestDD(HttpUriRequest request, HttpContext context, Object attachment, CompletedCallback callback) {
			this.request = request;
			this.attachment = attachment;
			this.context = context;
			this.callback = callback;
		}
		
		@Override
		public void run() {
			HttpResponse httpResponse = null;
			// The failure is kept here instead of thrown, so the callback below still receives it
			// along with a null response.
			IOException ioe = null;
			try {
				if (request.isAborted()) {
					if (callback != null) {
						callback.callback(request, null, attachment, new IOException("User abort this request."));
					}
					return;
				}
				if (context == null) {
					httpResponse = httpClient.execute(request);
				} else {
					httpResponse = httpClient.execute(request, context);
				}
			} catch(IOException e) {
				ioe = e;
			}
			try {
				// Abort is checked again after the call, so an abort made while the request was
				// running replaces any response or error with a new IOException.
				if (request.isAborted()) {
					if (callback != null) {
						callback.callback(request, null, attachment, new IOException("User abort this request."));
					}
					return;
				}
				if (callback != null) {
					callback.callback(request, httpResponse, attachment, ioe);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				// Aborting after the callback releases the request's connection, so the callback
				// must finish reading the response body before it returns.
				if (!request.isAborted()) {
					request.abort();
				}
			}
		}
		
	}

	@Override
	public boolean isReady() {
		// Readiness is judged from the HTTP client alone.
		return httpClient != null;
	}
	
	public void setExecutor(ExecutorService executor) {
		this.executor = executor;
	}
	
	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}
	
}
