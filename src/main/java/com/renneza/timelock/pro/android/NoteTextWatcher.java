/*
 * Attached to the note's text field; only afterTextChanged acts, and it writes into the activity's
 * shared note object, not into the text.
 */
package com.renneza.timelock.pro.android;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the working note as edited: any text change moves its date to now, which onBackPressed
 * reads as unsaved edits.
 */
class NoteTextWatcher implements TextWatcher {
    final ActivityNoteDetail noteDetail;

    NoteTextWatcher(ActivityNoteDetail noteDetail) {
        this.noteDetail = noteDetail;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // No note is loaded yet while the layout first fills the view.
        if (noteDetail.note != null) {
            // Every change counts as an edit, including one that puts the earlier text back.
            noteDetail.note.setDate(System.currentTimeMillis());
        }
    }
}
