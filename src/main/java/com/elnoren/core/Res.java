/*
 * Looks up resource ids by type and name in the app's own package, with helpers that fix the type.
 * For example, getLayoutId(ctx, "shelf_scan_result") equals getResourceId(ctx, "layout",
 * "shelf_scan_result").
 */
package com.elnoren.core;

import android.content.Context;

/**
 * 按名称查找资源ID（资源位于应用自身的包中）
 */
public class Res {

	/**
	 * @param context
	 * @param type 资源类型，如 "id"、"string"、"layout"、"drawable"
	 * @param name 资源名称
	 * @return 资源ID，找不到时返回0
	 */
	public static int getResourceId(Context context, String type, String name) {
		// getIdentifier searches by name on every call and returns 0 when nothing matches; no
		// result is cached here.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return getResourceId(context, "id", name);
	}

	public static int getStringId(Context context, String name) {
		return getResourceId(context, "string", name);
	}

	public static int getLayoutId(Context context, String name) {
		return getResourceId(context, "layout", name);
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceId(context, "drawable", name);
	}

	public static int getAnimId(Context context, String name) {
		return getResourceId(context, "anim", name);
	}

	public static int getColorId(Context context, String name) {
		return getResourceId(context, "color", name);
	}

	public static int getDimenId(Context context, String name) {
		return getResourceId(context, "dimen", name);
	}

	public static int getStyleId(Context context, String name) {
		return getResourceId(context, "style", name);
	}
}
