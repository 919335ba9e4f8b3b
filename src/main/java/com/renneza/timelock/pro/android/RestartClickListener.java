package com.renneza.timelock.pro.android;

import android.content.DialogInterface;

/**
 * Neutral button of the dialog shown after a passcode change. It restarts the app at the clock,
 * where the new time must be entered.
 */
class RestartClickListener implements DialogInterface.OnClickListener {
    final PasscodeChangeActivity owner;

    RestartClickListener(PasscodeChangeActivity activity) {
        super();
        this.owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.lockApp();
    }
}
