/*
 * Locks the app through lockApp when the passcode-change restart dialog's button is pressed,
 * whichever button index arrives.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

class RestartDialogListener implements DialogInterface.OnClickListener {
    final MediaListScreen activity;

    RestartDialogListener(MediaListScreen screen) {
        this.activity = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.lockApp();
    }
}
