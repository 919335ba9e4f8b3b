/*
 * Extends the SD card settings variant by wiring the restore row to open RestoreActivity, after
 * the parent's setup has run.
 */
package com.renneza.timelock.pro.android.viewer;

import android.os.Bundle;

import com.renneza.timelock.pro.android.R;

public class SettingRestoreActivity extends SettingExternalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.settingRestore).setOnClickListener(new RestoreListener(this));
	}
	
}
