package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

/**
 * Cancels the recording whichever dialog button is pressed.
 */
class ReloadClickListener implements DialogInterface.OnClickListener {
    final VoiceRecordActivity adapter;

    ReloadClickListener(VoiceRecordActivity activity) {
        adapter = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        adapter.cancelRecording();
    }
}
