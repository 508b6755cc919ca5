/*
 * Builds an Oauth2AccessToken from a JSON string by copying its access_token and expires_in fields
 * into a new token.
 */
package com.gartetor.weibo.util;

import com.weibo.sdk.android.Oauth2AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	
	public static Oauth2AccessToken getSinaWeiboOauth(String str)
	{
		Oauth2AccessToken accessToken=new Oauth2AccessToken();
		// Missing keys fall back to optString's default. Malformed JSON is only logged, so the
		// caller still gets a token rather than an exception.
		try {
			JSONObject object=new JSONObject(str);
			accessToken.setToken(object.optString("access_token"));
			accessToken.setExpiresIn(object.optString("expires_in"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return accessToken;
	}
}
