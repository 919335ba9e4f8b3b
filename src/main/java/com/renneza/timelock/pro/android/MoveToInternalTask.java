/*
 * Moves every stored file under the app's external files directory to the same relative path under
 * its internal files directory, on a background thread. A copy is accepted only when its length
 * matches the original's. In that case the original is deleted and the record's new path is
 * written to the file store. On the UI thread, the two result lists then replace the activity's
 * internal and external lists.
 */
package com.renneza.timelock.pro.android;

import android.os.AsyncTask;

import app.files.FileTools;

import com.renneza.timelock.pro.android.data.ContentRecord;

import java.io.File;
import java.util.ArrayList;

class MoveToInternalTask extends AsyncTask {

    final SDCardOptionActivity activity;

    MoveToInternalTask(SDCardOptionActivity activity) {
        super();
        this.activity = activity;
    }

    protected ArrayList moveToInternal(Void... params) { // Background
        ArrayList result = new ArrayList();
        ArrayList failed = new ArrayList();
        ArrayList moved = new ArrayList();
        // Index 0 holds the moved records plus any record not under the external directory. Index
        // 1 holds records whose copy failed and which therefore stay external.
        result.add(moved);
        result.add(failed);

        ArrayList allFiles = activity.getFileStore().queryPage(0, Integer.MAX_VALUE);
        String externalPath = activity.getExternalFilesDir(null).getAbsolutePath();
        for (int i = 0; i < allFiles.size(); i++) {
            ContentRecord nextRecord = (ContentRecord) allFiles.get(i);
            if (nextRecord.getPathValue().startsWith(externalPath)) {
                // For an external dir of /e/files and a path of /e/files/a/b.jpg, the relative
                // part is /a/b.jpg, which is recreated under the internal files dir.
                String relativePath = nextRecord.getPathValue().substring(externalPath.length());
                File newFile = new File(activity.getFilesDir(), relativePath);
                FileTools.copyFile(nextRecord.getPathValue(), newFile);
                long size1 = new File(nextRecord.getPathValue()).length();
                long size2 = new File(newFile.getAbsolutePath()).length();
                // Only equal lengths allow the original to be deleted. Otherwise the file and the
                // record stay as they were.
                if (size1 == size2) {
                    new File(nextRecord.getPathValue()).delete();
                    nextRecord.setPath(newFile.getAbsolutePath());
                    // The path is read back after setPath, so the store receives the internal
                    // location.
                    activity.getFileStore().updatePathById(nextRecord.getPathValue(), nextRecord.getThumbnail(), nextRecord.getRowId());
                    moved.add(nextRecord);
                } else {
                    failed.add(nextRecord);
                }
            } else {
                moved.add(nextRecord);
            }
        }
        return result;
    }

    protected void applyResult(ArrayList result) { // UI
        super.onPostExecute(result);

        activity.markActive();
        // Index 0 (records now internal) fills the internal list, and index 1 (failed copies,
        // still external) fills the external list.
        ArrayList success = (ArrayList) result.get(0);
        ArrayList failed = (ArrayList) result.get(1);

        activity.getInternalFiles().clear();
        activity.getInternalFiles().addAll(success);
        activity.getExternalFiles().clear();
        activity.getExternalFiles().addAll(failed);

        activity.updateStatistics();
        // The folder table still holds the old paths; dropping it makes the next folder screen reload them.
        ((TimeLockApplication) activity.getApplication()).releaseFolders();
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return moveToInternal((Void[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        applyResult((ArrayList) obj);
    }
}
