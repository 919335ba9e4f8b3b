/*
 * Runs in the background on new store instances built from the application context. It opens all
 * four, passes them to the application's cleanAll, and closes them in a finally block so they
 * close even if the wipe throws. It returns null and has no completion step.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.Context;
import android.os.AsyncTask;

import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.FolderDao;
import com.renneza.timelock.pro.android.data.NoteStore;
import com.renneza.timelock.pro.android.data.VoiceMemoStore;

/**
 * Self-destruction: deletes every file, folder, note and voice memo of the safe.
 */
class InitDataTask extends AsyncTask {

	final ClockActivity activity;

	InitDataTask(ClockActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Context context = activity.getApplicationContext();
		ContentDao contentDao = new ContentDao(context);
		FolderDao folderDao = new FolderDao(context);
		NoteStore noteStore = new NoteStore(context);
		VoiceMemoStore voiceStore = new VoiceMemoStore(context);
		contentDao.open();
		folderDao.open();
		noteStore.open();
		voiceStore.open();
		try {
			((TimeLockApplication) activity.getApplication()).cleanAll(contentDao, folderDao, noteStore, voiceStore);
		} finally {
			contentDao.close();
			folderDao.close();
			noteStore.close();
			voiceStore.close();
		}
		return null;
	}
}
