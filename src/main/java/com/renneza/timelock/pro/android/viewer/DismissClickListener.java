/*
 * On any button of its dialog, resets the voice recorder and then prepares a new recording, in
 * that order.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final VoiceRecordActivity activity;

    DismissClickListener(VoiceRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.resetRecorder();
        this.activity.prepareRecording();
    }
}
