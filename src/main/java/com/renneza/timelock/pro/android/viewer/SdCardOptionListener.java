/*
 * Click handler that SettingExternalActivity puts on the external row in place of the toggle; it
 * opens SDCardOptionActivity with the shared slide transition.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

import com.renneza.timelock.pro.android.SDCardOptionActivity;

class SdCardOptionListener implements android.view.View.OnClickListener {
	final private SettingExternalActivity settingActivity;
	
	SdCardOptionListener(SettingExternalActivity activity) {
		settingActivity = activity;
	}

	@Override
	public void onClick(View view) {
		settingActivity.openActivity(SDCardOptionActivity.class);
	}
}
