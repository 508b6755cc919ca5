package com.elnoren.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.elnoren.core.Res;
import com.elnoren.core.annotation.InjectView;

import java.lang.reflect.Field;

public class ViewUtil {


	/**
	 * <ul>
	 * 将UI对象进行注入，支持#{@link View}对象。
	 * <li>若字段添加了{@link InjectView}注解，则查找名称为注解值的ID的资源在{@link View}中的实例。</li>
	 * <li>若未添加注解或找不到对应的实例，将以字段名作为ID名称通过{@link Util#v(View, int)}查找；</li>
	 * </ul>
	 * 
	 * @param view
	 * @param mContext
	 */
	public static <T extends View> void injectViews(T view, Context mContext) {
		Field[] fields = view.getClass().getFields();
		for (Field f : fields) {
			if (View.class.isAssignableFrom(f.getType())) {
				InjectView anno = f.getAnnotation(InjectView.class);
				View target = null;
				if (anno != null) {
					target = Util.v(view, Res.getResourceId(
							mContext, "id", anno.value()));
				}
				if (target == null) {
					// find and set view using res id
					target = Util.v(view, Res.getResourceId(
							mContext, "id", f.getName()));
				}
				try {
					f.set(view, target);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * <ul>
	 * 将UI对象进行注入，支持#{@link View}对象。
	 * <li>若字段添加了{@link InjectView}注解，则查找名称为注解值的ID的资源在{@link Activity}中的实例。</li>
	 * <li>若未添加注解或找不到对应的实例，将以字段名作为ID名称通过{@link Util#v(Activity, int)}查找；</li>
	 * </ul>
	 * 
	 * @param mActivity
	 */
	public static <T extends View> void injectViews(Activity mActivity) {
		Field[] fields = mActivity.getClass().getFields();
		for (Field f : fields) {
			if (View.class.isAssignableFrom(f.getType())) {
				InjectView anno = f.getAnnotation(InjectView.class);
				View target = null;
				if (anno != null) {
					target = Util.v(mActivity, Res.getResourceId(
							mActivity, "id", anno.value()));
				}
				if (target == null) {
					// find and set view using res id
					target = Util.v(mActivity, Res.getResourceId(
							mActivity, "id", f.getName()));
				}
				try {
					f.set(mActivity, target);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	

}
