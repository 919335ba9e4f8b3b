/*
 * Reads the raw text of the password field when clicked and passes it, together with the dialog,
 * to the activity's confirmPasscode. No checks or hashing happen in this listener.
 */
package com.renneza.timelock.pro.android;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class PasswordConfirmListener implements View.OnClickListener {
    final SecureActivity activity;
    private final EditText passwordField;
    private final AlertDialog dialog;

    PasswordConfirmListener(SecureActivity activity, EditText passwordField, AlertDialog dialog) {
        this.activity = activity;
        this.passwordField = passwordField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View btn) {
        String input = passwordField.getText().toString();
        activity.confirmPasscode(input, dialog);
    }
}
