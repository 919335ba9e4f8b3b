/*
 * Confirms deletion of the current selection by turning its keys into the position array that
 * deleteItems receives, then leaves multi-select mode.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.TimeLockApplication;

import java.util.ArrayList;
import java.util.Iterator;

class SelectionConfirmListener implements DialogInterface.OnClickListener {
    final SafeFolderActivity activity;

    SelectionConfirmListener(SafeFolderActivity screen) {
        this.activity = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.markActive();
        int[] targets = new int[activity.getSelectedItems().size()];
        ArrayList contents = ((TimeLockApplication) activity
                .getApplication())
                .getFolderEntries(activity.getCurrentFolderId());
        int index = 0;
        Iterator keys = activity.getSelectedItems().keySet().iterator();
        while (keys.hasNext()) {
            try {
                int j = ((Integer) keys.next()).intValue();
                // A positive key is an entry id, found by a linear search of the current folder's
                // entries and replaced by its list position; other keys, such as negated folder
                // ids, pass through unchanged.
                if (j > 0) {
                    for (int k = 0; k < contents.size(); k++) {
                        if (((FileEntry) contents.get(k)).getId() == j) {
                            targets[index] = k;
                            break;
                        }
                    }
                } else {
                    targets[index] = j;
                }
            } catch (Exception e) {
            }
            // The slot advances even when a key throws, so the array keeps one slot per selected
            // key.
            index++;
        }
        activity.deleteItems(targets);
        activity.setMultiSelectMode(false);
    }
}
