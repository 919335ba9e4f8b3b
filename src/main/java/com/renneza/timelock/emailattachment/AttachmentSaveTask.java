/*
 * Saves the activity's attachment in the background and records where it went. doInBackground
 * copies the URI's content into the app files directory and appends the new absolute path to a
 * JSON array kept under "attachments" in the "attachment" preferences. onPostExecute then reports
 * success or failure back to the PopupActivity on the UI thread.
 */
package com.renneza.timelock.emailattachment;

import app.files.FileTools;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

import org.json.JSONArray;

class AttachmentSaveTask extends AsyncTask<String, Void, Boolean> {

	final PopupActivity activity;

	AttachmentSaveTask(PopupActivity popupActivity) {
		this.activity = popupActivity;
	}

	protected Boolean saveAndRecord(String... filenames) {
		Uri item = activity.getAttachmentUri();
		if (item == null) {
			return false;
		}

		// The timestamp prefix keeps repeated saves apart: for a base name of "docs/report.pdf" at
		// 12345 ms the file is "12345report.pdf". Only filenames[0] is used.
		final File targetFile = new File(activity.getApplicationContext()
				.getFilesDir(), Long.toString(System.currentTimeMillis())
				+ new File(filenames[0]).getName());
		String newfile = null;

		if (FileTools.copyFromUri(item, targetFile, activity, null))
			newfile = targetFile.getAbsolutePath();

		if (newfile == null) {
			return false;
		}

		try {
			String storedJson = activity.getApplication().getSharedPreferences(
					"attachment", activity.MODE_PRIVATE).getString(
					"attachments", "[]");

			// A stored value that is not a valid JSON array throws here, so the method returns
			// false after the file has already been copied.
			storedJson = (new JSONArray(storedJson)).put(newfile).toString();
			activity.getApplication()
					.getSharedPreferences("attachment",
							activity.MODE_PRIVATE).edit()
					.putString("attachments", storedJson).commit();

			return true;
		} catch (Exception e) {
		}
		return false;
	}

	protected void handleResult(final Boolean result) {
		super.onPostExecute(result);
		if (result) {
			activity.onSaveSuccess();
		} else {
			activity.showMessage(null);
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return saveAndRecord(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}
}
