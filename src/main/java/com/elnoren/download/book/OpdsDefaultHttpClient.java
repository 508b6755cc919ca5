/*
 * Builds a new DefaultHttpClient for OPDS downloads, applying timeouts, an optional User-Agent
 * and, when a user name is given, HTTP credentials for any host and realm.
 */
package com.elnoren.download.book;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 下载OPDS书籍用的HttpClient：带User-Agent，图书馆需要登录时带上用户名和密码(HTTP认证)
 */
public class OpdsDefaultHttpClient {

	/**
	 * Used for both the connect timeout and the socket read timeout: 30 seconds each.
	 */
	private static final int TIMEOUT = 30 * 1000;

	public static HttpClient getInstance(String userAgent, String username, String passwd) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		if (userAgent != null) {
			HttpProtocolParams.setUserAgent(params, userAgent);
		}
		// Credentials are set only for a non-empty user name. A null password becomes an empty
		// string.
		if (username != null && username.length() > 0) {
			client.getCredentialsProvider().setCredentials(AuthScope.ANY,
					new UsernamePasswordCredentials(username, passwd == null ? "" : passwd));
		}
		return client;
	}
}
