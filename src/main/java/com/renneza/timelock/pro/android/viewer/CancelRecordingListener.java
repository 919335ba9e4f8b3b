package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

/**
 * Cancels the recording whichever dialog button is pressed.
 */
class CancelRecordingListener implements DialogInterface.OnClickListener {
    final VoiceRecordActivity adapter;

    CancelRecordingListener(VoiceRecordActivity activity) {
        adapter = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        adapter.cancelRecording();
    }
}
