/*
 * Opens the note behind a tapped row of the notes list.
 */
package com.renneza.timelock.pro.android;

import android.view.View;
import android.widget.AdapterView;

import com.renneza.timelock.pro.android.data.Note;

class NotesItemClickListener implements AdapterView.OnItemClickListener {
    final NotesActivity activity;

    NotesItemClickListener(NotesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parentView, View itemView, int index, long itemId) {
        long noteId = -1;
        try {
            // When the position and the item id agree, the position indexes activity.notes;
            // otherwise the item id does. Any exception, such as an index out of range, leaves
            // noteId at -1, so nothing opens.
            if (index == itemId) {
                noteId = ((Note) activity.notes.get(index)).getNoteId();
            } else {
                noteId = ((Note) activity.notes.get((int) itemId)).getNoteId();
            }
        } catch (Exception e) {
        }
        if (noteId >= 0) {
            activity.openNote(noteId);
        }
    }
}
