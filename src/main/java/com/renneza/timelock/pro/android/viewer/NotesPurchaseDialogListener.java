/*
 * Positive-button handler for the notes purchase dialog: whatever button index arrives, it
 * forwards to SettingActivity2.onNotesPurchase, which a subclass can override.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

class NotesPurchaseDialogListener implements android.content.DialogInterface.OnClickListener {
	final private SettingActivity2 settingActivity;
	
	NotesPurchaseDialogListener(SettingActivity2 activity) {
		settingActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		settingActivity.onNotesPurchase();
	}
}
