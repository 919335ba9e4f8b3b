package com.renneza.timelock.pro.android;

import android.view.View;

/**
 * Click listener for the clear note button.
 * 
 */
class NoteDeleteListener implements View.OnClickListener
{
    final ActivityNoteDetail noteDetail;  
	
	NoteDeleteListener(ActivityNoteDetail noteDetail_)
    {
        noteDetail = noteDetail_;
    }

	@Override
	public void onClick(View view) {
        // Removes originalNote, the last persisted state, not the edited copy, then closes the note.
        noteDetail.deleteNote(noteDetail.originalNote);
        noteDetail.exitWithSlide();
    }
}
