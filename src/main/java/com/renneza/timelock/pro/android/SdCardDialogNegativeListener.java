/*
 * Starts the external move through the activity when this dialog button is pressed. Neither the
 * dialog nor the which value is checked.
 */
package com.renneza.timelock.pro.android;

import android.content.DialogInterface;

class SdCardDialogNegativeListener implements DialogInterface.OnClickListener {
    final SDCardOptionActivity activity;

    SdCardDialogNegativeListener(SDCardOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startExternalMove();
    }
}
