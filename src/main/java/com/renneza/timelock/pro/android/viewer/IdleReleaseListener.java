/*
 * Both callbacks call markActive, so a single instance can serve as a dialog's negative button and
 * as its cancel listener. The button index is ignored.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

import com.renneza.timelock.pro.android.LockTimeoutActivity;

/**
 * Unlocks the input locked while a dialog is up, when the dialog closes without an option: its no
 * button, back or a tap outside it.
 */
class IdleReleaseListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final LockTimeoutActivity activity;

    IdleReleaseListener(LockTimeoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.markActive();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.markActive();
    }
}
