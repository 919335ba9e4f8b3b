/*
 * Opening needs three things at once: a code in progress (passwordState above 0), the zero
 * animation as the current request, and an entered time equal to the zero time.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.animation.Animation;

/**
 * Ends each hand animation: when the hands have come back to zero after a right code, the safe
 * opens; then the next clock update is scheduled.
 */
class ClockAnimationListener implements Animation.AnimationListener {

	final ClockActivity activity;

	ClockAnimationListener(ClockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (activity.passwordState > 0 && activity.requestType == ClockRequest.RequestZeroTimeAnimation.ordinal()
				&& activity.getEnteredTime().isSameAs(activity.getZeroTime())) {
			// Clearing passwordState before opening keeps a later animation end from opening the
			// safe again.
			activity.passwordState = 0;
			activity.openSafe();
		}
		// Runs after every animation, so the update loop carries on whether or not the safe
		// opened.
		activity.refreshClock();
	}
}
