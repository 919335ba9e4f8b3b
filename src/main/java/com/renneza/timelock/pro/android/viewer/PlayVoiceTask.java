/*
 * Background task started by PlayerActivity for one memo. doInBackground decrypts the memo into a
 * cache file with the activity's passcode, and passes this task to copyDecrypt as the callback.
 * onPostExecute then hands the file to startPlayback, or deletes it when the activity's paused
 * flag is set, so no decrypted copy outlives a screen that has gone.
 */
package com.renneza.timelock.pro.android.viewer;

import app.files.FileTools;

import com.renneza.timelock.pro.android.data.VoiceMemo;

import common.view.ProgressCallback;

import java.io.File;

/**
 * Decrypts a memo with the passcode to a temporary file in the app's cache, then hands it to the
 * player unless the screen was left meanwhile.
 */
class PlayVoiceTask extends ProgressCallback {
    final PlayerActivity activity;
    private final VoiceMemo memo;

    PlayVoiceTask(PlayerActivity activity, VoiceMemo memo) {
        this.activity = activity;
        this.memo = memo;
    }

    /**
     * Returns the decrypted file, or null on any failure.
     */
    protected File decryptInBackground(Void... params) {
        File tempFile = null;
        try {
            // A null suffix makes createTempFile use ".tmp". The file is placed in the activity's
            // cache directory.
            tempFile = File.createTempFile("tmv", null, activity.getCacheDir());
            FileTools.copyDecrypt(memo.getPath(), tempFile, activity.getPasscode(), this);
        } catch (Exception e) {
            if (tempFile != null) {
                tempFile.delete();
            }
            tempFile = null;
        }
        return tempFile;
    }

    protected void onDecryptComplete(File file) {
        // Null means decryption failed and its partial copy was already deleted, so there is
        // nothing to play or remove.
        if (file == null) {
            return;
        }
        if (activity.paused) {
            file.delete();
        } else {
            activity.startPlayback(memo, file);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return decryptInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onDecryptComplete((File) o);
    }
}
