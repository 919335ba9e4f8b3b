/*
 * Restore screen. The restoreFiles view gets a RestoreClickListener, and startRestore shows a
 * blocking progress dialog before it runs an ImportFilesTask. The show*Progress methods rewrite
 * the dialog message with a counter, and showResult closes the dialog and shows a summary. The
 * dialog is tied to the idle state: markIdle shows it and markActive dismisses it, and onPause
 * calls markActive so leaving the screen closes it. A ContentDao and a FolderDao are created
 * lazily, and the ContentDao also serves as the tracker.
 */
package com.renneza.timelock.pro.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.files.DataSource;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.FolderDao;

import java.util.ArrayList;

public class RestoreActivity extends LockTimeoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);
        findViewById(R.id.restoreFiles).setOnClickListener(new RestoreClickListener(this));
    }

    protected void startRestore() {
        prepareProgress();
        // prepareProgress runs first so the dialog is already visible when the task starts.
        new ImportFilesTask(this).execute(new Void[0]);
    }

    protected void onFilesCollected(ArrayList files) {

    }

    /**
     * cur is zero-based: cur 0 with total 12 shows "1/12" above the importing text. markIdle shows
     * the dialog again if it has been closed.
     */
    protected void showImportProgress(int cur, int total) {
        markIdle();
        getProgressDialog().setMessage(
                (cur + 1) + "/" + total + "\n"
                        + getString(R.string.importing));
    }

    /**
     * Same counter format as the import progress, with the decrypting text below it.
     */
    protected void showDecryptProgress(int cur, int total) {
        markIdle();
        getProgressDialog().setMessage(
                (cur + 1) + "/" + total + "\n"
                        + getString(R.string.decrypting));
    }

    private void closeScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Three outcomes. A total of 0 shows the no-file message. A positive total with no successes
     * shows the count message with an OK button. One or more successes add the restart text and a
     * RestoreDialogClickListener, and that dialog cannot be cancelled, so its button is the only
     * way out.
     */
    protected void showResult(int success, int total) {
        // Closes the progress dialog before any result dialog appears.
        markActive();
        if (total > 0) {
            // For example, success 3 and total 5 put 3 in place of [success] and 5 in place of
            // [total] in the template.
            String msg = getString(R.string.restore_option_finish)
                    .replace("[success]", success + "").replace(
                            "[total]", total + "");
            if (success > 0) {
                String fullMsg = msg + "\n"
                        + getString(R.string.restore_option_restart);
                DialogInterface.OnClickListener listener = new RestoreDialogClickListener(this);
                new AlertDialog.Builder(this)
                        .setMessage(fullMsg)
                        .setNeutralButton(R.string.restore_option_restart_ok,
                                listener)
                        .setCancelable(false).create().show();
            } else {
                new AlertDialog.Builder(this).setMessage(msg)
                        .setNeutralButton(R.string.btn_ok1, null).create()
                        .show();
            }
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.restore_option_nofile)
                    .setNeutralButton(R.string.btn_ok1, null).create()
                    .show();
        }
    }

    /**
     * Progress dialog, built once by getProgressDialog and reused for later runs.
     */
    private AlertDialog dialog;

    protected void prepareProgress() {
        markIdle();
        getProgressDialog().setMessage(getString(R.string.collecting));
    }

    ContentDao fileStore;
    FolderDao backupStore;

    ContentDao getFileStore() {
        if (fileStore == null) {
            fileStore = new ContentDao(this);
        }
        return fileStore;
    }

    @Override
    protected boolean isTrackingEnabled() {
        return true;
    }

    @Override
    protected DataSource getTracker() {
        return getFileStore();
    }

    /**
     * Built on first use and reused afterwards, like the file store.
     */
    FolderDao getBackupStore() {
        if (backupStore == null) {
            backupStore = new FolderDao(this);
        }
        return backupStore;
    }

    /**
     * Built once and not cancelable, so the back key does not close it while work is running.
     */
    protected AlertDialog getProgressDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.collecting)
                    .setCancelable(false).create();
        }
        return dialog;
    }

    @Override
    protected void markIdle() {
        super.markIdle();
        // Calls show only when the dialog is not already visible.
        if (!getProgressDialog().isShowing()) {
            getProgressDialog().show();
        }
    }

    @Override
    public void markActive() {
        super.markActive();
        // Checking the field first avoids building a dialog only to dismiss it.
        if ((dialog != null) && getProgressDialog().isShowing()) {
            getProgressDialog().dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing dismisses any visible progress dialog by way of markActive.
        markActive();
    }
}
