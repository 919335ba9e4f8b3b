/*
 * Click handler for the external-storage row of SettingActivity2. It inverts the activity's
 * externalEnabled flag, redraws the switch drawable and then shows a short toast naming the new
 * state.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;
import android.widget.Toast;

import com.renneza.timelock.pro.android.R;

class ExternalToggleListener implements android.view.View.OnClickListener {
	final private SettingActivity2 settingActivity;
	
	ExternalToggleListener(SettingActivity2 activity) {
		settingActivity = activity;
	}

	@Override
	public void onClick(View view) {
		// Flips only the in-memory flag; onPause saves it through saveExternalSetting.
		settingActivity.externalEnabled = !settingActivity.externalEnabled;
		// The switch is redrawn before the toast so its image already matches the flag that was
		// just set.
		settingActivity.updateExternalSwitch();
		if(settingActivity.externalEnabled)
			Toast.makeText(settingActivity, R.string.safe_external_enable, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(settingActivity, R.string.safe_external_disable, Toast.LENGTH_SHORT).show();
	}
}
