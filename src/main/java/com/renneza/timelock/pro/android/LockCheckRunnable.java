/*
 * Checks elapsed inactivity against the timeout, then locks the app or reschedules itself.
 */
package com.renneza.timelock.pro.android;

/**
 * Runnable to check the lock timeout
 */
class LockCheckRunnable implements Runnable
{
	final LockTimeoutActivity activity;
	
	LockCheckRunnable(LockTimeoutActivity activity_)
	{
		activity = activity_;
	}

	@Override
	public void run() {
		LockTimeoutActivity.setTimeoutIndex(((TimeLockApplication)activity.getApplication()).getLockOptionIndex());
		if (!activity.paused) {
			if (activity.idle) {
				activity.lastActiveTime = System.currentTimeMillis();
			}
			long timeout = System.currentTimeMillis() - activity.lastActiveTime;
			if (LockTimeoutActivity.currentTimeout >= 0 && timeout >= LockTimeoutActivity.currentTimeout) {
				activity.lockApp();
			} else {
				// Waits the rest of the timeout: at 300000 ms with 120000 ms gone this is 180000,
				// plus the second scheduleIdleCheck adds; a -1 timeout gives a negative delay,
				// which is not scheduled.
				activity.scheduleIdleCheck(LockTimeoutActivity.currentTimeout - System.currentTimeMillis() + activity.lastActiveTime);
			}
		}
	}
}
