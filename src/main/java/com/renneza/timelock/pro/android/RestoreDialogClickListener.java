package com.renneza.timelock.pro.android;

import android.content.DialogInterface;

class RestoreDialogClickListener implements DialogInterface.OnClickListener {
    final RestoreActivity activity;

    RestoreDialogClickListener(RestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int val) {
        // Any button of the dialog relocks the app, so the folders reload; which button was pressed is not
        // checked.
        this.activity.lockApp();
    }
}
