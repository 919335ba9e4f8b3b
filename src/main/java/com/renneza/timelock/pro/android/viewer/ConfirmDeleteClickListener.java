/*
 * Dialog button handler for VoiceRecordActivity: whichever button it is attached to, it resets the
 * recorder and then prepares a new recording, in that order.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
    final VoiceRecordActivity owner;

    ConfirmDeleteClickListener(VoiceRecordActivity owner) {this.owner = owner;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.resetRecorder();
        owner.prepareRecording();
    }
}
