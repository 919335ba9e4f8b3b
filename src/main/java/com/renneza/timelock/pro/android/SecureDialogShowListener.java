package com.renneza.timelock.pro.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

class SecureDialogShowListener implements DialogInterface.OnShowListener {
    final SecureActivity activity;
    private final View.OnClickListener listener;

    SecureDialogShowListener(SecureActivity activity, View.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Replacing the positive button's listener once the dialog shows keeps the dialog
        // open on an invalid entry.
        Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(listener);
    }
}
