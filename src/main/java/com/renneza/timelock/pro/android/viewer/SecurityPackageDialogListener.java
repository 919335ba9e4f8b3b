/*
 * Positive-button handler for the security package dialog; it ignores the button index and calls
 * pauseHelper, which is empty in SettingActivity2 but overridable.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

class SecurityPackageDialogListener implements android.content.DialogInterface.OnClickListener {
	final private SettingActivity2 settingActivity;
	
	SecurityPackageDialogListener(SettingActivity2 activity) {
		settingActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		settingActivity.pauseHelper();
	}
}
