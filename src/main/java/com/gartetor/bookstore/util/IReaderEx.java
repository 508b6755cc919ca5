/*
 * Fetches a URL over HTTP GET and returns the response body as a stream, reporting failures to an
 * optional Android Handler. The URL comes from the inherited path field, which getInputStream
 * rewrites in place before building a new client for each call. Each client gets a 10 second
 * connect timeout, credentials for the URL's host when username and passwd are both set, and a
 * fresh cookie store with a lenient cookie policy.
 */
package com.gartetor.bookstore.util;

import android.os.Handler;
import android.os.Message;

import com.elnoren.util.ConstantModule;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class IReaderEx extends IReader {

	private String initPath;
	private Handler loginHandler;
	/**
	 * Message codes on loginHandler: LOGINERROR for 401 or 403 responses, OUTOFTIME for exceptions
	 * thrown while fetching.
	 */
	public static final int LOGINERROR = 1;
	public static final int OUTOFTIME = 2;
	private String username;
	private String passwd;
	
	public String getInitPath() {
		return initPath;
	}
	public void setInitPath(String initPath) {
		this.initPath = initPath;
	}
	public Handler getLoginHandler() {
		return loginHandler;
	}
	public void setLoginHandler(Handler loginHandler) {
		this.loginHandler = loginHandler;
	}
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	
	/**
	 * Returns null when path is null or an exception is thrown. A 401 or 403 still returns the
	 * body stream after notifying the handler.
	 */
	public InputStream getInputStream(String path) {
		InputStream is =null;
		try {
			if (this.path != null) {
				// Must run first: a raw double quote is illegal in java.net.URI, so URI.create in
				// addUserInfo and the HttpGet constructor would throw on it.
				this.path = replaceQuot(this.path);
				DefaultHttpClient httpClient = initHttpClient();
				addUserInfo(httpClient);
				addCookie(httpClient);
				HttpGet getRequest = new HttpGet(this.path);
				HttpResponse httpResponse = httpClient.execute(getRequest);
				is = httpResponse.getEntity().getContent();
				handleErrorMessage(httpResponse);
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			sendErrorMessage(e);
			e.printStackTrace();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return is;
	}
	
	/**
	 * Each quoted run is URL-encoded together with its quotes, e.g. q="a b" becomes q=%22a+b%22.
	 * The matcher scans the unmodified input, and replace swaps every copy of that run.
	 */
	private String replaceQuot(String path) {
		Pattern pattern = Pattern.compile("\"[^\"]*\"");
		Matcher matcher = pattern.matcher(path);
		while (matcher.find()) {
			String chineseStr = matcher.group();
			String chineseStrEncoded = "";
			try {
				chineseStrEncoded = URLEncoder.encode(chineseStr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			path = path.replace(chineseStr, chineseStrEncoded);
		}
		return path;
	}
	
	public DefaultHttpClient initHttpClient(){
        BasicHttpParams httpParams = new BasicHttpParams();  
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);    
        HttpProtocolParams.setUserAgent(httpParams, ConstantModule.USER_AGENT);  
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * Sends the exception text as msg.obj. Without a handler, nothing is sent.
	 */
	private void sendErrorMessage(Exception e) {
		if (this.loginHandler != null) {
			Message msg = loginHandler.obtainMessage(OUTOFTIME);
			msg.obj = e.getMessage();
			this.loginHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Only 401 and 403 are handled; other status codes are ignored. msg.obj is a map holding the
	 * reason phrase and the request path.
	 */
	private void handleErrorMessage(HttpResponse httpResponse) {
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		switch(statusCode) {
			case HttpStatus.SC_UNAUTHORIZED:
			case HttpStatus.SC_FORBIDDEN:
				if (loginHandler != null) {
					Message msg = this.loginHandler.obtainMessage(LOGINERROR);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("message", httpResponse.getStatusLine().getReasonPhrase());
					map.put("path", this.path);
					msg.obj = map;
					this.loginHandler.sendMessage(msg);
				}
				break;
		}
	}
	
	private void addUserInfo(DefaultHttpClient httpClient) {
		if (username != null && passwd != null) {
			URI uri = URI.create(this.path);
			// When the URL has no explicit port, getPort returns -1, which AuthScope treats as any
			// port.
			if (uri.getHost() != null) {
				httpClient.getCredentialsProvider().setCredentials(new AuthScope(uri.getHost(), uri.getPort(), AuthScope.ANY_REALM), 
		                new UsernamePasswordCredentials(username, passwd));
			}
		}
	}
	
	private void addCookie(DefaultHttpClient httpClient) {
		// Each client gets a new empty store, so cookies are not carried over between
		// getInputStream calls.
		CookieStore cookieStore = new BasicCookieStore();
		httpClient.setCookieStore(cookieStore);
	    CookieSpecFactory csf = new CookieSpecFactory() {
	        public CookieSpec newInstance(HttpParams params) {
	        	return new BrowserCompatSpec() {
                    // An empty validate accepts cookies whose domain or path would otherwise be
                    // rejected with MalformedCookieException.
                    public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
                    }
	            };
	        }
	    };
	    httpClient.getCookieSpecs().register("easy", csf);
		// Selects the "easy" spec registered just above. Its name must match that registration.
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");		
	}
}
