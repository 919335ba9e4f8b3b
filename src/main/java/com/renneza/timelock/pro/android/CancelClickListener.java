/*
 * Resets the passcode screen on click by reloading the pending hour, minute and second from the
 * application.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

/**
 * Listener for the cancel/reset button.
 */
class CancelClickListener implements View.OnClickListener
{
	final ChangePasscodeActivity activity;
	
	CancelClickListener(ChangePasscodeActivity activity_)
	{
		activity = activity_;
	}
	
    @Override
	public void onClick(View v) {
        activity.loadCurrentTime();
    }
}
