/*
 * Handles a choice in the move dialog by moving the selected items to the chosen folder. Positions
 * line up with the record list built in showMoveTargets.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.FolderRecord;

import java.util.ArrayList;

class FolderClickListener implements DialogInterface.OnClickListener {
    final MoveMediaActivity activity;
    private final ArrayList<FolderRecord> folders;

    FolderClickListener(MoveMediaActivity activity, ArrayList<FolderRecord> list) {
        this.activity = activity;
        folders = list;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.markActive();
        FolderRecord f = null;
        // A position past the end of the list throws here and leaves f null.
        try {
            f = folders.get(i);
        } catch (Exception e) {
        }
        // Only position 0 with a null record, the parent placeholder, moves to the current
        // folder's parent. Any other null case does nothing.
        if (f == null) {
            if (i == 0) {
                int parent = ((TimeLockApplication) activity.getApplication()).getFolder(activity.getCurrentFolderId()).getFolder();
                activity.moveSelectedTo(parent);
            }
        } else {
            int move = f.getId();
            activity.moveSelectedTo(move);
        }
    }
}
