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
        // -1 is BUTTON_POSITIVE. Replacing its listener once the dialog shows keeps the dialog
        // open on an invalid entry.
        Button button = ((AlertDialog) dialog).getButton(-1);
        button.setOnClickListener(listener);
    }
}
