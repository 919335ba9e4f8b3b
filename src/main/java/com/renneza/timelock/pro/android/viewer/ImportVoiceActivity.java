/*
 * Voice list screen that can record and import memos. The add button opens the recording screen
 * for a result. A successful result stores the returned path and name. The next loadVoices call
 * turns them into an ImportVoiceTask instead of a plain list load. When the import ends, the task
 * calls loadVoices again; it then finds no pending path and loads the list normally.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renneza.timelock.pro.android.ActivityVoiceRecord;
import com.renneza.timelock.pro.android.R;

public class ImportVoiceActivity extends VoiceNotesActivity {
    /**
     * The recording waiting to be imported; onActivityResult sets it, and loadVoices clears it as
     * soon as the import starts.
     */
    private String pendingPath = null;
    private String pendingName = null;

    private void startImport(String path, String name) {
        getProgressDialog().setMessage(getString(R.string.safe_add_processing));
        getProgressDialog().show();
        ImportVoiceTask importTask = new ImportVoiceTask(this, path, name);

        // Any running load is cancelled before the import takes the loadTask slot, so the slot
        // holds only this task.
        cancelLoad();
        loadTask = importTask;
        runTask(importTask);
    }


    void startRecording() {
        Intent recordIntent = ActivityVoiceRecord.createIntent(this, true);
        startActivityForResult(recordIntent,
                100);
        overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    private void setupAddButton() {
        View button = findViewById(R.id.add);
        button.setOnClickListener(new AddButtonClickListener(this));
    }

    @Override
    protected void loadVoices() {
        if (pendingPath != null && pendingPath.length() > 0) {
            startImport(pendingPath, pendingName);
            // These are cleared right after starting, so the loadVoices call the task makes when
            // it finishes loads the list instead of importing the same file again.
            pendingPath = null;
            pendingName = null;
        } else {
            super.loadVoices();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String path = ActivityVoiceRecord.getVoicePath(data);
            String name = ActivityVoiceRecord.getVoiceName(data);
            // A null or empty path leaves any earlier pending values as they were.
            if (path != null && path.length() > 0) {
                pendingPath = path;
                pendingName = name;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupAddButton();
    }
}
