/*
 * Starts the passcode change on click, using the hour, minute and second last recorded from the
 * wheels or the loaded time.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

/**
 * Listener for the set button.
 */
class SetClickListener implements View.OnClickListener
{
	final ChangePasscodeActivity activity;
	
	SetClickListener(ChangePasscodeActivity activity_)
	{
		activity = activity_;
	}
	
    @Override
	public void onClick(View v) {
            activity.applyNewPasscode(activity.hour, activity.minute, activity.second);
    }
}
