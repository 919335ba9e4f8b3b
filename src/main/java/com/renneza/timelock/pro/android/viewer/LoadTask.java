/*
 * Builds the current folder's pages in the background, then on the main thread either reports an
 * unopenable folder or reloads the items, and calls onFolderLoaded in both cases.
 */
package com.renneza.timelock.pro.android.viewer;

import android.os.AsyncTask;

import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ThumbnailGenerator;

class LoadTask extends AsyncTask {
    final SafeFolderActivity activity;

    LoadTask(SafeFolderActivity screen) {
        this.activity = screen;
    }

    protected Boolean loadInBackground(Void[] vArr) {
        boolean flag = ((TimeLockApplication) activity.getApplication())
                .buildFolderPages(activity.getFolderDatabase(),
                        activity.getItemDatabase(), activity.getCurrentFolderId());
        // Thumbnail size is 22.5% of the screen width, truncated to an int; a 1080-pixel-wide
        // display gives 243. It is a static field, so every later reader of
        // ThumbnailGenerator.thumbnailSize sees this value.
        ThumbnailGenerator.thumbnailSize = (int) (activity.getResources()
                .getDisplayMetrics().widthPixels * 225.0f / 1000.0f);
        // The boolean from buildFolderPages decides the branch taken in finishLoad.
        return Boolean.valueOf(flag);
    }

    protected void finishLoad(Boolean result) {
        // An unopenable folder calls refreshList(false) unless restoring. Otherwise restoring is
        // cleared and items reload, and onFolderLoaded runs either way.
        if (!result.booleanValue() && !activity.restoring) {
            activity.refreshList(false);
        } else {
            activity.restoring = false;
            activity.reloadItems();
        }
        activity.onFolderLoaded();
    }

    @Override
    protected Object doInBackground(Object[] paramArrayOfObjects) {
        return loadInBackground((Void[]) paramArrayOfObjects);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishLoad((Boolean) result);
    }
}
