/*
 * Decrypts one entry's stored file into a new temporary file on a background thread and then, on
 * completion, either shows a failure alert or starts the video. FileTools.copyDecrypt is given
 * this object as its progress callback, and its updates rewrite the activity's play dialog
 * message. The entry's decrypted flag and path are the state shared with
 * MediaViewActivity.loadItem and playVideoAt. The three overrides at the end only cast their
 * Object arguments and forward to the typed methods.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.R;

import app.files.FileTools;

import common.view.ProgressCallback;

import java.io.File;

/**
 * Decrypts an entry to a temporary file in the background, storing that file's path in the entry's
 * decrypted path, and optionally plays it when done.
 */
class DecryptTask extends ProgressCallback {
    private final FileEntry item;
    private final boolean showProgress;
    private final boolean playWhenReady;
    private final int index;
    final MediaViewActivity activity;

    DecryptTask(MediaViewActivity activity, final FileEntry item,
                boolean showProgress, boolean playWhenReady, int index) {
        this.activity = activity;
        this.item = item;
        this.showProgress = showProgress;
        this.playWhenReady = playWhenReady;
        this.index = index;
    }

    /**
     * Returns 0 when the copy finishes and -1 on any exception. The path is stored before the copy
     * starts, so loadItem, which checks only for a null path, does not start a second decryption
     * of this entry while this one runs.
     */
    protected Integer decryptInBackground(Void... arg1) {
        int decryptResult = 0;
        try {
            File newTempFile = File.createTempFile("tmv", null);
            // The entry counts as not decrypted during decryption and as decrypted only after a
            // full copy.
            item.setDecrypted(false);
            item.setDecryptedPath(newTempFile.getAbsolutePath());
            newTempFile.deleteOnExit();
            FileTools.copyDecrypt(item.getFilePath(), newTempFile,
                    activity.getPasscode(), this);
            item.setDecrypted(true);
        } catch (Exception e) {
            decryptResult = -1;
        }
        return decryptResult;
    }

    /**
     * With showProgress, the result is acted on only while the play dialog is still showing. If it
     * was dismissed, as onPause does, the method returns with no alert and no playback. Without
     * showProgress, the result is always handled.
     */
    protected void onDecryptComplete(Integer result) {
        if (showProgress) {
            if (activity.getPlayDialog().isShowing()) {
                activity.getPlayDialog().dismiss();
                activity.markActive();
            } else
                return;
        }
        if (result < 0) {
            new AlertDialog.Builder(activity)
                    .setNeutralButton(R.string.btn_ok1, null)
                    .setMessage(R.string.view_decrypt_fail).create().show();
            // Clearing the path on failure makes the next loadItem try decryption again.
            item.setDecryptedPath(null);
        } else {
            if (playWhenReady) {
                activity.playVideoAt(index);
            }
        }
    }

    /**
     * values[0] above 8888 drops the update. values[1] and values[2] are byte counts shown as
     * megabytes with two decimals, and a negative one shows "?". For example, 1572864 and -1 give
     * "1.50/?".
     */
    protected void onDecryptProgress(Integer... values) {
        // Calls the parent's handler directly, so the override below, which forwards here, is not
        // reached again.
        super.onProgressUpdate(values);
        if (values[0] > 8888)
            return;
        if (showProgress) {
            if (activity.getPlayDialog().isShowing()) {
                String mDialogMessage = activity.getString(R.string.view_play_preprocessing);
                if ((values[1] >= 0) || (values[2] >= 0)) {
                    String mCurrentMb = String.format("%.2f", values[1] / (1024 * 1024f));
                    String mTotalMb = String.format("%.2f", values[2] / (1024 * 1024f));
                    mDialogMessage += "\n" + (values[1] < 0 ? "?" : mCurrentMb)
                            + "/" + (values[2] < 0 ? "?" : mTotalMb);
                }
                activity.getPlayDialog().setMessage(mDialogMessage);
            }
        }
    }

    @Override
    protected Object doInBackground(final Object... params) {
        return decryptInBackground((Void) null);
    }

    @Override
    protected void onPostExecute(final Object result) {
        onDecryptComplete((Integer) result);
    }

    @Override
    protected void onProgressUpdate(final Object... values) {
        onDecryptProgress((Integer[]) values);
    }
}
