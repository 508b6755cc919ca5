/*
 * Extends the Logo screen so that, on creation, it starts an online refresh of the school list,
 * and names YuTuMainActivity in getMainIntent.
 */
package com.belvoro.zhangshangyutu;

import android.content.Intent;
import android.os.Bundle;

import com.gartetor.school.UpdateSchoolManager;
import com.gartetor.ui.Logo;

public class LogoYuTuActivity extends Logo {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 在线列表动态更新
		loadSchoolsOnline();
	}
	
	/**
     * 在线列表动态更新
     */
    public void loadSchoolsOnline() {
        UpdateSchoolManager updateSchool = UpdateSchoolManager.getInstance(this);
        // The listener is set before the load starts, so completion cannot be missed. Its only
        // effect is the static flag, which stays unset if onUpdateComplete never runs.
        updateSchool.setListener(new UpdateSchoolManager.UpdateSchoolListener() {
            @Override
            public void onUpdateComplete() {
            	BelvoroYuTuGarteTorRoboApplication.isLoadSchools = true;
            }
        });
        updateSchool.loadSchoolsOnline();
    }

	@Override
	protected Intent getMainIntent() {
		Intent mainIntent = new Intent(this, YuTuMainActivity.class);
		return mainIntent;
	}
}
