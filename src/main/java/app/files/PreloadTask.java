package app.files;

import android.os.AsyncTask;

import java.util.Hashtable;

class PreloadTask extends AsyncTask {

	final MediaApplication app;

	PreloadTask(MediaApplication app) {
		this.app = app;
	}

	protected Integer runInBackground(Void... nil) {
		SettingsRepository worker = this.app.createWorker();
		worker.open();
		Hashtable settings = worker.loadSettings();
		this.app.onSettingsLoaded(settings);
		worker.close();
		return 0;
	}

	@Override
	protected Object doInBackground(Object... nil) {
		return this.runInBackground((Void[]) nil);
	}
}
