package com.renneza.timelock.pro.android;

import android.view.View;
import android.widget.EditText;

/**
 * Click listener for the note save button.
 * 
 */
class NoteSaveListener implements View.OnClickListener
{
    final ActivityNoteDetail noteDetail;

    NoteSaveListener(ActivityNoteDetail noteDetail_)
    {
        noteDetail = noteDetail_;
    }
	@Override
	public void onClick(View view) {
        // The editor text goes into note only; originalNote changes only after a successful
        // save.
        String content = ((EditText)noteDetail.findViewById(R.id.content)).getText().toString();
        noteDetail.note.setPlainContent(content);
        noteDetail.saveNote(noteDetail.note);
    }
}
