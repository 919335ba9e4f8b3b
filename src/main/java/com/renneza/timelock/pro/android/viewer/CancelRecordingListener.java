/*
 * The button index is ignored, so positive, negative and neutral buttons all call cancelRecording.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

/**
 * Cancels the recording whichever dialog button is pressed.
 */
class CancelRecordingListener implements DialogInterface.OnClickListener {
    final VoiceRecordActivity activity;

    CancelRecordingListener(VoiceRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.cancelRecording();
    }
}
