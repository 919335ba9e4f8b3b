/*
 * Screen for the store-externally setting and for moving files between internal and external
 * storage. On each resume it reads the setting, draws the switch and runs a SplitByLocationTask
 * behind a progress dialog. updateStatistics reports the sizes of the internalFiles and
 * externalFiles lists. Each move asks for confirmation with the file count, and the dialog appears
 * only for a non-empty list. The switch value is written back on pause only when it has changed,
 * and markIdle and markActive show and dismiss the progress dialog.
 */
package com.renneza.timelock.pro.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.files.DataSource;
import com.renneza.timelock.pro.android.data.ContentDao;

import java.util.ArrayList;

public class SDCardOptionActivity extends LockTimeoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdcardoption);
        // Three click targets: the storage switch, then the internal and external statistic rows,
        // each with its own listener.
        findViewById(R.id.settingExternal).setOnClickListener(
                new SdCardToggleListener(this));
        findViewById(R.id.sdcardOptionInternalClick).setOnClickListener(
                new SdCardScanListener(this));
        findViewById(R.id.sdcardOptionExternalClick).setOnClickListener(
                new SdCardCheckListener(this));
    }

    /**
     * In-memory switch state: loaded on resume and compared with the stored setting on pause.
     */
    boolean externalEnabled;
    /**
     * Both lists are created empty on demand by their getters, so the getters never return null.
     */
    ArrayList internalFiles;
    ArrayList externalFiles;

    /**
     * Built by getFileStore. getTracker returns this field directly, so it is null until
     * getFileStore has run.
     */
    ContentDao fileStore;

    /**
     * Replaces any unsaved switch value with the stored one, then redraws the switch.
     */
    protected void loadSettings() {
        externalEnabled = ((TimeLockApplication) getApplication())
                .isStoreExternalEnabled();
        updateSwitch();
    }

    /**
     * Writes only when the value differs, so an unchanged switch never calls setStoreExternalEnabled.
     */
    protected void saveSettings() {
        TimeLockApplication app = (TimeLockApplication) getApplication();
        if (externalEnabled != app.isStoreExternalEnabled()) {
            app.setStoreExternalEnabled(externalEnabled);
        }
    }

    /**
     * Picks the on or off image for the settingExternal view from externalEnabled.
     */
    protected void updateSwitch() {
        if (externalEnabled) {
            ((ImageView) findViewById(R.id.settingExternal))
                    .setImageResource(R.drawable.switch_on);
        } else {
            ((ImageView) findViewById(R.id.settingExternal))
                    .setImageResource(R.drawable.switch_off);
        }
    }

    private void closeScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * markIdle shows the progress dialog before the task starts.
     */
    protected void scanFiles() {
        markIdle();
        new SplitByLocationTask(this).execute(new Void[0]);
    }

    @Override
    protected boolean isTrackingEnabled() {
        return true;
    }

    @Override
    protected DataSource getTracker() {
        return fileStore;
    }

    ArrayList getInternalFiles() {
        if (internalFiles == null) {
            internalFiles = new ArrayList();
        }
        return internalFiles;
    }

    /**
     * Does nothing when the internal list is empty. With 3 internal files, "3" takes the place of
     * [x], and the Move button gets an SdCardDialogPositiveListener.
     */
    final void confirmMoveInternal() {
        if (!getInternalFiles().isEmpty()) {
            DialogInterface.OnClickListener listener = new SdCardDialogPositiveListener(this);
            String message = getString(R.string.sdcardoption_move_confirm_internal)
                    .replace("[x]", Integer.toString(getInternalFiles().size()));
            new AlertDialog.Builder(this).setMessage(message)
                    .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.move, listener)
                    .create().show();
        }
    }

    /**
     * Runs MoveToExternalTask behind the progress dialog, which stays up until markActive is
     * called.
     */
    final void startInternalMove() {
        markIdle();
        new MoveToExternalTask(this).execute(new Void[0]);
    }

    ArrayList getExternalFiles() {
        if (externalFiles == null) {
            externalFiles = new ArrayList();
        }
        return externalFiles;
    }

    /**
     * Same pattern as the internal confirmation, using the external list and text; the Move button
     * gets an SdCardDialogNegativeListener.
     */
    final void confirmMoveExternal() {
        if (!getExternalFiles().isEmpty()) {
            DialogInterface.OnClickListener listener = new SdCardDialogNegativeListener(this);
            String message = getString(R.string.sdcardoption_move_confirm_external)
                    .replace("[x]", Integer.toString(getExternalFiles().size()));
            new AlertDialog.Builder(
                    this).setMessage(message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.move,
                            listener).create()
                    .show();
        }
    }

    /**
     * Runs MoveToInternalTask behind the progress dialog, just as startInternalMove does.
     */
    final void startExternalMove() {
        markIdle();
        new MoveToInternalTask(this).execute(new Void[0]);
    }

    ContentDao getFileStore() {
        if (fileStore == null) {
            fileStore = new ContentDao(this);
        }
        return fileStore;
    }

    /**
     * Built once with the processing message and not cancelable, so the back key does not close
     * it.
     */
    protected AlertDialog getProgressDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.safe_add_processing)
                    .setCancelable(false).create();
        }
        return dialog;
    }

    private AlertDialog dialog;

    /**
     * Marks the screen idle and shows the progress dialog unless it is already visible.
     */
    @Override
    protected void markIdle() {
        super.markIdle();
        if (!getProgressDialog().isShowing()) {
            getProgressDialog().show();
        }
    }

    /**
     * Checking the field first avoids building a dialog only to dismiss it.
     */
    @Override
    public void markActive() {
        super.markActive();
        if ((dialog != null) && getProgressDialog().isShowing()) {
            getProgressDialog().dismiss();
        }
    }

    /**
     * Each side works the same way. An empty list shows the empty text and hides the description.
     * Otherwise the description is shown and the count fills [x]; for example, 7 files put "7"
     * into the message.
     */
    protected void updateStatistics() {
        if (getInternalFiles().isEmpty()) {
            ((TextView) findViewById(R.id.sdcardOptionInternal))
                    .setText(R.string.sdcardoption_statistic_internal_empty);
            findViewById(R.id.sdcardOptionInternalDesc).setVisibility(
                    View.GONE);
        } else {
            findViewById(R.id.sdcardOptionInternalDesc).setVisibility(
                    View.VISIBLE);
            String msg = getString(R.string.sdcardoption_statistic_internal)
                    .replace("[x]", Integer.toString(getInternalFiles().size()));
            ((TextView) findViewById(R.id.sdcardOptionInternal)).setText(msg);
        }

        if (getExternalFiles().isEmpty()) {
            ((TextView) findViewById(R.id.sdcardOptionExternal))
                    .setText(R.string.sdcardoption_statistic_external_empty);
            findViewById(R.id.sdcardOptionExternalDesc).setVisibility(
                    View.GONE);
        } else {
            findViewById(R.id.sdcardOptionExternalDesc).setVisibility(
                    View.VISIBLE);
            String msg = getString(R.string.sdcardoption_statistic_external)
                    .replace("[x]", Integer.toString(getExternalFiles().size()));
            ((TextView) findViewById(R.id.sdcardOptionExternal)).setText(msg);
        }
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    /**
     * The stored setting is reloaded and a new scan runs on every resume, including the first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadSettings();
        scanFiles();
    }

    /**
     * markActive closes the dialog first, then a changed switch value is saved.
     */
    @Override
    protected void onPause() {
        super.onPause();
        markActive();
        saveSettings();
    }

}
