/*
 * Deletes selected folder entries and subfolders on a background thread, then dismisses the delete
 * dialog and refreshes the list on the main thread. Each value in the position array is either a
 * non-negative index into the current folder's entries or a negated folder id. The AsyncTask
 * overrides only cast their arguments and forward to deleteInBackground and finishDelete.
 */
package com.renneza.timelock.pro.android.viewer;

import android.os.AsyncTask;
import android.util.Log;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.TimeLockApplication;

import java.util.ArrayList;

class DeleteItemsTask extends AsyncTask {
    private final int[] positions;
    final SafeFolderActivity activity;

    DeleteItemsTask(SafeFolderActivity screen, int[] targets) {
        this.activity = screen;
        this.positions = targets;
    }

    protected Integer deleteInBackground(Void[] vArr) {
        // Entries are copied once before the loop, so every position indexes the list as it was
        // before any deletion in this run.
        ArrayList entries = new ArrayList(
                ((TimeLockApplication) activity.getApplication())
                        .getFolderEntries(activity.getCurrentFolderId()));
        for (int i = 0; i < positions.length; i++) {
            Log.d("meobudebug", "delete: " + positions[i]);
            // Example: a value of 3 deletes the fourth entry of the copy, while -7 removes folder
            // 7 using both databases.
            if (positions[i] >= 0) {
                try {
                    FileEntry info = (FileEntry) entries
                            .get(positions[i]);
                    ((TimeLockApplication) activity.getApplication())
                            .deleteEntry(info, activity.getFolderDatabase(),
                                    activity.getCurrentFolderId());
                } catch (Exception e) {
                    // A failure is printed and the loop goes on with the next position.
                    e.printStackTrace();
                }
            } else {
                try {
                    ((TimeLockApplication) activity
                            .getApplication())
                            .removeFolder(-positions[i],
                                    activity.getItemDatabase(),
                                    activity.getFolderDatabase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Always 1, so finishDelete refreshes whenever the dialog was still up.
        return Integer.valueOf(1);
    }

    protected void finishDelete(Integer result) {
        // Nothing runs if the delete dialog was already dismissed, and that includes the list
        // refresh.
        if (activity.getDeleteProcessingDialog().isShowing()) {
            activity.getDeleteProcessingDialog().dismiss();
            activity.markActive();
            if (((TimeLockApplication) activity.getApplication())
                    .isSoundDeletionActive()) {
                activity.playSound(5);
            }
            if (result.intValue() > 0) {
                activity.refreshList(true);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] paramArrayOfObjects) {
        return deleteInBackground((Void[]) paramArrayOfObjects);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishDelete((Integer) result);
    }
}
