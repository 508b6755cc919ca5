/*
 * Static helpers that fill objects from Cursor rows by reflection, walk view parents, read and
 * write SharedPreferences, and delete files recursively. For row mapping, getMethodsMap builds a
 * map for each class once and caches it in typeMap. The map goes from the lowercased setter suffix
 * to a MethodDD chosen by the parameter type. cursorToObject creates the object, finds each
 * column's setter by its lowercased name, reads the column with the matching Cursor getter and
 * invokes the setter.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

public class Util {
	private final static String TAG = Util.class.getSimpleName();

	private static HashMap<Class<?>, HashMap<String, MethodDD>> typeMap = new HashMap<Class<?>, HashMap<String, MethodDD>>();

	/**
	 * Pairs a one-argument setter with a reader that calls the Cursor getter matching that
	 * setter's parameter type.
	 */
	abstract static class MethodDD {
		Method method;

		MethodDD(Method method) {
			this.method = method;
		}

		abstract Object value(Cursor cursor, String col);

		/**
		 * Matches on Class.getName: primitives by keyword, byte[] as "[B", and String by full
		 * name; any other type, such as boxed Integer, gives null, so that setter is left out of
		 * the map.
		 */
		static MethodDD create(Method method, Class<?> paramType) {
			if ("int".equals(paramType.getName())) {
				return new MethodDD(method) {
					@Override
					Object value(Cursor cursor, String col) {
						return cursor.getInt(cursor.getColumnIndex(col));
					}
				};
			} else if ("java.lang.String".equals(paramType.getName())) {
				return new MethodDD(method) {
					@Override
					Object value(Cursor cursor, String col) {
						return cursor.getString(cursor.getColumnIndex(col));
					}
				};
			} else if ("float".equals(paramType.getName())) {
				return new MethodDD(method) {
					@Override
					Object value(Cursor cursor, String col) {
						return cursor.getFloat(cursor.getColumnIndex(col));
					}
				};
			} else if ("short".equals(paramType.getName())) {
				return new MethodDD(method) {
					@Override
					Object value(Cursor cursor, String col) {
						return cursor.getShort(cursor.getColumnIndex(col));
					}
				};
			} else if ("long".equals(paramType.getName())) {
				return new MethodDD(method) {
					@Override
					Object value(Cursor cursor, String col) {
						return cursor.getLong(cursor.getColumnIndex(col));
					}
				};
			} else if ("[B".equals(paramType.getName())) {
				return new MethodDD(method) {
					@Override
					Object value(Cursor cursor, String col) {
						return cursor.getBlob(cursor.getColumnIndex(col));
					}
				};
			} else if ("double".equals(paramType.getName())) {
				return new MethodDD(method) {
					@Override
					Object value(Cursor cursor, String col) {
						return cursor.getDouble(cursor.getColumnIndex(col));
					}
				};
			}
			return null;
		}

	}

	public static <T> T cursorToObject(Class<T> claz, Cursor cursor,
			String[] cols) {
		T t = null;
		try {
			// Needs an accessible no-argument constructor; if creation fails, t stays null, each
			// invoke then fails and is logged, and null is returned.
			t = claz.newInstance();
		} catch (Exception e) {
			Log.e(TAG, null, e);
		}

		HashMap<String, MethodDD> map = getMethodsMap(claz);

		for (String colume : cols) {
			// Column "UserName" becomes "username", which matches the key built from setUserName.
			MethodDD dd = map.get(colume.toLowerCase(Locale.getDefault()));
			// A column with no usable setter throws an Error out of the method, and no partial
			// object is returned.
			if (dd == null) {
				throw new IllegalAccessError("Can't find \"" + colume
						+ "\"+ setter for " + claz + ".");
			} else {
				try {
					// The column is read by its name as given, not lowercased.
					dd.method.invoke(t, dd.value(cursor, colume));
				} catch (Exception e) {
					Log.e(TAG, null, e);
				}
			}
		}
		return t;
	}

	private static HashMap<String, MethodDD> getMethodsMap(
			Class<?> claz) {
		HashMap<String, MethodDD> map = typeMap.get(claz);
		if (map == null) {
			map = new HashMap<String, MethodDD>();
			String methodName, paramKey;
			// getMethods also returns public inherited setters.
			Method[] methods = claz.getMethods();
			for (Method m : methods) {
				methodName = m.getName();
				if (methodName.startsWith("set")) {
					Class<?>[] paramTypes = m.getParameterTypes();
					if (paramTypes.length == 1) {
						// "setAge" gives "Age", then "age"; the same default-locale lowercasing as
						// in cursorToObject keeps the keys matching.
						paramKey = methodName.substring(3);
						paramKey = paramKey.toLowerCase(Locale.getDefault());
						MethodDD d = MethodDD.create(m, paramTypes[0]);
						if (d != null) {
							// If two supported overloads reduce to one key, the one later in
							// getMethods order wins.
							map.put(paramKey, d);
						}
					}
				}
			}
			typeMap.put(claz, map);
			return map;
		} else {
			return map;
		}
	}

	/**
	 * 相当于直接得到父组件
	 * 
	 * @param v
	 * @return
	 */
	public static View getParent(View v) {
		return getParent(v, 0);
	}

	/**
	 * 得到父组件，可选深度
	 * 
	 * @param v
	 *            本身
	 * @param deep
	 *            深度 -1 为根节点，0代表直接父亲节点
	 * @return
	 */
	public static View getParent(View v, int deep) {
		if (deep < -1)
			throw new IllegalArgumentException("deep must be >= -1 ");

		if (deep == 0)
			return (View) v.getParent();
		else if (-1 == deep) {
			return v.getRootView();
		} else {
			// With deep 2, pp starts at the parent; the first step reaches the grandparent with
			// index 1, the next reaches the great-grandparent with index 2, and that is returned;
			// so deep n is n+1 levels up, or null if the chain ends first.
			int index = 1;
			ViewParent pp = v.getParent(); // 第一层
			while ((pp = pp.getParent()) != null) {
				if (index == deep) {
					return (View) pp;
				}
				index++;
			}
			return null;
		}
	}

	/**
	 * 指定父组件中的子组件
	 * 
	 * @param v
	 * @param resId
	 * @return
	 */
	public static <T extends View> T v(View v, int resId) {
		// An unchecked cast; a type mismatch shows up as a ClassCastException where the caller
		// assigns the result.
		return (T) v.findViewById(resId);
	}

	/**
	 * 指定activity中的view
	 * 
	 * @param activity
	 * @param resId
	 * @return
	 */
	public static <T extends View> T v(Activity activity, int resId) {
		return (T) activity.findViewById(resId);
	}

	/**
	 * 增加/更改SaveConfig
	 * 
	 * @param 配置文件名称
	 * @param 添加/更新的配置关键字
	 * @param 添加/更新的配置值
	 */
	public static void SaveConfig(Context context, String sectionName,
			String key, Object value) {
		// The putter is chosen by lowercased runtime class name; other types, such as Double,
		// write nothing, but the commit still runs. A null value throws here.
		String type = value.getClass().getName()
				.toLowerCase(Locale.getDefault());
		SharedPreferences share = context.getSharedPreferences(sectionName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		if ("java.lang.integer".equals(type)) {
			editor.putInt(key, (Integer) value);
		} else if ("java.lang.boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) value);
		} else if ("java.lang.string".equals(type)) {
			editor.putString(key, (String) value);
		} else if ("java.lang.float".equals(type)) {
			editor.putFloat(key, (Float) value);
		} else if ("java.lang.long".equals(type)) {
			editor.putLong(key, (Long) value);
		}
		editor.commit();
	}

	/**
	 * 获取int类型SaveConfig,如果不存在或类型不对,返回0
	 * 
	 * @param 配置文件名称
	 * @param 要获取的配置关键字
	 * 
	 * @return int 返回的对应的配置值。如果该关键字不存在于配置文件中或不为该数据类型，反回0；
	 */
	public static int GetIntConfig(Context context, String sectionName,
			String key) {
		SharedPreferences share = context.getSharedPreferences(sectionName,
				Context.MODE_PRIVATE);
		// getInt also defaults to 0, so this check does not change the result; a key stored as
		// another type makes getInt throw ClassCastException.
		if (share.contains(key)) {
			return share.getInt(key, 0);
		} else {
			return 0;
		}
	}

	/**
	 * 获取String类型SaveConfig,如果不存在或类型不对,返回"空字符"
	 * 
	 * @param 配置文件名称
	 * @param 要获取的配置关键字
	 * 
	 * @return String 对应的配置值。如果该关键字不存在于配置文件中或不为该数据类型，反回""；
	 */
	public static String GetStringConfig(Context context, String sectionName,
			String key) {
		SharedPreferences share = context.getSharedPreferences(sectionName,
				Context.MODE_PRIVATE);
		return share.getString(key, "");
	}

	/**
	 * 获取boolean类型SaveConfig,如果不存在,返回false
	 * 
	 * @param 配置文件名称
	 * @param 要获取的配置关键字
	 * 
	 * @return boolean 对应的配置值。如果该关键字不存在于配置文件中，返回false；
	 */
	public static boolean GetBooleanConfig(Context context, String sectionName,
			String key) {
		SharedPreferences share = context.getSharedPreferences(sectionName,
				Context.MODE_PRIVATE);

		return share.getBoolean(key, false);
	}

	/**
	 * An instance method; it deletes the contents depth-first before the directory and returns 1
	 * whenever the path existed, whatever delete() reported.
	 */
	public int deleteFile(File file) { // 删除文件或文件夹
		int result = 0;
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
				file.delete(); // 删除文件夹
			}
			result = 1;
		} else {
			System.out.println("file not exist:" + file);
		}
		return result;
	}
}
