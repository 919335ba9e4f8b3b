/*
 * Loads every note on a background thread and decrypts each note's name with the activity's
 * passcode. Then, on the UI thread, it hands the list to the activity and refreshes the activity's
 * adapter.
 */
package com.renneza.timelock.pro.android;

import android.os.AsyncTask;

import com.renneza.timelock.pro.android.data.Note;

import java.util.ArrayList;
import java.util.Iterator;

class LoadNotesTask extends AsyncTask {
    final NotesActivity activity;
    ArrayList notes = null;

    LoadNotesTask(NotesActivity activity) {
        super();
        this.activity = activity;
    }

    protected Boolean loadNotes(Void[] params) {
        notes = activity.getNoteStore().listNotes(0, Integer.MAX_VALUE);
        Iterator iterator = notes.iterator();
        while (iterator.hasNext()) {
            Note note = (Note) iterator.next();
            // Notes with a null or empty stored name get a null plain name, which the list adapter
            // shows as untitled.
            if (note.getName() == null || note.getName().length() <= 0) {
                note.setPlainName(null);
            } else {
                note.setPlainNameWithKey(note.getName(), activity.getPasscode());
            }
        }
        return Boolean.valueOf(true);
    }

    protected void showNotes(Boolean result) {
        // A cancelled task leaves the activity's list and adapter untouched.
        if (!isCancelled()) {
            activity.notes = notes;
            activity.adapter.refresh();
        }
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return loadNotes((Void[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        showNotes((Boolean) obj);
    }
}
