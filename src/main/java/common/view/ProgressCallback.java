/*
 * Base AsyncTask whose onProgress publishes a three-value record that starts with status 0;
 * CopyCallback overrides it.
 */
package common.view;

import android.os.AsyncTask;

/**
 * A task that FileTools tells how far a copy has come.
 */
public abstract class ProgressCallback extends AsyncTask {

    /**
     * Publishes {0, done, total}; a negative count means it is unknown.
     */
    public void onProgress(int done, int total) {
        publishProgress(new Integer[]{0, done, total});
    }
}
