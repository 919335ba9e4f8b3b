package com.renneza.timelock.pro.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

class SecurePasswordDialogShowListener implements DialogInterface.OnShowListener {
    final SecureActivity activity;
    private final View.OnClickListener listener;

    SecurePasswordDialogShowListener(SecureActivity activity, View.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The positive button's listener is replaced after show so the button stops
        // auto-dismissing and the listener decides.
        Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(listener);
    }
}
