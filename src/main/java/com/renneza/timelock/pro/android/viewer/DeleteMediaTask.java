package com.renneza.timelock.pro.android.viewer;

import android.os.AsyncTask;
import android.util.Log;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.TimeLockApplication;

import java.util.ArrayList;

/**
 * Deletes the files and folders picked by index off the main thread, then refreshes the view.
 */
class DeleteMediaTask extends AsyncTask<Void, Void, Integer> {
    final MoveMediaActivity adapter;
    private final int[] indices;

    DeleteMediaTask(MoveMediaActivity mediaActivity, int[] ilist) {
        adapter = mediaActivity;
        indices = ilist;
    }

    protected Integer deleteItems(Void... args) {
        // Copy taken before any delete, so each index refers to the list as it was at the start
        // even while entries are removed.
        ArrayList<FileEntry> flist = new ArrayList<>(((TimeLockApplication) adapter.getApplication()).getFolderEntries(adapter.getCurrentFolderId()));
        for (int i = 0; i < indices.length; i++) {
            Log.d("vaultdebug", "delete: " + indices[i]);
            if (indices[i] >= 0) {
                // A failure on one item is logged and the remaining items are still processed.
                try {
                    FileEntry entry = flist.get(indices[i]);
                    ((TimeLockApplication) adapter.getApplication()).deleteEntry(entry, adapter.getFolderDatabase(), adapter.getCurrentFolderId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // negative indices stand for folder ids
                try {
                    ((TimeLockApplication) adapter.getApplication()).removeFolder(-indices[i], adapter.getItemDatabase(), adapter.getFolderDatabase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Always 1, so finishDelete refreshes whenever the dialog is still showing.
        return 1;
    }

    protected void finishDelete(Integer numRemoved) {
        // If the dialog is no longer showing, nothing is dismissed or refreshed.
        if (adapter.getDeleteDialog().isShowing()) {
            adapter.getDeleteDialog().dismiss();
            adapter.markActive();
            if (((TimeLockApplication) adapter.getApplication()).isSoundDeletionActive())
                adapter.playSound(5);
            if (numRemoved > 0) {
                ((TimeLockApplication) adapter.getApplication()).clearFolders();
                adapter.setMultiSelectMode(false);
                adapter.loadFolder();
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
