/*
 * Background task that renames the folder at a position to a new name, passing the activity's
 * current folder and item database, then reloads the items when it finishes. The result is always
 * 0, and the overrides only forward to the typed methods.
 */
package com.renneza.timelock.pro.android.viewer;

import com.renneza.timelock.pro.android.TimeLockApplication;

import common.view.CopyCallback;

class RenameFolderTask extends CopyCallback {
    final FolderManageActivity activity;
    private final String name;
    private final int position;

    RenameFolderTask(FolderManageActivity activity, String name, int position) {
        this.activity = activity;
        this.name = name;
        this.position = position;
    }

    /**
     * The current folder id is read when the task runs, not when the task is built.
     */
    protected Integer renameFolderInBackground(Void... params) {
        ((TimeLockApplication) this.activity.getApplication()).renameFolder(this.name, this.position, this.activity.getCurrentFolderId(), this.activity.getItemDatabase());
        return Integer.valueOf(0);
    }

    protected void onFolderRenamed(Integer result) {
        super.onPostExecute(result);
        this.activity.reloadItems();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return renameFolderInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onFolderRenamed((Integer) result);
    }
}
