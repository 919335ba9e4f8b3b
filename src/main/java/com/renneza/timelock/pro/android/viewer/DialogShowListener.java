/*
 * Attaches a View click listener to an AlertDialog's positive button once the dialog is shown.
 * Setting it on the button itself replaces the dialog's own handler, so pressing the button no
 * longer dismisses the dialog automatically; RenameClickListener dismisses it itself.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

class DialogShowListener implements DialogInterface.OnShowListener {
    final PdfViewerActivity owner;

    private final View.OnClickListener listener;

    DialogShowListener(PdfViewerActivity owner, View.OnClickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button b = ((AlertDialog) dialog).getButton(
                AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(listener);
    }
}
