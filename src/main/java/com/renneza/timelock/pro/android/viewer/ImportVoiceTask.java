/*
 * Imports one recorded voice file into the encrypted store in the background. importFile copies
 * the source, encrypted, to a new timestamped path and inserts a VoiceMemo row for it; it returns
 * 0 on success and 1 on failure. Progress reaches the activity's progress dialog through
 * updateProgress. showResult closes the dialog, deletes the source after a success and reloads the
 * list. The AsyncTask callbacks only cast their arguments and forward them to these three methods.
 */
package com.renneza.timelock.pro.android.viewer;

import app.files.FileTools;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ThumbnailGenerator;
import com.renneza.timelock.pro.android.data.VoiceMemo;
import com.renneza.timelock.pro.android.data.VoiceMemoStore;

import common.view.CopyCallback;

import java.io.File;

class ImportVoiceTask extends CopyCallback {
    final ImportVoiceActivity activity;
    private final String path;
    private final String name;

    ImportVoiceTask(ImportVoiceActivity activity, String path,
                    String name) {
        this.activity = activity;
        this.path = path;
        this.name = name;
    }

    protected Integer importFile(Void... aVoid) {
        // A null path returns 0 without touching any file.
        if (path == null) {
            return 0;
        } else {
            // totalCount and currentIndex are inherited from CopyCallback; both are 1 because only
            // one file is imported.
            totalCount = 1;
            boolean keepExternal = ((TimeLockApplication) activity
                    .getApplication()).isStoreExternalEnabled();

            currentIndex = 1;
            reportProgress(-1, -1);

            final File source = new File(path);

            // keepExternal is passed on to buildTimestampPaths, and only the first returned path
            // is used as the encrypted target.
            String[] paths = ThumbnailGenerator
                    .buildTimestampPaths(activity, keepExternal);

            File targetPath = new File(paths[0]);

            boolean error = true;
            try {
                onProgress(41);
                // The activity's passcode and this task, acting as the progress callback, are
                // handed to copyEncrypt.
                FileTools.copyEncrypt(source, targetPath,
                        activity.getPasscode(), this);
                VoiceMemo memo = new VoiceMemo();
                memo.setDate(System.currentTimeMillis());
                if (name != null && name.length() > 0) {
                    memo.setName(name);
                } else {
                    // A null or empty name falls back to a fixed placeholder.
                    memo.setName("test name");
                }
                memo.setPath(targetPath.getAbsolutePath());
                // A negative insert result counts as failure. The encrypted target and the source
                // are then both kept.
                error = ((VoiceMemoStore) activity.getTracker())
                        .insertVoiceMemo(memo) < 0;
            } catch (Exception ex) {
                // An exception from either the copy or the insert removes the partly written
                // target and reports failure.
                ex.printStackTrace();
                try {
                    targetPath.delete();
                } catch (Exception ex2) {
                }
                // the recorded source file is kept when the import fails
                return 1;
            }
            try {
                // This runs only when no exception occurred, and the source is deleted only when
                // the insert succeeded.
                if (!error) source.delete();
            } catch (Exception ex) {
            }

            return error ? 1 : 0;
        }
    }

    protected void showResult(Integer result) {
        // markActive runs only when this method is the one that closes the dialog.
        if (activity.getProgressDialog().isShowing()) {
            activity.getProgressDialog().dismiss();
            activity.markActive();
        }

        // Unless the task was cancelled, the list is refreshed for every result code; the
        // recording is deleted only after a successful import.
        if (!isCancelled()) {
            try {
                if (result == 0) new File(path).delete();
            } catch (Exception ex) {
            }

            activity.loadVoices();
        }
    }

    protected void updateProgress(Integer... rv) {
        super.onProgressUpdate(rv);

        // A first value above 8888 skips the update. Otherwise rv[1] and rv[2] fill the percentage
        // message, and rv[3] and rv[4] are byte sizes shown in megabytes.
        if (!(rv[0] > 8888)) {
            if (activity.getProgressDialog().isShowing()) {
                String message = String.format(activity
                        .getString(R.string.safe_add_percentage_processing), rv[1], rv[2]);
                // Example: rv[3] = 3145728 and rv[4] = -1 append "3.00/?", while two negative
                // sizes add no size line at all.
                if (rv[3] >= 0 || rv[4] >= 0) {
                    String sizeSent = String.format("%.2f", rv[3] / 1048576f);
                    String sizeTotal = String.format("%.2f", rv[4] / 1048576f);
                    message += "\n"
                            + (rv[3] < 0 ? "?" : sizeSent)
                            + "/"
                            + (rv[4] < 0 ? "?" : sizeTotal);
                }
                activity.getProgressDialog().setMessage(message);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return importFile((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((Integer) o);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        updateProgress((Integer[]) values);
    }
}
