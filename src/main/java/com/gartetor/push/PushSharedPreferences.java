/*
 * Static helpers over one private preferences file that holds the push token, the server
 * registration results and the accept-push flag. Each write commits synchronously; reads fall back
 * to "" for strings, 0 for ints and true for booleans.
 */
package com.gartetor.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PushSharedPreferences {
	public static final String FILE_NAME = "push_shared_data";
	public static final String TOKEN = "token";
	public static final String ADD_CLIENT_STATE = "add_client_state";
	public static final String CANCEL_CLIENT_STATE = "cancel_client_state";
	public static final String FIRST_ADD_CLIENT_STATE = "first_add_client_state";
	public static final String ACCEPT_PUSH_MSG = "accept_push_msg";
	
	/**
	 * Despite its general name, saveData writes only the TOKEN key.
	 */
	public static void saveData(Context con, String token) {
		SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString(TOKEN, token);
		et.commit();
	}

	public static String getString(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	
	/**
	 * Bound means a non-empty token is stored; an unset key reads as "" and so counts as unbound.
	 */
	public static boolean isBound(Context con) {
		String token = getString(con, TOKEN);
		return !TextUtils.isEmpty(token);
	}

	public static void saveInt(Context con, String key, int value) {
		SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putInt(key, value);
		et.commit();
	}

	public static int getInt(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}
	
	public static void saveBoolean(Context con, String key, boolean value) {
		SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putBoolean(key, value);
		et.commit();
	}

	public static boolean getBoolean(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// A missing boolean reads as true, which is why initPushService treats push as accepted by
		// default.
		return sp.getBoolean(key, true);
	}
}
