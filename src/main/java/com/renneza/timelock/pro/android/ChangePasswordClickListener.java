/*
 * Validates the change-password dialog in up to three checks and saves the new passcode only if
 * all of them pass. When a passcode already exists, the typed old one is hashed and compared with
 * the stored value. Then the new entry must be non-empty and must equal its repeat. Each failed
 * check shows its own toast and leaves the dialog open. On success the passcode is saved, a
 * confirmation toast is shown and the dialog is dismissed.
 */
package com.renneza.timelock.pro.android;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class ChangePasswordClickListener implements View.OnClickListener {
    final SecureActivity activity;
    private final View view;
    private final AlertDialog dialog;

    ChangePasswordClickListener(SecureActivity activity, View view, AlertDialog dialog) {
        this.activity = activity;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View btn) {
        boolean success = false;
        String oldInput = null;
        // Without a stored passcode there is nothing to verify, so the old-password check counts
        // as passed.
        if (SecureActivity.hasPasscode(activity.getApplicationContext())) {
            oldInput = ((EditText) view.findViewById(R.id.changepassOldPassword)).getText().toString();
            oldInput = SecureActivity.hashPasscode(oldInput);
            // A null or empty hash is treated the same as a wrong old password.
            if (oldInput == null || oldInput.length() <= 0) {
                success = false;
                Toast.makeText(activity, R.string.secured_folder_change_oldpass_wrong, Toast.LENGTH_SHORT).show();
            } else {
                String storedPasscode = SecureActivity.getPasscode(activity.getApplicationContext());
                success = oldInput.equals(storedPasscode);
                if (!success) {
                    Toast.makeText(activity, R.string.secured_folder_change_oldpass_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            success = true;
        }
        if (success) {
            // From here oldInput holds the raw new passcode, and that value is what gets saved
            // below.
            oldInput = ((EditText) view.findViewById(R.id.changepassNewPassword)).getText().toString();
            if (oldInput == null || oldInput.length() <= 0) {
                success = false;
                Toast.makeText(activity, R.string.secured_folder_change_newpass_wrong, Toast.LENGTH_SHORT).show();
            } else {
                String input2 = ((EditText) view.findViewById(R.id.changepassNewPasswordRepeat)).getText().toString();
                // The repeat must match exactly, including case and whitespace.
                success = input2.equals(oldInput);
                if (!success) {
                    Log.d("vaultlogdebug", "new passcode and repeat do not match");
                    Toast.makeText(activity, R.string.secured_folder_change_repeat_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (success) {
            SecureActivity.savePasscode(activity.getApplicationContext(), oldInput);
            Toast.makeText(activity, R.string.secured_folder_change_created, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }
}
