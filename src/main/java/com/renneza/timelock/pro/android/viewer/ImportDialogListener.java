/*
 * Handles a choice in the import dialog. It dismisses the dialog and calls markActive, then maps
 * items 0 to 3 to the picker, the chooser, image capture and video capture; any other index
 * creates a folder.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

class ImportDialogListener implements DialogInterface.OnClickListener {
    final SafeFolderActivity owner;

    ImportDialogListener(SafeFolderActivity activity) {
        super();
        this.owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.markActive();
        if(which == 0) {
            owner.startPicker();
        }
        else if(which == 1) {
            owner.startChooser();
        }
        else if(which == 2) {
            owner.captureImage();
        }
        else if(which == 3) {
            owner.captureVideo();
        }
        else {
            owner.onCreateFolder();
        }
    }
}
