/*
 * Loads settings off the main thread: doInBackground opens the application's repository, loads its
 * Hashtable, passes it to onSettingsLoaded, then closes the repository and returns 0.
 */
package app.files;

import android.os.AsyncTask;

import java.util.Hashtable;

class PreloadTask extends AsyncTask {

	final MediaApplication app;

	PreloadTask(MediaApplication app) {
		this.app = app;
	}

	protected Integer runInBackground(Void... nil) {
		SettingsRepository repository = this.app.createSettingsRepository();
		repository.open();
		Hashtable settings = repository.loadSettings();
		this.app.onSettingsLoaded(settings);
		repository.close();
		return 0;
	}

	@Override
	protected Object doInBackground(Object... nil) {
		return this.runInBackground((Void[]) nil);
	}
}
