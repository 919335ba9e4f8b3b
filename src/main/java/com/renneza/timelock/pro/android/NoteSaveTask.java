package com.renneza.timelock.pro.android;

import android.os.AsyncTask;

import com.renneza.timelock.pro.android.data.Note;

/**
 * Saves changes in the notes database.
 */
class NoteSaveTask extends AsyncTask<Object,Object,Boolean> {

	final ActivityNoteDetail noteDetail;  

	NoteSaveTask(ActivityNoteDetail noteDetail_) {
		noteDetail = noteDetail_;
	}

	/**
	 * Saves the note to the database, using the first 20 characters of the
	 * content as its name.
	 *
	 * @param note The note from the current-changes cache.
	 * @return true if the note was saved, false otherwise.
	 */
	protected Boolean saveNote(Object... note) {
		Note n = (Note) note[0];
		if (n.getPlainContent() != null && n.getPlainContent().length() > 0) {
			n.setContentWithKey(n.getPlainContent(), noteDetail.getPasscode());
			// The name is the first 20 characters. A 35-character text gives characters 0 to 19; a
			// 12-character text is used whole.
			String s = (n.getPlainContent().length() > 20) ? n.getPlainContent().substring(0, 20) : n.getPlainContent();
			n.setPlainName(s);
			// The name is passed the same passcode as the content above.
			n.setNameWithKey(s, noteDetail.getPasscode());
		} else {
			// Empty or null content clears content and name together.
			n.setPlainContent(null);
			n.setContent(null);
			n.setPlainName(null);
			n.setName((String) null);
		}
		long idx = noteDetail.getNoteStore().updateNote(n);
		// Only a positive id from the store counts as saved.
		if (idx > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Remembers the saved state and updates the views.
	 * 
	 * @param success
	 *            Whether the note was saved.
	 */
	protected void onNoteSaved(Boolean success) {
		super.onPostExecute(success);
		if (success) {
			// On success the saved snapshot is copied from note on the UI thread. A failure
			// leaves originalNote unchanged.
			noteDetail.originalNote = Note.copyOf(noteDetail.note);
			if (!isCancelled()) {
				noteDetail.refreshDisplay();
			}
		}
		// Reset whether or not the save succeeded.
		noteDetail.saveTask = null;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return saveNote(params);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		onNoteSaved(success);
	}
}
