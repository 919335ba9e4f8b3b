/*
 * Binds the activity's note list to rows. Each row shows the decrypted title, or a fixed untitled
 * string when the title is null or empty, along with the note's date.
 */
package com.renneza.timelock.pro.android;

import android.view.View;
import android.widget.TextView;

import app.files.ListBinder;

import com.renneza.timelock.pro.android.data.Note;

import java.util.ArrayList;

class NotesListAdapter extends ListBinder {
    final NotesActivity activity;

    NotesListAdapter(NotesActivity activity, int[] params) {
        super(params);
        this.activity = activity;
    }

    @Override
    public ArrayList getItems() {
        // Items are fetched from the activity on every call rather than kept in the adapter.
        return activity.getNotes();
    }

    @Override
    public void bindView(int position, int convertView, View view) {
        // position indexes the same list that getItems returns.
        Note note = (Note) activity.getNotes().get(position);
        String title = note.getPlainName();
        if (title == null || title.length() <= 0) {
            title = activity.getString(R.string.note_item_notitle);
        }
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
        // The date text comes from formatDate and is shown as returned.
        String dateText = activity.formatDate(note.getDate());
        TextView dateView = (TextView) view.findViewById(R.id.date);
        dateView.setText(dateText);
    }
}
