/*
 * Starts the internal move through the activity when this dialog button is pressed. The dialog and
 * which arguments go unused.
 */
package com.renneza.timelock.pro.android;

import android.content.DialogInterface;

class SdCardDialogPositiveListener implements DialogInterface.OnClickListener {
    final SDCardOptionActivity activity;

    SdCardDialogPositiveListener(SDCardOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startInternalMove();
    }
}
