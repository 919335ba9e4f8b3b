/*
 * Dialog click handler that calls ActivityNoteDetail.exitWithSlide for any button, ignoring which
 * dialog and button fired.
 */
package com.renneza.timelock.pro.android;

import android.content.DialogInterface;

class NoteDetailDialogListener implements DialogInterface.OnClickListener {

    final ActivityNoteDetail noteDetail;

    NoteDetailDialogListener(ActivityNoteDetail noteDetail) {
        this.noteDetail = noteDetail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        noteDetail.exitWithSlide();
    }
}
