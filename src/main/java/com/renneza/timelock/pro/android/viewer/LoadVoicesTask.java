/*
 * doInBackground and onPostExecute forward to loadVoices and showVoices, and the list is held in a
 * field between the two. An AsyncTask runs only once, so each load needs a new instance.
 */
package com.renneza.timelock.pro.android.viewer;

import android.os.AsyncTask;

import com.renneza.timelock.pro.android.data.VoiceMemoStore;

import java.util.ArrayList;

/**
 * Loads every voice memo off the UI thread and hands the list to the activity on completion.
 */
class LoadVoicesTask extends AsyncTask {
    final VoiceNotesActivity activity;
    ArrayList voices = null;

    LoadVoicesTask(VoiceNotesActivity activity) {
        this.activity = activity;
    }

    protected Boolean loadVoices(Void[] params) {
        // Integer.MAX_VALUE as the count means every stored memo is loaded, newest first.
        voices = ((VoiceMemoStore) activity.getTracker()).listVoiceMemos(0, Integer.MAX_VALUE);
        // Always true; showVoices does not look at the result.
        return Boolean.valueOf(true);
    }

    protected void showVoices(Boolean result) {
        // A cancelled task leaves the activity's list and adapter untouched.
        if (!isCancelled()) {
            // The list is replaced before the adapter is told to refresh, so the refresh sees the
            // new list.
            activity.voices = voices;
            activity.adapter.refresh();
        }
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return loadVoices((Void[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        showVoices((Boolean) obj);
    }
}
