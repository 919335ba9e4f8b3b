package com.renneza.timelock.pro.android;

import android.os.AsyncTask;

import com.renneza.timelock.pro.android.data.Note;

/**
 * Background task to load a note from database.
 */
class NoteLoadTask extends AsyncTask<Long,Long,Note>
{
	final ActivityNoteDetail noteDetail;  
	
	NoteLoadTask(ActivityNoteDetail noteDetail_)
	{
		noteDetail = noteDetail_;
	}
	
	/**
	 * Fetches a note by its ID and prepares its content and name with the passcode.
	 * @param idx The primary key of the note to load.
	 * @return The note fetched from the database.
	 */
    protected Note loadNote(Long... idx) {
        Note note;
        // Only idx[0] is used. The store must return a non-null note, or the checks below throw.
        note = noteDetail.getNoteStore().getNote(idx[0]);
        if (note.getContent() != null && note.getContent().length() > 0) {
        	// Non-empty stored content is passed with the passcode. Empty content becomes null.
        	note.setPlainContentWithKey(note.getContent(), noteDetail.getPasscode());
        } else {
        	note.setPlainContent(null);
        }

        if (note.getName() != null && note.getName().length() > 0) {
        	// The name follows the same rule: empty or null names become null.
        	note.setPlainNameWithKey(note.getName(), noteDetail.getPasscode());
        } else {
        	note.setPlainName(null);
        }
        return note;
    }
    
    /**
     * Sets the loaded note.
     * 
     * @param note The note object to set.
     */
    protected void applyLoadedNote(Note note) {
        super.onPostExecute(note);
        noteDetail.originalNote = note;
        // The edited note is a separate copy, so edits leave originalNote untouched until a save
        // succeeds.
        noteDetail.note = Note.copyOf(note);
        
        if(!isCancelled()) {
        	noteDetail.refreshDisplay();        	
        }
        
        // loadTask is reset after every completion.
        noteDetail.loadTask = null;
    }	
	
	@Override
	protected Note doInBackground(Long... params) {
		return loadNote(params);
	}
	
    @Override
    protected void onPostExecute(Note note) {
    	applyLoadedNote(note);
    }
}
