/*
 * Passes sound index 3 to playSound. The setting is read at click time, and with the sound off the
 * click does nothing.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

import com.renneza.timelock.pro.android.TimeLockApplication;

/**
 * The OK of the self-destruction dialog: plays the self-destruction sound when that sound is on.
 * The clock stays locked with no code, so the next two entries set a new one.
 */
class ConfirmListener implements DialogInterface.OnClickListener {

	final ClockActivity activity;

	ConfirmListener(ClockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (((TimeLockApplication) activity.getApplication()).isSoundDestructionActive()) {
			activity.playSound(3);
		}
	}
}
