/*
 * Click handler for the notes segment: without feature key 3 it offers the purchase dialog,
 * otherwise it flips notesEnabled and redraws the segment.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

import com.renneza.timelock.pro.android.TimeLockApplication;

class NotesSegmentListener implements android.view.View.OnClickListener {
	final private SettingActivity2 settingActivity;
	
	NotesSegmentListener(SettingActivity2 activity) {
		settingActivity = activity;
	}

	@Override
	public void onClick(View view) {
		TimeLockApplication app = (TimeLockApplication)settingActivity.getApplication();
		if(!app.getSettingBoolean(com.renneza.timelock.pro.android.data.FeatureKeys.KEYS[3]))
			settingActivity.showNotesPurchaseDialog();
		else {
			// Only the field changes here; onPause persists it when it differs from the stored
			// folder visibility.
			settingActivity.notesEnabled = !settingActivity.notesEnabled;
			settingActivity.updateNotesSegment();
		}
	}
}
