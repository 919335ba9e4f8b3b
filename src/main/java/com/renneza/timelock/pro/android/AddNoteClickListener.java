/*
 * Creates an empty note stamped with the current time when clicked, stores it through the
 * activity's note store, and opens it by its new row id. A negative row id leaves nothing opened.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

import com.renneza.timelock.pro.android.data.Note;

class AddNoteClickListener implements View.OnClickListener {
    final NotesActivity activity;

    AddNoteClickListener(NotesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Note note = new Note();
        note.setDate(System.currentTimeMillis());
        long rowId = this.activity.getNoteStore().insertNote(note);
        if (rowId >= 0) {
            note.setNoteId(rowId);
            this.activity.openNote(rowId);
        }
    }
}
