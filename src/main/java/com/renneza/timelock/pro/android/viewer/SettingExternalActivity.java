/*
 * Settings screen variant whose external row opens SD card options instead of toggling. Its
 * external-flag hooks are emptied, so that flag is never loaded, drawn or saved.
 */
package com.renneza.timelock.pro.android.viewer;

import android.os.Bundle;

import com.renneza.timelock.pro.android.R;

public class SettingExternalActivity extends SettingActivity2 {

	@Override
	@Deprecated
	protected void updateExternalSwitch() {}

	@Override
	@Deprecated
	protected void saveExternalSetting() {}
	
	@Override
	@Deprecated
	protected void loadExternalSetting()
	{
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// This must follow super.onCreate so it replaces the toggle listener set there.
		findViewById(R.id.settingExternal).setOnClickListener(new SdCardOptionListener(this));
	}
	
}
