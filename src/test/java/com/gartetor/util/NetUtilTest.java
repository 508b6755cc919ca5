/*
 * Checks NetUtil against the stub server. A login sets a JSESSIONID that later GET and POST calls
 * send back, while the cookie-less call sends none but still carries NetUtil.USER_AGENT. Failed
 * calls return null, and encodeParams, parseUrl and getParam round-trip form-encoded parameters.
 * lastFeeds reads the server's request log from its newest end.
 */
package com.gartetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvoro.zhangshangyutu.HostRunner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** One cookie session for all calls but the cookie-less ones; the parameter helpers every URL goes through. */
@RunWith(HostRunner.class)
public class NetUtilTest {

	/** The last feedback request (the app's own start-up calls may come in between). */
	private static StubServer.Request lastFeeds() {
		// Holds the log's lock so requests logged meanwhile cannot shift the indices. The loop
		// walks back from the newest entry with no lower bound, so it relies on at least one
		// feedback request having been logged.
		synchronized (StubServer.log) {
			for (int i = StubServer.log.size() - 1; ; i--) {
				if (StubServer.log.get(i).path.endsWith("/getFeeds.jspx")) {
					return StubServer.log.get(i);
				}
			}
		}
	}

	private static String lastCookie() {
		// Null when the last feedback request carried no JSESSIONID cookie.
		return lastFeeds().cookies.get("JSESSIONID");
	}

	@Test
	public void theLoginSessionGoesWithLaterCallsButNotWithCookielessOnes() {
		String login = "http://mc.m.campusdocs.example/apis/user/userLogin.jspx?areaid=571&schoolid=9694&userType=0&username=reader01&password=pass01";
		String reply = NetUtil.getString(login);
		// A successful login reply contains "result":1; on failure, the reply itself is the
		// assertion message.
		assertTrue(reply, reply.contains("\"result\":1"));
		String feeds = "http://mc.m.campusdocs.example/apis/feedback/getFeeds.jspx";

		NetUtil.getString(feeds);
		String session = lastCookie();
		assertTrue(session != null && session.length() > 0);
		// A POST with an empty parameter list must send back the same session id as the GET.
		NetUtil.getStringByPost(feeds, new ArrayList<NameValuePair>());
		assertEquals(session, lastCookie());

		NetUtil.getStringNoCookie(feeds);
		assertNull(lastCookie());
		assertEquals(NetUtil.USER_AGENT, lastFeeds().headers.get("user-agent"));
	}

	@Test
	public void aFailedCallGivesNull() {
		// Both an error page and an unreachable host give null rather than an exception.
		assertNull(NetUtil.getString("http://mc.m.campusdocs.example/no/such/page.jspx"));
		assertNull(NetUtil.getString("http://unreachable.example/"));
	}

	@Test
	public void paramsAreEncodedAndParsedBack() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("q", "图书 & 期刊"));
		params.add(new BasicNameValuePair("page", "2"));
		String query = NetUtil.encodeParams(params);
		assertFalse(query.contains(" "));
		// Spaces become +, & becomes %26 and the Chinese text becomes its UTF-8 percent bytes,
		// with the pairs joined by &.
		assertEquals("q=%E5%9B%BE%E4%B9%A6+%26+%E6%9C%9F%E5%88%8A&page=2", query);

		List<NameValuePair> back = NetUtil.parseUrl("http://library.example/search.jspx?" + query);
		assertEquals("图书 & 期刊", NetUtil.getParam(back, "q"));
		assertEquals("2", NetUtil.getParam(back, "page"));
		// A name that is absent from the parsed list gives null.
		assertNull(NetUtil.getParam(back, "none"));
	}
}
