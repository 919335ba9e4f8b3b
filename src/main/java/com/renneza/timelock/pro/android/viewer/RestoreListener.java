/*
 * Click handler for the restore row of SettingRestoreActivity; it starts RestoreActivity through
 * the inherited openActivity, so the shared slide transition is applied.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

import com.renneza.timelock.pro.android.RestoreActivity;

class RestoreListener implements android.view.View.OnClickListener {
	final private SettingRestoreActivity settingActivity;
	
	RestoreListener(SettingRestoreActivity activity) {
		settingActivity = activity;
	}

	@Override
	public void onClick(View view) {
		settingActivity.openActivity(RestoreActivity.class);
	}
}
