/*
 * Click handler for the security segment header: it shows the package dialog only when neither
 * feature key 2 nor key 4 is set, and otherwise does nothing.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

import com.renneza.timelock.pro.android.TimeLockApplication;

class SecuritySegmentListener implements android.view.View.OnClickListener {
	final private SettingActivity2 settingActivity;
	
	SecuritySegmentListener(SettingActivity2 activity) {
		settingActivity = activity;
	}

	@Override
	public void onClick(View view) {
		TimeLockApplication app = (TimeLockApplication)settingActivity.getApplication();
		boolean flag = app.getSettingBoolean(com.renneza.timelock.pro.android.data.FeatureKeys.KEYS[2]);
		boolean flag1 = app.getSettingBoolean(com.renneza.timelock.pro.android.data.FeatureKeys.KEYS[4]);
		// Same unlock test as handleSecurityItem and updateSecuritySegment, so the header and the
		// rows agree.
		if(!flag && !flag1)
			settingActivity.showSecurityPackageDialog();
	}
}
