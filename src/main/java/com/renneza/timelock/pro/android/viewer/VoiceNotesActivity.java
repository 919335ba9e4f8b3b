/*
 * Shows the voice memos in a list whose adapter reads the lazily created voices list directly.
 * onCreate attaches the adapter to the list view. Each loadVoices call cancels any running load
 * before starting a new LoadVoicesTask through runTask, and onPause cancels it too, so loadTask
 * holds at most one task at a time.
 */
package com.renneza.timelock.pro.android.viewer;

import android.os.AsyncTask;
import android.os.Bundle;

import app.files.ListBinder;

import com.renneza.timelock.pro.android.R;

import java.util.ArrayList;

/**
 * Voice memo list. The memos reload in loadTask on every resume, and a load still running is
 * cancelled on pause.
 */
public class VoiceNotesActivity extends VoiceListActivity {

    static final int[] itemLayouts = new int[]{R.layout.activity_notes_item};

    /**
     * Null until getVoices first runs; the adapter reads it only through getVoices, so it never
     * sees null.
     */
    ArrayList voices;

    AsyncTask loadTask = null;

    /**
     * Built during field initialisation, before onCreate, but only attached to a view in
     * setupList.
     */
    final ListBinder adapter = new VoiceListAdapter(this, itemLayouts);

    /**
     * Never returns null. It stays an empty list until a load fills it.
     */
    ArrayList getVoices() {
        if (voices == null) {
            voices = new ArrayList();
        }
        return voices;
    }

    void cancelLoad() {
        if (loadTask != null) {
            // cancel(true) may interrupt the background thread; clearing the field means a second
            // call does nothing.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    protected void setupList() {
        adapter.attachToView(this, R.id.list);
    }

    @Override
    protected void loadVoices() {
        // Cancels first so that only the newest task is kept in loadTask.
        cancelLoad();
        loadTask = new LoadVoicesTask(this);
        runTask(loadTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelLoad();
    }
}
