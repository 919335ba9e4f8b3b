/*
 * run removes its own pending posts from the base view, then either reposts itself for the next 50
 * ms slot or does one update and posts again. The activity's updating flag stops the loop, because
 * a run that finds it false posts nothing. setRequest only swaps the request, so the next run
 * picks it up.
 */
package com.renneza.timelock.pro.android.viewer;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;

import com.renneza.timelock.pro.android.R;

import java.util.Calendar;

/**
 * Carries out the clock's current request on the UI thread: live time, hands back to zero, the
 * alarm hand, or the hands being dragged. At most one update runs per interval; the next one is
 * always scheduled, so the clock keeps going while the activity updates.
 */
class ClockUpdateRunnable implements Runnable {

	static final int INTERVAL = 50;

	final ClockActivity activity;
	private int request;
	private long nextRun;

	ClockUpdateRunnable(ClockActivity activity) {
		this.activity = activity;
	}

	void setRequest(int request) {
		this.request = request;
	}

	@Override
	public void run() {
		View base = activity.findViewById(R.id.clockBaseView);
		// Removing first leaves at most one pending post, even when run is also called directly.
		base.removeCallbacks(this);
		if (!activity.updating) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// A call that comes before the slot is due is deferred, not dropped: with nextRun 1050 and
		// now 1020 it reposts in 30 ms.
		if (now < nextRun) {
			base.postDelayed(this, nextRun - now);
			return;
		}
		nextRun = now + INTERVAL;
		base.postDelayed(this, INTERVAL);

		// The lockout countdown refreshes alongside whatever request runs.
		if (activity.hackerBlocked) {
			activity.updateLockoutCountdown();
		}
		if (request == ClockRequest.RequestUpdateTime.ordinal()) {
			activity.moveHands(getCurrentTime(), activity.getEnteredTime());
		} else if (request == ClockRequest.RequestZeroTimeAnimation.ordinal()) {
			TimeState zero = activity.getZeroTime();
			Animation hand = activity.findViewById(R.id.clockHourView).getAnimation();
			if (activity.passwordState > 0 && zero.isSameAs(activity.getEnteredTime()) && (hand == null || hand.hasEnded())) {
				// Already at zero (the code was 00:00:00): a still animation ends there and opens the safe.
				activity.animateHands(zero, zero);
			} else {
				activity.moveHands(zero, activity.getEnteredTime());
			}
		} else if (request == ClockRequest.RequestCurrentAlarmTouchUp.ordinal()) {
			activity.setAlarmValue(activity.alarmValue, -1);
		} else if (request == ClockRequest.RequestCurrentTimeMoving.ordinal()) {
			activity.moveHands(activity.getTargetTime(), activity.getEnteredTime());
		}
	}

	private TimeState getCurrentTime() {
		Calendar cal = Calendar.getInstance();
		TimeState time = new TimeState();
		// Calendar.HOUR is 0 to 11, which matches the 12-hour dial, and am is kept separately.
		time.hour = cal.get(Calendar.HOUR);
		time.minute = cal.get(Calendar.MINUTE);
		time.second = cal.get(Calendar.SECOND);
		time.am = cal.get(Calendar.AM_PM) == Calendar.AM;
		time.continuous = true;
		return time;
	}
}
