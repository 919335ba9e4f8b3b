/*
 * Sends the typed password and its dialog to verifyPassword. On a match, verifyPassword closes the
 * dialog and opens the secured folder; otherwise it shows a toast and leaves the dialog open.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class PasswordSubmitListener implements View.OnClickListener {
    final SecureFolderActivity activity;
    private final AlertDialog dialog;
    private final EditText input;

    PasswordSubmitListener(SecureFolderActivity activity, EditText input, AlertDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.activity.verifyPassword(this.input.getText().toString(), this.dialog);
    }
}
