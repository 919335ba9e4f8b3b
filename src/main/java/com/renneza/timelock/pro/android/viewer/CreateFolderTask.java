/*
 * Background task that creates a folder with the caller's name under the activity's current
 * folder, then reloads the item list once it finishes. doInBackground and onPostExecute only
 * forward to the typed methods, and the result is always 0.
 */
package com.renneza.timelock.pro.android.viewer;

import com.renneza.timelock.pro.android.TimeLockApplication;

import common.view.CopyCallback;

class CreateFolderTask extends CopyCallback {
    final FolderManageActivity activity;
    private final String name;

    CreateFolderTask(FolderManageActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    /**
     * The parent folder id is read when the task runs, not when the task was constructed.
     */
    protected Integer createFolderInBackground(Void... params) {
        ((TimeLockApplication) this.activity.getApplication()).createFolder(this.name, this.activity.getCurrentFolderId(), this.activity.getItemDatabase());
        return Integer.valueOf(0);
    }

    protected void onFolderCreated(Integer result) {
        super.onPostExecute(result);
        this.activity.reloadItems();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return createFolderInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onFolderCreated((Integer) result);
    }
}
