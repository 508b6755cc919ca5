/*
 * Stores the login session and profile in one private SharedPreferences file, reached through the
 * application context so any Context gives the same store. Every setter commits synchronously
 * right away, and most string setters go through putString, which turns null into "". Getters fall
 * back to fixed defaults when nothing is stored: UNLOGIN for the mode, -1 for school, area and
 * phone, "guest" for the user name and "" for most strings. Avatar file paths are built from the
 * saved school id and user name, so those should be saved before a path is requested.
 */
package com.gartetor.school;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.util.ConstantModule;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 保存登录信息：所选学校、用户名密码、登录状态、个人资料、头像等
 */
public class SaveLoginInfo {

	/** 未登录 */
	public static final int UNLOGIN = 0;
	/** 保存过账号，尚未在本次启动中登录 */
	public static final int LOGIN_OFFLINE = 1;
	/** 已在线登录 */
	public static final int LOGIN_ONLINE = 2;

	private static final String PREFS_NAME = "login_info";

	private static final String KEY_MODE = "mode";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_SCHOOL_ID = "schoolId";
	private static final String KEY_AREA_ID = "areaId";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_NAME = "name";
	private static final String KEY_DEPARTMENT = "department";
	private static final String KEY_NAME_EDITABLE = "nameEditable";
	private static final String KEY_PHONE_EDITABLE = "phoneEditable";
	private static final String KEY_EMAIL_EDITABLE = "emailEditable";
	private static final String KEY_DEPARTMENT_EDITABLE = "departmentEditable";
	private static final String KEY_AVATAR_URL = "avatarUrl";
	private static final String KEY_MINI_AVATAR_URL = "miniAvatarUrl";
	private static final String KEY_UID = "uid";
	private static final String KEY_LOGIN_RESULT = "loginResult";
	private static final String KEY_VERSION_CODE = "schoolsVersionCode";
	private static final String KEY_MESSAGE_CENTER_UNREAD = "messageCenterUnReadCount";
	private static final String KEY_FEEDBACK_UNREAD = "feedbackUnReadCount";

	/**
	 * getApplicationContext keeps the preferences from holding on to an activity and makes every
	 * caller share the same file.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Null is saved as "", so string getters with a "" default never return null for these keys.
	 */
	private static void putString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value == null ? "" : value).commit();
	}

	private static void putInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	// ---- 登录状态 ----

	public static int getMode(Context context) {
		return getPrefs(context).getInt(KEY_MODE, UNLOGIN);
	}

	public static void saveMode(Context context, int mode) {
		putInt(context, KEY_MODE, mode);
	}

	// ---- 学校 ----

	public static int getSchoolId(Context context) {
		// -1 means no school has been chosen; SchoolAdapter uses this value for its initial
		// selection.
		return getPrefs(context).getInt(KEY_SCHOOL_ID, -1);
	}

	public static void saveSchoolId(Context context, int schoolId) {
		putInt(context, KEY_SCHOOL_ID, schoolId);
	}

	public static int getAreaId(Context context) {
		return getPrefs(context).getInt(KEY_AREA_ID, -1);
	}

	public static void saveAreaId(Context context, int areaId) {
		putInt(context, KEY_AREA_ID, areaId);
	}

	// ---- 账号 ----

	public static String getUsername(Context context) {
		// When no user has been saved, "guest" is returned, and avatar paths are built from that
		// name.
		return getPrefs(context).getString(KEY_USERNAME, "guest");
	}

	public static String getPassword(Context context) {
		return getPrefs(context).getString(KEY_PASSWORD, "");
	}

	public static void saveUserInfo(Context context, String username, String password, long phone, String email) {
		// All four account keys go into one editor and one commit, so they are written together.
		getPrefs(context).edit().putString(KEY_USERNAME, username == null ? "guest" : username)
				.putString(KEY_PASSWORD, password == null ? "" : password)
				.putLong(KEY_PHONE, phone)
				.putString(KEY_EMAIL, email == null ? "" : email).commit();
	}

	public static void saveUserInfo(Context context, String username, String password, int areaId, int schoolId,
			long phone, String email) {
		// The area and school ids are then written as two further separate commits.
		saveUserInfo(context, username, password, phone, email);
		saveAreaId(context, areaId);
		saveSchoolId(context, schoolId);
	}

	public static long getPhoneNumber(Context context) {
		return getPrefs(context).getLong(KEY_PHONE, -1L);
	}

	public static void savePhoneNum(Context context, long phone) {
		getPrefs(context).edit().putLong(KEY_PHONE, phone).commit();
	}

	public static String getEmail(Context context) {
		return getPrefs(context).getString(KEY_EMAIL, "");
	}

	public static void saveEmail(Context context, String email) {
		putString(context, KEY_EMAIL, email);
	}

	public static String getName(Context context) {
		return getPrefs(context).getString(KEY_NAME, "");
	}

	public static void saveName(Context context, String name) {
		putString(context, KEY_NAME, name);
	}

	public static String getDepartment(Context context) {
		return getPrefs(context).getString(KEY_DEPARTMENT, "");
	}

	public static void saveDepartment(Context context, String department) {
		putString(context, KEY_DEPARTMENT, department);
	}

	public static void saveNameEditable(Context context, boolean editable) {
		putBoolean(context, KEY_NAME_EDITABLE, editable);
	}

	public static void savePhoneEditable(Context context, boolean editable) {
		putBoolean(context, KEY_PHONE_EDITABLE, editable);
	}

	public static void saveEmailEditable(Context context, boolean editable) {
		putBoolean(context, KEY_EMAIL_EDITABLE, editable);
	}

	public static void saveDepartmentEditable(Context context, boolean editable) {
		putBoolean(context, KEY_DEPARTMENT_EDITABLE, editable);
	}

	public static String getUid(Context context) {
		return getPrefs(context).getString(KEY_UID, null);
	}

	public static void saveUid(Context context, String uid) {
		// The uid is passed on unchanged instead of through putString, so it does not get the
		// null-to-empty rule the other string setters have.
		getPrefs(context).edit().putString(KEY_UID, uid).commit();
	}

	public static void saveLoginResultStr(Context context, String loginResult) {
		putString(context, KEY_LOGIN_RESULT, loginResult);
	}

	// ---- 头像 ----

	public static String getAvatarUrl(Context context) {
		return getPrefs(context).getString(KEY_AVATAR_URL, "");
	}

	public static void saveAvatarUrl(Context context, String url) {
		putString(context, KEY_AVATAR_URL, url);
	}

	public static String getMiniAvatarUrl(Context context) {
		return getPrefs(context).getString(KEY_MINI_AVATAR_URL, "");
	}

	public static void saveMiniAvatarUrl(Context context, String url) {
		putString(context, KEY_MINI_AVATAR_URL, url);
	}

	/**
	 * 本地头像文件路径，文件名含学校和 UTF-8 编码的用户名
	 */
	public static String getAvatarPathUTF8Encode(Context context) {
		return getAvatarPath(context, "avatar");
	}

	public static String getMiniAvatarPathUTF8Encode(Context context) {
		return getAvatarPath(context, "mini_avatar");
	}

	/**
	 * Example: school id 12 and user name "a b" give "<home>/avatar/12_a+b_avatar.jpg", because
	 * URLEncoder turns the space into '+'. Encoding keeps characters such as '/' out of the file
	 * name.
	 */
	private static String getAvatarPath(Context context, String kind) {
		File dir = new File(ConstantModule.homeFolder, "avatar");
		if (!dir.exists()) {
			// The directory is created here so callers can write the file straight to the returned
			// path.
			dir.mkdirs();
		}
		String username = getUsername(context);
		try {
			username = URLEncoder.encode(username, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 encoding fails, the raw user name is used in the file name.
			e.printStackTrace();
		}
		return new File(dir, getSchoolId(context) + "_" + username + "_" + kind + ".jpg").getAbsolutePath();
	}

	// ---- 学校列表版本号 ----

	public static String getVersionCode(Context context) {
		return getPrefs(context).getString(KEY_VERSION_CODE, "");
	}

	public static void saveVersionCode(Context context, String versionCode) {
		putString(context, KEY_VERSION_CODE, versionCode);
	}

	// ---- 未读数 ----

	public static int getMessageCenterUnReadCount(Context context) {
		return getPrefs(context).getInt(KEY_MESSAGE_CENTER_UNREAD, 0);
	}

	public static void saveMessageCenterUnReadCount(Context context, int count) {
		putInt(context, KEY_MESSAGE_CENTER_UNREAD, count);
	}

	public static int getFeedbackUnReadCount(Context context) {
		return getPrefs(context).getInt(KEY_FEEDBACK_UNREAD, 0);
	}

	public static void saveFeedbackUnReadCount(Context context, int count) {
		putInt(context, KEY_FEEDBACK_UNREAD, count);
	}
}
