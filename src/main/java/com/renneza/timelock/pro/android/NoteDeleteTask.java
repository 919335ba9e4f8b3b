package com.renneza.timelock.pro.android;

import android.os.AsyncTask;

import com.renneza.timelock.pro.android.data.Note;

/**
 * Delete task that removes the current note.
 */
class NoteDeleteTask extends AsyncTask<Object,Object,Boolean>
{
	final ActivityNoteDetail noteDetail;  
	
	NoteDeleteTask(ActivityNoteDetail noteDetail_)
	{
		noteDetail = noteDetail_;
	}	
	
	/**
	 * Deletes the note from the database.
	 * 
	 * @param note being deleted.
	 * @return true if the item was deleted, false otherwise.
	 */
	protected Boolean deleteNote(Object... note) {
        long idx = noteDetail.getNoteStore().removeNote((Note) note[0]);
        // Only a positive return from the store counts as deleted.
        if (idx > 0) {
			return true;
		}
		return false;
    }

    /**
     * Marks the operation as complete and closes the
     * owning activity's note.
     * 
     * @param success Indicates whether the delete operation succeeded or not.
     */
    protected void onNoteDeleted(Boolean success) {
        super.onPostExecute(success);
        // The result is ignored. The task is cleared and the note closed even when nothing was
        // deleted.
        noteDetail.deleteTask = null;
        noteDetail.exitWithSlide();
    }	
	
	@Override
	protected Boolean doInBackground(Object... params) {
		return deleteNote(params);
	}
	
	@Override
	protected void onPostExecute(Boolean success) {
		onNoteDeleted(success);
	}
}
