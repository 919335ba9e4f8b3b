/*
 * Runs a passcode change through BackgroundService and follows it through local broadcasts.
 * applyNewPasscode starts the service action, then startListening, which shows the progress
 * dialog, registers ProgressReceiver and posts a delayed service start. ProgressReceiver passes
 * progress to updateProgress and the final result to showChangeResult. showChangeResult hides the
 * dialog, applies the new lock time and offers a restart. The registered flag is shared with
 * scheduleServiceStart, so service restarts are only posted while the receiver is registered.
 */
package com.renneza.timelock.pro.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.renneza.timelock.pro.android.data.service.BackgroundService;
import com.renneza.timelock.pro.android.data.service.CryptAction;

public class PasscodeChangeActivity extends ChangePasscodeActivity {
    /**
     * A single receiver instance is kept, so unregisterReceiver in hideProgress removes the same
     * object that startListening registered.
     */
    private final BroadcastReceiver receiver = new ProgressReceiver(this);
    /**
     * True from startListening until hideProgress.
     */
    private boolean registered = false;
    /**
     * The same runnable is reused for every delayed post.
     */
    private final Runnable headerRefresher = new RefreshRunnable(this);

    /**
     * The arguments arrive from dispatchProgress as list total, list current, item total and item
     * current. The text shows the current count over the total count, then the item sizes divided
     * by 1024, current over total.
     */
    private void updateProgress(int count2, int count1, int filesize1, int filesize2) {
        if (this.getProgressDialog().isShowing()) {
            String message = String.format(this.getString(R.string.safe_add_percentage_processing), Integer.valueOf
                    (count1), Integer.valueOf(count2));
            if (filesize2 >= 0 || filesize1 >= 0) {
                float  size1 = ((float)filesize2) / 1024f;
                float  size2 = ((float)filesize1) / 1024f;
                // A negative size prints as "?". For example, a current size of 2048 and a total
                // of -1 give "2.00/?". When both are negative, no size line is added.
                message = message + "\n" + (filesize2 < 0 ? "?" : String.format("%.2f", size1)) + "/" + (filesize1 < 0 ? "?" : String
                        .format("%.2f", size2));
            }

            this.getProgressDialog().setMessage(message);
        }

    }

    private void showChangeResult(CryptAction action) {
        this.hideProgress();
        // A null action means the final broadcast held no CryptAction. In that case only the
        // progress is hidden.
        if(action != null) {
            // A non-zero errorCount still applies and shows the new time below; only the toast
            // differs.
            if(action.errorCount > 0) {
                Toast.makeText(this, "Cannot convert " + action.errorCount + " files.", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(this, "Change passcode success!!!", Toast.LENGTH_SHORT).show();
            }

            ((TimeLockApplication)this.getApplication()).applyLockTime(action.hourHand, action.minuteHand, action.secondHand);
            this.showTime(action.hourHand, action.minuteHand, action.secondHand);
            RestartClickListener restart = new RestartClickListener(this);
            AlertDialog dialog = (new AlertDialog.Builder(this)).setMessage(R.string.changepasscode_restart).
                    setNeutralButton(R.string.changepasscode_restart_ok, restart).create();
            dialog.show();
        }
    }

    /**
     * Static bridges that let ProgressReceiver reach the private updateProgress and
     * showChangeResult.
     */
    static void dispatchProgress(PasscodeChangeActivity activity, int count2, int count1, int filesize1, int filesize2) {
        activity.updateProgress(count2, count1, filesize1, filesize2);
    }

    static void dispatchChangeResult(PasscodeChangeActivity activity, CryptAction action) {
        activity.showChangeResult(action);
    }

    /**
     * This runs after startListening and again after each progress broadcast, so each update
     * re-posts the service start 300 ms later while the receiver stays registered. Nothing is
     * posted if the main_header view is absent.
     */
    final void scheduleServiceStart() {
        if(this.registered && this.findViewById(R.id.main_header) != null) {
            this.findViewById(R.id.main_header).postDelayed(this.headerRefresher, 300L);
        }

    }

    @Override
    protected void applyNewPasscode(int hour, int min, int sec) {
        // The new passcode string is built from the chosen hour, minute and second.
        String newpin = TimeLockApplication.formatLockCode(hour, min, sec);
        // The service gets both the current passcode and the new one. startListening then registers
        // the receiver for its broadcasts.
        BackgroundService.startPasscodeAction(this, this.getPasscode(), newpin, hour, min, sec);
        this.startListening();
    }

    protected void startListening() {
        // Shows the progress dialog and marks the activity idle.
        this.showProgress();
        // Listens for local "my-event" broadcasts. hideProgress unregisters the receiver.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(this.receiver, new IntentFilter("my-event"));
        this.registered = true;
        this.scheduleServiceStart();
    }

    @Override
    protected void hideProgress() {
        super.hideProgress();
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(this.receiver);
        // Cleared so that scheduleServiceStart stops posting service starts.
        this.registered = false;
    }
}
