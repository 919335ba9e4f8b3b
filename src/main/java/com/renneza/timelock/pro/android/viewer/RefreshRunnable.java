package com.renneza.timelock.pro.android.viewer;

import com.renneza.timelock.pro.android.data.service.BackgroundService;

/**
 * Starts BackgroundService again, and is posted by scheduleServiceStart with a 300 ms delay.
 */
class RefreshRunnable implements Runnable {
    final MediaListScreen activity;

    RefreshRunnable(MediaListScreen screen) {
        this.activity = screen;
    }

    @Override
    public void run() {
        BackgroundService.start(activity);
    }
}
