/*
 * Starts imports through BackgroundService and follows them, and passcode changes, with a progress
 * dialog and a local broadcast receiver. showAddProgress registers ServiceEventReceiver for
 * "my-event" and hideAddProgress unregisters it; while registered, each progress broadcast posts a
 * RefreshRunnable that starts the service again 300 ms later. Results arrive at handleImportResult
 * or handlePasscodeResult, and both hide the dialog first. After onCreate, pendingRefresh routes
 * the first content load through the service, and the folder is loaded once an import result or a
 * null result clears that flag.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.service.BackgroundService;
import com.renneza.timelock.pro.android.data.service.CryptAction;
import com.renneza.timelock.pro.android.data.service.ActionProcessor;

import app.files.PickedItem;

import java.io.File;

public class MediaListScreen extends SafeFolderActivity {
    /**
     * Set in onCreate. While true, loadContent starts the service instead of resuming, and reloads
     * after an import are skipped. It is cleared when a result arrives.
     */
    boolean pendingRefresh = false;
    /**
     * Created once per screen, so register and unregister always refer to the same receiver
     * object.
     */
    private final BroadcastReceiver eventReceiver = new ServiceEventReceiver(this);
    private boolean registered = false;

    /**
     * One shared runnable; repeated posts queue the same service start.
     */
    private final Runnable refreshRunnable = new RefreshRunnable(this);

    private void startBackgroundService() {
        // Progress is shown, and the receiver registered, before the service starts.
        showAddProgress();
        BackgroundService.start(this);
    }

    void scheduleServiceStart() {
        // Nothing is posted once hideAddProgress has cleared registered, or when the header view
        // is absent.
        if (registered && findViewById(R.id.main_header) != null) {
            findViewById(R.id.main_header).postDelayed(refreshRunnable, 300);
        }
    }

    /**
     * Shows progress updates from the background service.
     * Called by ServiceEventReceiver.onReceive() when working=true.
     */
    void showProgress(int total, int current, int bytesTotal, int bytesCurrent) {
        if (getAddProcessingDialog().isShowing()) {
            String msg = String.format(getString(R.string.safe_add_percentage_processing), current, total);
            // Byte counts are shown in units of 1024 with two decimals and negatives as "?"; e.g.
            // 2048 and -1 give "2.00/?", while two negatives add no second line.
            if (bytesCurrent >= 0 || bytesTotal >= 0) {
                String cur = String.format("%.2f", bytesCurrent / 1024.0f);
                String tot = String.format("%.2f", bytesTotal / 1024.0f);
                msg += "\n" +
                        (bytesCurrent < 0 ? "?" : cur) + "/" + (bytesTotal < 0 ? "?" : tot);
            }
            getAddProcessingDialog().setMessage(msg);
        }
    }

    /**
     * Handles passcode change process completion.
     */
    void handlePasscodeResult(CryptAction action) {
        hideAddProgress();
        // A null action only hides the dialog.
        if (action != null) {
            if (action.errorCount > 0) {
                Toast.makeText(this,
                        "Cannot convert " + action.errorCount + " files.",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Change passcode success!!!",
                        Toast.LENGTH_SHORT).show();
            }
            ((TimeLockApplication) getApplication()).applyLockTime(
                    action.hourHand, action.minuteHand, action.secondHand);
            // The dialog's only button locks the app through RestartDialogListener.
            RestartDialogListener restartListener = new RestartDialogListener(this);
            new AlertDialog.Builder(this)
                    .setMessage(R.string.changepasscode_restart)
                    .setNeutralButton(R.string.changepasscode_restart_ok,
                            restartListener)
                    .create().show();
        }
    }

    /**
     * Handles import process completion.
     */
    void handleImportResult(ActionProcessor processor) {
        hideAddProgress();
        if (processor != null) {
            boolean showDialog = true;
            if (processor.errorCount > 0) {
                // Thresholds are tested from the largest down and the matched one is subtracted;
                // e.g. 7530 shows the offline dialog and leaves 6, 5020 shows a toast and leaves
                // 4, 2510 shows the dialog and leaves 2. Any match suppresses the
                // unsupported-files dialog.
                if (processor.errorCount > 7524) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.safe_add_google_offline)
                            .setNeutralButton(R.string.btn_ok1, null)
                            .create().show();
                    processor.errorCount -= 7524;
                    showDialog = false;
                } else if (processor.errorCount > 5016) {
                    Toast.makeText(this, R.string.safe_add_notsupport_filebrowse,
                            Toast.LENGTH_SHORT).show();
                    processor.errorCount -= 5016;
                    showDialog = false;
                } else if (processor.errorCount > 2508) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.safe_add_google_offline)
                            .setNeutralButton(R.string.btn_ok1, null)
                            .create().show();
                    processor.errorCount -= 2508;
                    showDialog = false;
                } else if (processor.errorCount == 1) {
                }
                // The list reloads only while errorCount is below the item count, so not when all
                // 3 of 3 items failed, and not during a pending refresh, which loads the folder
                // below instead.
                if (processor.errorCount < processor.items.size() && !pendingRefresh) {
                    reloadItems();
                }
                if (showDialog) {
                    // Reached only for counts of 2508 or less, with the log file taken from
                    // processor.logPath.
                    showUnsupportedDialog(new File(processor.logPath), processor.errorCount);
                }
            } else {
                if (!pendingRefresh) {
                    reloadItems();
                }
                // Offered after every error-free import.
                offerDeleteSource(processor);
            }
            // Both branches clear pendingRefresh and load the folder once.
            if (pendingRefresh) {
                pendingRefresh = false;
                loadFolder();
            }
        } else {
            // A null result, which also arrives for unrecognized broadcasts, still ends a pending
            // refresh.
            if (pendingRefresh) {
                pendingRefresh = false;
                loadFolder();
            }
        }
    }

    /**
     * Shows delete-source confirmation dialog after successful import.
     */
    private void offerDeleteSource(ActionProcessor processor) {
        // The offer appears only when the import did not already delete originals and the device
        // runs below KitKat.
        if (!processor.deleteOriginal && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (processor.items != null) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.safe_import_delete_source)
                        .setPositiveButton(R.string.safe_delete_confirm_yes,
                                new FileDeleteListener(this, processor))
                        .setNegativeButton(R.string.safe_delete_confirm_no, null)
                        .create().show();
            }
        }
    }

    /**
     * The receiver is registered and the flag set before scheduleServiceStart runs, because it checks
     * that flag.
     */
    @Override
    protected void showAddProgress() {
        super.showAddProgress();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(eventReceiver,
                new IntentFilter("my-event"));
        registered = true;
        scheduleServiceStart();
    }

    @Override
    protected void hideAddProgress() {
        // Clearing registered stops scheduleServiceStart from scheduling further service starts.
        super.hideAddProgress();
        // After this, broadcasts sent later are no longer delivered to this screen.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(eventReceiver);
        registered = false;
    }

    protected boolean isStoreExternalEnabled() {
        // Read from the application on every import, so a changed setting applies to the next one.
        return ((TimeLockApplication) getApplication()).isStoreExternalEnabled();
    }

    @Override
    protected void importItems(PickedItem[] src, int itemType, boolean delete) {
        // The service starts before the progress dialog and receiver; scheduleServiceStart schedules
        // another start 300 ms later.
        BackgroundService.startFileAction(this, src, itemType, getCurrentFolderId(), isStoreExternalEnabled(), getPasscode(), delete);
        showAddProgress();
    }

    @Override
    protected void importUris(Uri[] src, int itemType, boolean delete, int dest) {
        // Unlike importItems, the target folder comes from dest rather than the current folder.
        BackgroundService.startFileAction(this, src, itemType, dest, isStoreExternalEnabled(), getPasscode(), delete);
        showAddProgress();
    }

    @Override
    protected void importFiles(File[] src, int itemType, boolean delete, int dest) {
        BackgroundService.startFileAction(this, src, itemType, dest, isStoreExternalEnabled(), getPasscode(), delete);
        showAddProgress();
    }

    @Override
    protected void loadContent() {
        // pendingRefresh stays true from onCreate until an import result clears it, so loads in
        // between go through the service.
        if (pendingRefresh) {
            startBackgroundService();
        } else {
            loadFolder();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate returns; only an import result or a null result clears it.
        pendingRefresh = true;
    }
}
