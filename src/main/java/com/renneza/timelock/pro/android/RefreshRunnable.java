package com.renneza.timelock.pro.android;

import com.renneza.timelock.pro.android.data.service.BackgroundService;

/**
 * Posted by scheduleServiceStart with a 300 ms delay to start the background service.
 */
class RefreshRunnable implements Runnable {
    final PasscodeChangeActivity owner;

    RefreshRunnable(PasscodeChangeActivity activity) {
        super();
        this.owner = activity;
    }

    @Override
    public void run() {
        BackgroundService.start(owner);
    }
}
