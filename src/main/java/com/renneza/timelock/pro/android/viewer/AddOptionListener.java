/*
 * Routes a row tap in the add menu to the matching activity action, after closing the dialog and
 * calling markActive. Rows 0 to 5 follow the label order built in showAddOptions, and any higher
 * index opens the create folder dialog.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

class AddOptionListener implements DialogInterface.OnClickListener {
    final AddItemActivity activity;

    AddOptionListener(AddItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        dialog.dismiss();
        this.activity.markActive();
        if (item == 0) {
            this.activity.startPicker();
        } else if (item == 1) {
            this.activity.pickImages();
        } else if (item == 2) {
            this.activity.startChooser();
        } else if (item == 3) {
            this.activity.pickVideos();
        } else if (item == 4) {
            this.activity.captureImage();
        } else if (item == 5) {
            this.activity.captureVideo();
        } else {
            this.activity.onCreateFolder();
        }
    }
}
