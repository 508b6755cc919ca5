/*
 * Keeps user records as JSON text files under ConstantModule.USER_ROOT_DIR and wraps reads and
 * writes of SharedPreferences. The root holds user_c, which is the record of the logged-in user, a
 * "public" folder, and one folder per user name holding that user's record as name + "_c".
 * getCurUserName and getCurUserRootDir take the active user from extraUserName after
 * setExtraRead(true), or otherwise from the "username" field of user_c. They cache the result in
 * static fields, which recordCurUserInfo and logoutCurUser clear. The per-user getters reload the
 * user's file, take a field through getValueFromJson, and some of them pass it to Security.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elnoren.util.ConstantModule;
import com.elnoren.util.Security;
import com.elnoren.util.StringParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理用户数据辅助工具类
 * 
 */
public class UsersUtil {
	private static final String TAG = UsersUtil.class.getSimpleName();
	
	public static final String USER_FILE_NAME = "user_c";
	
	/**
	 * Returns -1 if either argument is null, and otherwise 0 whatever saveFile reports, so 0 does
	 * not confirm that the write succeeded.
	 */
	public static int saveJson(final String userName, final String strJson)
	{
		if ((userName == null) || (strJson == null))
		{
			return -1;
		}	
		// getUsersDir creates the root and the user's folder when they are missing, so the file
		// can be written straight away.
		String userDir = getUsersDir(userName);
		File userCert = new File(userDir + "/" + userName + "_c");
		if (userCert.exists())
		{
			userCert.delete();
		}
		saveFile(userCert, strJson);
		return 0;
	}
	
	/**
	 * Static state shared by all callers: while extraRead is true, the current user comes from
	 * extraUserName instead of user_c.
	 */
	private static boolean extraRead = false;
	private static String extraUserName;
	
	public static void setExtraRead(boolean isExtraRead)
	{
		extraRead = isExtraRead;
	}
	public static void setExtraUserName(String name)
	{
		extraUserName = name;
	}

	public static int recordCurUserInfo(final String userName, final String strJson)
	{
		if ((userName == null) || (strJson == null))
		{
			return -1;
		}
		
		// Clearing the cache matters when extraRead is set with no name: getCurUserRootDir then
		// returns null instead of the previous user's folder.
		curUserRootDir = null;
		curUserName = null;
		
		String usersDir = getUsersRootDir();
		File userCert = new File(usersDir + "/" + USER_FILE_NAME);
		if (userCert.exists())
		{
			userCert.delete();
		}
		saveFile(userCert, strJson);
		return 0;
	}
	
	/**
	 * Returns null when user_c is missing or cannot be read, and otherwise its whole text.
	 */
	public static String getCurUserInfo()
	{	
		String usersDir = getUsersRootDir();
		File userCert = new File(usersDir + "/" + USER_FILE_NAME);
		String strJson = null;
		if (userCert.exists())
		{
			try
			{
				strJson = readFile(userCert.getAbsolutePath());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			
		}
		return strJson;
	}
	public static String getPublicDir()
	{
		String usersDir = getUsersRootDir();
		File fPublicUserDir = new File(usersDir + "/" + "public");
		if(!fPublicUserDir.exists()){
			fPublicUserDir.mkdirs();
		}
		return fPublicUserDir.getAbsolutePath();
	}
	
	private static String curUserRootDir;
	public static String getCurUserRootDir(){
		String usersDir = getUsersRootDir();
		// With extraRead set but no extraUserName, nothing is assigned, so the value from the
		// previous call is returned, or null after recordCurUserInfo or logoutCurUser.
		if (extraRead){
			if (extraUserName != null && extraUserName.length() > 0){
				File fUserDir = new File(usersDir + "/" + extraUserName);
				if(!fUserDir.exists()){
					fUserDir.mkdirs();
				}
				curUserRootDir = fUserDir.getAbsolutePath();
			}
		} else {
			String strJson = getCurUserInfo();
			File fPublicUserDir = new File(usersDir + "/" + "public");
			if(!fPublicUserDir.exists()){
				fPublicUserDir.mkdirs();
			}
			// Starts from the public folder and replaces it only when user_c has a non-empty
			// "username". For example, {"username":"a"} yields root/a, while a missing key gives
			// "" from optString and keeps public. Folders are created as a side effect.
			curUserRootDir = fPublicUserDir.getAbsolutePath();
			if (strJson != null && strJson.length() > 0){
				String name = getValueFromJson(strJson, "username");
				if (name != null && name.length() > 0){
					File fUserDir = new File(usersDir + "/" + name);
					if(!fUserDir.exists()){
						fUserDir.mkdirs();
					}
					curUserRootDir = fUserDir.getAbsolutePath();
				}
			}
		}
		return curUserRootDir;	
		
	}
	private static String curUserName;
	public static String getCurUserName() {
		if (extraRead){
			if (extraUserName != null && extraUserName.length() > 0){
				curUserName = extraUserName;
			}
		} else {
			// "unRegister" is the result when user_c is absent, cannot be parsed, or has no
			// username.
			curUserName = "unRegister";
			String strJson = getCurUserInfo();
			if (strJson != null && strJson.length() > 0){
				String name = getValueFromJson(strJson, "username");
				if (name != null && name.length() > 0){
					curUserName = name;
				}
			}
		}
		return curUserName;
	}
	
	public static int logoutCurUser()
	{
		String usersDir = getUsersRootDir();
		File userCert = new File(usersDir + "/" + USER_FILE_NAME);
		if (userCert.exists())
		{
			userCert.delete();
		}
		curUserRootDir = null;
		curUserName = null;
		return 0;
	}
	
	/**
	 * Returns null when the named user's file is missing or cannot be read.
	 */
	public static String getUserId(final String userName, final String uniqueId)
	{
		String userId = null;
		String userDir = getUsersDir(userName);
		File userCert = new File(userDir + "/" + userName + "_c");
		String strJson = null;
		if (userCert.exists())
		{
			try
			{
				strJson = readFile(userCert.getAbsolutePath());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			
			if (strJson != null)
			{
				// uniqueId must be a decimal int, because Integer.parseInt throws
				// NumberFormatException otherwise and nothing here catches it. The regcode and
				// that number go to Security.BindingInfo, and StringParser then reads the "uid"
				// parameter from the returned text.
				String regcode = getValueFromJson(strJson, "regcode");
				Security se = new Security();
				int nDid = Integer.parseInt(uniqueId);
				String bindingInfo = se.BindingInfo(regcode, nDid);
				StringParser sp = new StringParser();
				sp.parser(bindingInfo);
				userId = sp.getParameter("uid"); 
			}
		}
		
		return userId;
	}
	
	/**
	 * Reads the username field from the named user's own file rather than from user_c; the result
	 * is null when that file is missing or cannot be read.
	 */
	public static String getUserNameAll(final String userName, final String uniqueId)
	{
		String jsonUserName = null;
		String userDir = getUsersDir(userName);
		File userCert = new File(userDir + "/" + userName + "_c");
		String strJson = null;
		if (userCert.exists())
		{
			try
			{
				strJson = readFile(userCert.getAbsolutePath());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			
			if (strJson != null)
			{
				jsonUserName = getValueFromJson(strJson, "username");
			}
		}
		
		return jsonUserName;
	}
	
	public static String getUserLibInfo(final String userName, final String uniqueId)
	{
		String userLibInfo = null;
		String userDir = getUsersDir(userName);
		File userCert = new File(userDir + "/" + userName + "_c");
		String strJson = null;
		if (userCert.exists())
		{
			try
			{
				strJson = readFile(userCert.getAbsolutePath());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			
			if (strJson != null)
			{
				// Both fields come from the same file; a missing key becomes "" and is still
				// passed to Security.UlibInfo together with uniqueId.
				String libinfo = getValueFromJson(strJson, "libinfo");
				String jsonUserName = getValueFromJson(strJson, "username");
				Security se = new Security();
				userLibInfo = se.UlibInfo(libinfo, jsonUserName, uniqueId);
			}
		}
		
		return userLibInfo;
	}
	
	public static String getRegCode(final String userName, final String uniqueId)
	{
		String regcode = null;
		
		String userDir = getUsersDir(userName);
		File userCert = new File(userDir + "/" + userName + "_c");
		String strJson = null;
		if (userCert.exists())
		{
			try
			{
				strJson = readFile(userCert.getAbsolutePath());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			
			if (strJson != null)
			{
				// Returned as stored, or "" when the key is absent.
				regcode = getValueFromJson(strJson, "regcode");
			}
		}
		
		return regcode;
	}
	
	/**
	 * Works like getUserId but returns the Security.BindingInfo text without parsing it; uniqueId
	 * must again parse as an int.
	 */
	public static String getBindingInfo(final String userName, final String uniqueId)
	{
		String bindingInfo = null;
		String userDir = getUsersDir(userName);
		File userCert = new File(userDir + "/" + userName + "_c");
		String strJson = null;
		if (userCert.exists())
		{
			try
			{
				strJson = readFile(userCert.getAbsolutePath());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			
			if (strJson != null)
			{
				String regcode = getValueFromJson(strJson, "regcode");
				Security se = new Security();
				int nDid = Integer.parseInt(uniqueId);
				bindingInfo = se.BindingInfo(regcode, nDid);
			}
		}
		
		return bindingInfo;
	}
	
	/**
	 * Even lookups create folders: the root is made with mkdirs and the user folder with mkdir,
	 * which makes only one level and so depends on the root already existing.
	 */
	private static String getUsersDir(final String userName)
	{
		String readerDir = getUsersRootDir();
		File reader = new File(readerDir);		
		if (!reader.exists())
		{
			reader.mkdirs();
		}
		
		File userDir = new File(readerDir + "/" + userName + "/");
		if (!userDir.exists())
		{			
			userDir.mkdir();
		}
		
		return userDir.getAbsolutePath();
	}
	/**
	 * Creates USER_ROOT_DIR on first use and returns its absolute path.
	 */
	public static String getUsersRootDir()
	{
		File reader = new File(ConstantModule.USER_ROOT_DIR);		
		if (!reader.exists())
		{
			reader.mkdirs();
		}
		return reader.getAbsolutePath();
	}
	private static int saveFile(File file, final String content)
	{
		if (file == null)
		{
			return -1;
		}			
		
		try
		{
			FileOutputStream outStream = new FileOutputStream(file);
			// getBytes uses the platform default charset, the same one new String(data) uses in
			// readFile, so text is read back as it was written on the same device. A null content
			// throws inside the try and yields -2.
			outStream.write(content.getBytes());
			outStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -2;
		}
		
		return 0;
	}

	public static String readFile(String filename) throws Exception {			
		FileInputStream inStream = new FileInputStream(filename);
		byte[] data = readData(inStream);
		return new String(data);
	}
	
	private static byte[] readData(FileInputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;

		// Copies the file in 1024-byte chunks until read returns -1, then closes both streams.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Returns null if strJson is not a JSON object; optString returns "" for a missing key and the
	 * text form of values that are not strings.
	 */
	private static String getValueFromJson(String strJson, String key) {
		JSONObject loginObject = null;
		try {
			loginObject = new JSONObject(strJson);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return loginObject.optString(key);
	}
	
	public static void deleteCurUserInfo() {
		String usersDir = getUsersRootDir();
		if (usersDir == null) {
			Log.e(TAG, "deleteCurUserInfo failed! ConstantModule.USER_ROOT_DIR is null");
			return;
		}
		File userCert = new File(usersDir + "/" + USER_FILE_NAME);
		if (userCert.exists()) {
			userCert.delete();
		}
	}
	
	public static String getSettingField(Context ctx, String field) {
		//settings是本地应用设置文件名
		//MODE_PRIVATE表示只有本程序才访问此文件
		SharedPreferences share = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
		//返回field字段的值，没有则返回""
		return share.getString(field, "");
	}
	
	public static int getSettingIntField(Context ctx, String field) {
		SharedPreferences share = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Returns -1 when the field is unset.
		return share.getInt(field, -1);
	}
	
	public static boolean getSettingBoolField(Context ctx, String field) {
		SharedPreferences share = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);		
		return share.getBoolean(field, false);
	}	
	
	public static void setSettingField(Context ctx,String field, String value){
		SharedPreferences share = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(field, value);
		// commit writes to storage synchronously before returning.
		editor.commit();
	}
	
	public static void setSettingIntField(Context ctx,String field, int value){
		SharedPreferences share = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt(field, value);	
		editor.commit();
	}
	
	public static void setSettingBoolField(Context ctx,String field, boolean value){
		SharedPreferences share = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(field, value);
		editor.commit();
	}
	/**
	 * 
	 * @param Context 上下文，一般用当前的activiy
	 * @param filename 文件名
	 * @param key 变量名
	 * @param value 变量值 可取int ,String ,Boolean等
	 */
	public static void  SaveConfig(Context Context, String filename, String key, Object value){
		// The type is chosen from the lowercased class name. Values of other types, such as
		// Double, store nothing, though commit still runs. A null value throws
		// NullPointerException at getClass.
		String _type = value.getClass().getName().toLowerCase(Locale.getDefault());
		SharedPreferences share = Context.getSharedPreferences(filename,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		if("java.lang.integer".equals(_type)){
			editor.putInt(key, (Integer)value);			
		}else if("java.lang.boolean".equals(_type)){
			editor.putBoolean(key, (Boolean)value);
		}else if("java.lang.string".equals(_type)){
			editor.putString(key, (String)value);
		}else if("java.lang.float".equals(_type)){
			editor.putFloat(key, (Float)value);
		}else if("java.lang.long".equals(_type)){
			editor.putLong(key, (Long)value);
		}	
		editor.commit();
	}
	/**
	 * 
	 * @param Context 上下文，一般用当前的activiy
	 * @param filename 文件名
	 * @param key 变量名
	 * @return 变量值 整数 默认为0
	 */
	public static int GetIntConfig(Context Context, String filename, String key){
		int _data = 0;
		SharedPreferences share = Context.getSharedPreferences(filename,Context.MODE_PRIVATE);
		// The contains check keeps the default of 0 for unset keys; a key stored with another type
		// makes getInt throw ClassCastException.
		if(share.contains(key)){
			_data = share.getInt(key,0);	
		}
		return _data;
	}
	/**
	 * 
	 * @param Context 上下文，一般用当前的activiy
	 * @param filename 文件名
	 * @param key 变量名
	 * @return 变量值 字符串 默认为空
	 */
	public static String GetStringConfig(Context Context, String filename, String key){
		SharedPreferences share = Context.getSharedPreferences(filename,Context.MODE_PRIVATE);
		return share.getString(key, "");
	}	
	/**
	 * 
	 * @param Context 上下文，一般用当前的activiy
	 * @param filename 文件名
	 * @param key 变量名
	 * @return 变量值 布尔型 默认为false
	 */
	public static boolean GetBooleanConfig(Context Context, String filename, String key){
		SharedPreferences share = Context.getSharedPreferences(filename,Context.MODE_PRIVATE);		
		return share.getBoolean(key, false);
	}
}
