/*
 * Attaches the password submit handler to the positive button when the dialog shows, so a wrong
 * password no longer closes the dialog; verifyPassword decides when to dismiss it.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

class PasswordDialogShowListener implements DialogInterface.OnShowListener {
    final SecureFolderActivity activity;
    private final View.OnClickListener clickListener;

    PasswordDialogShowListener(SecureFolderActivity activity, View.OnClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The button is available only after show, so the
        // click override is installed here.
        Button button = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
        // Replaces the default button behaviour, which would dismiss the dialog on every tap.
        button.setOnClickListener(this.clickListener);
    }
}
