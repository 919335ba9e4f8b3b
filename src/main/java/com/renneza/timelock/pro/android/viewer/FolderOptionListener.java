/*
 * Handles the folder options menu for one folder position. Row 0 opens the name dialog in rename
 * mode, prefilled with the folder's current name, and any other row asks to confirm deletion.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ExtendedRecord;

class FolderOptionListener implements DialogInterface.OnClickListener {
    final FolderManageActivity activity;
    private final int position;

    FolderOptionListener(FolderManageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        dialog.dismiss();
        this.activity.markActive();
        if (item == 0) {
            String name = null;
            try {
                // A failed lookup leaves name null, and null is then passed to the rename dialog
                // as its starting text.
                name = ((ExtendedRecord) ((TimeLockApplication) this.activity.getApplication()).getFolderTable().get(this.position)).getName();
            } catch (Exception e) {
            }
            this.activity.showFolderNameDialog(name, 1, this.position);
            return;
        }
        this.activity.confirmDeleteFolder(this.position);
    }
}
