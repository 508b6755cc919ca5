/*
 * Supplies the statistics module with the logged-in user's name and school id, both read from
 * SaveLoginInfo for the given context.
 */
package com.gartetor;

import android.content.Context;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.statistics.StatisticsCallBack;

public class StatisticsCallBackImpl extends StatisticsCallBack {
	@Override
	public String getUsername(final Context context) {
		//当前用户信息
		return SaveLoginInfo.getUsername(context);
	}
	
	@Override
	public int getSchoolId(final Context context) {
		//当前所属学校
		return SaveLoginInfo.getSchoolId(context);
	}
}
