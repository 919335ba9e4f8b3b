package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class FolderNameDialogShowListener implements DialogInterface.OnShowListener {
    final FolderManageActivity activity;
    private final View.OnClickListener clickListener;

    FolderNameDialogShowListener(FolderManageActivity activity, View.OnClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
    }

    /**
     * The positive handler is swapped after show so an empty name does not close the dialog.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this.clickListener);
    }
}
