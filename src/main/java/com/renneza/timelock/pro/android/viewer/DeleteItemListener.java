/*
 * position is fixed at construction, so it must still index the same memo in getVoices when the
 * click arrives.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

import com.renneza.timelock.pro.android.data.VoiceMemo;
import com.renneza.timelock.pro.android.data.VoiceMemoStore;

import java.io.File;

/**
 * Deletes the memo at the captured position: its row, then its encrypted file, then reloads the
 * list.
 */
class DeleteItemListener implements DialogInterface.OnClickListener {
    final VoiceDeleteActivity activity;
    final int position;

    DeleteItemListener(VoiceDeleteActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VoiceMemo memo = (VoiceMemo) activity.getVoices().get(position);
        ((VoiceMemoStore) activity.getTracker()).removeVoiceMemo(memo);
        try {
            // A failed file delete is ignored, and the memo's row is already gone by then.
            new File(memo.getPath()).delete();
        } catch (Exception ex) {
        }
        activity.loadVoices();
    }
}
