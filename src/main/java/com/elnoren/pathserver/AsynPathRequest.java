package com.elnoren.pathserver;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnoren.core.HttpAsyncClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

/**
 * 向路径服务器请求 book:// 协议对应的书籍地址。请求带用户名和设备号，应答为 JSON：
 * 成功 errorCode 为 0 并带书籍信息，失败时 errorCode/errorMsg 说明原因(300 为地址过期)。
 */
public class AsynPathRequest {

	private static final String TAG = "AsynPathRequest";
	/**
	 * The longest time to poll for the async client to become ready, in milliseconds.
	 */
	private static final long CLIENT_WAIT = 10 * 1000;

	/** 请求结果的回调：成功时 exception 为 null */
	public interface PathRequestCallback {
		/**
		 * Receives the parsed response, which may be set even when exception is non-null because
		 * the server's errorCode was non-zero. The exception is null only on success.
		 */
		void callback(String bookPath, PathResponse response, AsynPathRequest asynPathRequest,
				IOException exception);
	}

	/** 由 book:// 协议生成路径服务器地址 */
	public interface URICreator {
		URI createPathURI(String bookProtocol);

		String charset();
	}

	private URICreator uriCreator = new SimpleURICreatorImpl();
	private HttpAsyncClient client;
	private String userName;
	private String uniqueId;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setClient(HttpAsyncClient client) {
		this.client = client;
	}

	/** 在后台请求，结果在主线程回调 */
	public void request(final String bookPath, final PathRequestCallback callback) {
		new Thread("AsynPathRequest") {
			@Override
			public void run() {
				PathResponse response = null;
				IOException exception = null;
				try {
					response = doRequest(bookPath);
					// A reply that parses but carries an error code still reaches the callback,
					// together with an IOException that describes it.
					exception = checkError(response);
				} catch (IOException e) {
					exception = e;
				}
				final PathResponse r = response;
				final IOException e = exception;
				handler.post(new Runnable() {
					public void run() {
						// The callback runs on the main thread.
						callback.callback(bookPath, r, AsynPathRequest.this, e);
					}
				});
			}
		}.start();
	}

	/** 在当前线程请求并回调 */
	public void blockRequest(String bookPath, PathRequestCallback callback) {
		PathResponse response = null;
		IOException exception = null;
		try {
			response = doRequest(bookPath);
			exception = checkError(response);
		} catch (IOException e) {
			exception = e;
		}
		// The callback runs synchronously before this method returns, so the caller's variables
		// are set by then.
		callback.callback(bookPath, response, this, exception);
	}

	private static IOException checkError(PathResponse response) {
		// Any non-zero errorCode is an error. A reply without the field parses as 0, which counts
		// as success.
		if (response != null && response.errorCode != 0) {
			return new IOException("path server error " + response.errorCode + ": " + response.errorMsg);
		}
		return null;
	}

	private PathResponse doRequest(String bookPath) throws IOException {
		URI uri = uriCreator.createPathURI(bookPath);
		if (uri == null) {
			throw new IOException("bad book protocol: " + bookPath);
		}
		String charset = uriCreator.charset();
		String url = uri.toString();
		url += (url.indexOf('?') < 0 ? "?" : "&") + "userName=" + encode(userName, charset)
				+ "&uniqueId=" + encode(uniqueId, charset);
		waitForClient();
		HttpResponse httpResponse;
		try {
			// get() blocks this thread until the async client finishes the request.
			httpResponse = client.execute(new HttpGet(url)).get();
		} catch (InterruptedException e) {
			throw new IOException("interrupted");
		} catch (ExecutionException e) {
			// The IOException from the worker is rethrown as is, so callers can tell network error
			// types apart.
			if (e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			}
			throw new IOException(String.valueOf(e.getCause()));
		}
		if (httpResponse == null) {
			throw new IOException("no response from path server");
		}
		int status = httpResponse.getStatusLine().getStatusCode();
		HttpEntity entity = httpResponse.getEntity();
		// The body is decoded with the creator's charset, the same one used to encode the query.
		String body = entity == null ? null : EntityUtils.toString(entity, charset);
		// A non-200 status or a missing body fails with HttpResponseException, itself an
		// IOException.
		if (status != 200 || body == null) {
			throw new HttpResponseException(status, "path server http status " + status + " for " + url);
		}
		try {
			return parse(new JSONObject(body));
		} catch (JSONException e) {
			// A body that is not JSON is logged in full and reported as a plain IOException.
			Log.e(TAG, "bad path server reply: " + body, e);
			throw new IOException("bad path server reply");
		}
	}

	private void waitForClient() throws IOException {
		if (client == null) {
			throw new IOException("no http client");
		}
		long end = System.currentTimeMillis() + CLIENT_WAIT;
		// Polls every 50 ms for up to 10 seconds, but not on the main thread, where it checks only
		// once. An interrupt ends the polling early.
		while (!client.isReady() && Looper.myLooper() != Looper.getMainLooper()
				&& System.currentTimeMillis() < end) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (!client.isReady()) {
			throw new IOException("http client not ready");
		}
	}

	private static String encode(String s, String charset) throws UnsupportedEncodingException {
		return s == null ? "" : URLEncoder.encode(s, charset);
	}

	private static PathResponse parse(JSONObject json) throws JSONException {
		PathResponse r = new PathResponse();
		// Missing fields take defaults: errorCode 0, pages 0, startPage 1, strings null.
		r.errorCode = json.optInt("errorCode", 0);
		r.errorMsg = json.optString("errorMsg", null);
		r.ssid = json.optString("ssid", null);
		r.bookName = json.optString("bookName", null);
		r.mediaType = json.optString("mediaType", null);
		r.pdzUrl = json.optString("pdzUrl", null);
		r.bookUrl = json.optString("bookUrl", null);
		r.pages = json.optInt("pages", 0);
		r.startPage = json.optInt("startPage", 1);
		r.bookAuth = json.optString("bookAuth", null);
		r.serverAuth = json.optString("serverAuth", null);
		r.userAccount = json.optString("userAccount", null);
		r.ssRand = json.optString("ssRand", null);
		r.ssct = json.optString("ssct", null);
		JSONObject pageInfo = json.optJSONObject("pageInfo");
		if (pageInfo != null) {
			Iterator<?> keys = pageInfo.keys();
			while (keys.hasNext()) {
				// Each pageInfo key is parsed as an integer page type and stored with its integer
				// count.
				String key = (String) keys.next();
				r.pageInfo.put(Integer.valueOf(key), pageInfo.getInt(key));
			}
		}
		return r;
	}
}
