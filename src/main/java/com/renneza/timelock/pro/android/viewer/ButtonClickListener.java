/*
 * The clicked view is not consulted, so this listener works on any view it is attached to.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

/**
 * Forwards clicks on the clock's centre button to ClockActivity.handlePress.
 */
class ButtonClickListener implements View.OnClickListener {

	final ClockActivity activity;

	ButtonClickListener(ClockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.handlePress();
	}
}
