/*
 * Resolves a download URL by following HTTP 302 redirects by hand until a request answers with
 * some other status, and reports the final URL to the listener in onPostExecute. Automatic
 * redirects are turned off so each 302 response comes back to setFormatUrl, which reads its
 * Location header, makes it absolute if needed and calls itself again. The result is null if any
 * request throws. The taskId given at construction lets the caller tell which task a result
 * belongs to.
 */
package com.gartetor.bookstore.logic;

import android.webkit.URLUtil;

import com.elnoren.util.ConstantModule;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.io.IOException;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class OpdsBookDownloadUrlTask extends MyAsyncTask<String, Void, String> {
	private AsyncTaskListener asyncTaskListener;
	private String taskId;

	public OpdsBookDownloadUrlTask(String taskId, AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
		this.taskId = taskId;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String pdzUrl = params[0];
		return setFormatUrl(pdzUrl);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	private String setFormatUrl(String pdzUrl) {
		String formatPdzUrl = null;
		DefaultHttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		HttpProtocolParams.setUserAgent(params, ConstantModule.USER_AGENT);
		// Returning false from isRedirectRequested makes the client return the 302 response
		// itself, so its Location header can be read here.
		hc.setRedirectHandler(new RedirectHandler() {

			@Override
			public URI getLocationURI(HttpResponse arg0, HttpContext arg1) throws ProtocolException {
				return null;
			}

			@Override
			public boolean isRedirectRequested(HttpResponse arg0, HttpContext arg1) {
				return false;
			}
		});
		HttpGet get = new HttpGet(pdzUrl);
		try {
			HttpResponse res = hc.execute(get);
			// Only status 302 is followed; any other status ends the chain and the URL just
			// requested becomes the result.
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
				pdzUrl = res.getFirstHeader("Location").getValue();
				if (!URLUtil.isValidUrl(pdzUrl)) {
					URI uri = get.getURI();
					URL url = new URL(uri.getScheme(), uri.getHost(), pdzUrl);
					pdzUrl = url.toString();
				}
				// The recursion returns the last URL in the chain, or null if a later request
				// throws.
				pdzUrl = setFormatUrl(pdzUrl);
			}
			formatPdzUrl = pdzUrl;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

		// Stays null when any exception is caught, so the listener then receives null.
		return formatPdzUrl;
	}

	public String getTaskId() {
		return taskId;
	}

}
