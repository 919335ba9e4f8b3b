/*
 * Confirms the deletion of one folder: it closes the dialog, calls markActive and passes the
 * position negated to deleteItems. This is the same negative form that SecureFolderActivity uses
 * for its secured folder click.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

class DeleteFolderListener implements DialogInterface.OnClickListener {
    final FolderManageActivity activity;
    private final int position;

    DeleteFolderListener(FolderManageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        dialog.dismiss();
        this.activity.markActive();
        this.activity.deleteItems(new int[]{-this.position});
    }
}
