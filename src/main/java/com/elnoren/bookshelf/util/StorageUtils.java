/*
 * Reports device storage locations as File objects, three of them read from environment variables
 * through one shared helper and one from the Android Environment API. allPathToString gathers all
 * four into a labeled, multi-line string.
 */
package com.elnoren.bookshelf.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StorageUtils {

	private static final String ENV_EXTERNAL_STORAGE = "EXTERNAL_STORAGE";

	private static final String ENV_EMULATED_STORAGE_TARGET = "EMULATED_STORAGE_TARGET";

	private static final String ENV_SECONDARY_STORAGE = "SECONDARY_STORAGE";

	public static File getExternalStorage() {
		return getFileEnv(ENV_EXTERNAL_STORAGE);
	}
	
	/**
	 * Asks the platform API rather than an environment variable.
	 */
	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	public static File getEmulatedStorageTarget() {
		return getFileEnv(ENV_EMULATED_STORAGE_TARGET);
	}

	public static File getSecondaryStorage() {
		return getFileEnv(ENV_SECONDARY_STORAGE);
	}

	/**
	 * Yields null when the variable is unset or empty, which allPathToString then prints as
	 * "null".
	 */
	private static File getFileEnv(String key) {

		String value = getEnv(key);
		if (!TextUtils.isEmpty(value)) {
			return new File(value);
		}

		return null;
	}

	private static String getEnv(String key) {
		return System.getenv(key);
	}
	
	public static String allPathToString(){
		return "ExternalStorage : " + getExternalStorage()
				+ "\nExternalStorageDir : " + getExternalStorageDirectory()
				+ "\nSecondaryStorage : " + getSecondaryStorage()
				+ "\nEmulatedTarget : " + getEmulatedStorageTarget();
	}
}
