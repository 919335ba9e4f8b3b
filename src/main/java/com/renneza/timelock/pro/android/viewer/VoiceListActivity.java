/*
 * Base screen for the voice memo list. On create it sets the notes layout and title. It serves a
 * VoiceMemoStore as the tracker data source and closes with a slide-out animation when back is
 * pressed. Subclasses fill in loadVoices and use getProgressDialog for long work.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

import app.files.DataSource;

import com.renneza.timelock.pro.android.LockTimeoutActivity;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.data.VoiceMemoStore;

/**
 * Base screen for voice memos. It has a store and progress dialog, both created on first use, and
 * subclasses load their data in loadVoices, which runs on every resume.
 */
public class VoiceListActivity extends LockTimeoutActivity {
    /**
     * The dialog is not cancelable, so only code dismisses it, as onPause and ImportVoiceTask do.
     */
    protected AlertDialog progressDialog;

    VoiceMemoStore dataStore;

    private void closeWithAnimation() {
        // overridePendingTransition is called right after finish so that it applies to this exit.
        this.finish();
        overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
    }

    private VoiceMemoStore getVoiceStore() {
        if (dataStore == null) {
            dataStore = new VoiceMemoStore(this);
        }
        return dataStore;
    }

    protected void loadVoices() {

    }

    protected AlertDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(this).setMessage(
                    R.string.safe_add_processing).setCancelable(
                    false).create();
        }
        return progressDialog;
    }

    @Override
    protected boolean isTrackingEnabled() {
        return true;
    }

    @Override
    protected DataSource getTracker() {
        return getVoiceStore();
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notes);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.folder_voice_title);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A pause dismisses the dialog and calls markActive, the same steps ImportVoiceTask takes,
        // so the dialog is never left open across a pause.
        if (getProgressDialog().isShowing()) {
            getProgressDialog().dismiss();
            markActive();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadVoices();
    }
}
