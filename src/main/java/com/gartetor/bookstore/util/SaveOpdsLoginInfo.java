/*
 * Stores one username and password pair in a private SharedPreferences file and reads it back as a
 * two-element array, with username first.
 */
package com.gartetor.bookstore.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveOpdsLoginInfo {
	
	public static String OPDS_SHUCANG_SOURCE = "书仓";
	
	private static String SHUCANGFILENAME = "opds_shucang_login_info";
	private static String USERNAME = "username";
	private static String PASSWORD = "passwd";
	
	
	public static void saveOpdsShucangLoginInfo(Context c, String username,String passwd)
	{
		SharedPreferences sp = c.getSharedPreferences(SHUCANGFILENAME, Context.MODE_PRIVATE);
		// commit() writes both keys synchronously on the calling thread, so a following read sees
		// them.
		sp.edit()
		.putString(USERNAME, username)
		.putString(PASSWORD, passwd)
		.commit();
	}
	
	public static String[] getOpdsShucangLoginInfo(Context c)
	{
		SharedPreferences sp = c.getSharedPreferences(SHUCANGFILENAME, Context.MODE_PRIVATE);
		// An empty or missing username counts as nothing saved, so this returns null even if a
		// password is stored; a missing password comes back as an empty string.
		if(sp!=null&&!sp.getString(USERNAME, "").equals(""))
		{
			return (new String [] {sp.getString(USERNAME, ""),sp.getString(PASSWORD, "")});
		}
		return null;
	}

}
