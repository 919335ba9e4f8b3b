/*
 * Deletes selected vault items and folders off the UI thread, then refreshes the view. Before the
 * task is started, MoveMediaActivity shows the delete dialog. finishDelete only updates the UI
 * while that dialog is still showing.
 */
package com.renneza.timelock.pro.android.viewer;

import android.os.AsyncTask;
import android.util.Log;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.TimeLockApplication;

import java.util.ArrayList;

class DeleteMediaTask extends AsyncTask<Void, Void, Integer> {
    final MoveMediaActivity activity;
    private final int[] indices;

    DeleteMediaTask(MoveMediaActivity mediaActivity, int[] ilist) {
        activity = mediaActivity;
        indices = ilist;
    }

    protected Integer deleteItems(Void... args) {
        // Works on a copy of the folder's entries taken at the start, so positions in indices keep
        // pointing at the same entries while deletions run.
        ArrayList<FileEntry> flist = new ArrayList<>(((TimeLockApplication) activity.getApplication()).getFolderEntries(activity.getCurrentFolderId()));
        for (int i = 0; i < indices.length; i++) {
            Log.d("vaultdebug", "delete: " + indices[i]);
            // Zero or positive values are entry positions. A negative value is a negated folder
            // id, so -7 removes folder 7.
            if (indices[i] >= 0) {
                try {
                    FileEntry entry = flist.get(indices[i]);
                    ((TimeLockApplication) activity.getApplication()).deleteEntry(entry, activity.getFolderDatabase(), activity.getCurrentFolderId());
                } catch (Exception e) {
                    // A failed entry is logged and the loop goes on with the rest.
                    e.printStackTrace();
                }
            } else {
                // negative indices stand for folder ids
                try {
                    ((TimeLockApplication) activity.getApplication()).removeFolder(-indices[i], activity.getItemDatabase(), activity.getFolderDatabase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The result is 1 whether or not any deletion succeeded, so finishDelete always takes its
        // refresh branch.
        return 1;
    }

    protected void finishDelete(Integer numRemoved) {
        // If the dialog is no longer showing, no UI update is made.
        if (activity.getDeleteDialog().isShowing()) {
            activity.getDeleteDialog().dismiss();
            activity.markActive();
            if (((TimeLockApplication) activity.getApplication()).isSoundDeletionActive())
                activity.playSound(5);
            if (numRemoved > 0) {
                ((TimeLockApplication) activity.getApplication()).clearFolders();
                // The folder cache is cleared before loadFolder so the reload reflects the
                // deletions.
                activity.setMultiSelectMode(false);
                activity.loadFolder();
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return deleteItems(params);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        finishDelete(integer);
    }
}
