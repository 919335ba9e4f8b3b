/*
 * Reads the activity's alarmEnabled field and passes its negation to setAlarmEnabled, so each
 * click inverts the current state.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

/**
 * Switches the alarm on or off when the alarm toggle is clicked.
 */
class ToggleClickListener implements View.OnClickListener {

	final ClockActivity activity;

	ToggleClickListener(ClockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setAlarmEnabled(!activity.alarmEnabled);
	}
}
