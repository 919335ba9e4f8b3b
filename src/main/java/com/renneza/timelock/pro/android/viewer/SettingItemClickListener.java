/*
 * Single click handler shared by every settings row; it reads the view's tag through getTagInt and
 * passes that index to onSettingItemSelected.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

class SettingItemClickListener implements android.view.View.OnClickListener {
	final private SettingActivity2 settingActivity;
	
	SettingItemClickListener(SettingActivity2 activity) {
		settingActivity = activity;
	}

	@Override
	public void onClick(View view) {
		int index = SettingActivity2.getTagInt(view);
		settingActivity.onSettingItemSelected(index);
	}
}
