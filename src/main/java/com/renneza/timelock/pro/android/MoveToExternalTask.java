/*
 * Moves every stored file under the app's internal files directory to the same relative path under
 * its external files directory, on a background thread. A copy is accepted only when its length
 * equals the original's. In that case the original is deleted and the record's path is updated in
 * the file store. On the UI thread, the two result lists then replace the activity's internal and
 * external lists.
 */
package com.renneza.timelock.pro.android;

import android.os.AsyncTask;

import app.files.FileTools;

import com.renneza.timelock.pro.android.data.ContentRecord;

import java.io.File;
import java.util.ArrayList;

class MoveToExternalTask extends AsyncTask {

    final SDCardOptionActivity activity;

    MoveToExternalTask(SDCardOptionActivity activity) {
        super();
        this.activity = activity;
    }

    protected ArrayList moveToExternal(Void... params) { // Background
        // Index 0 holds records whose copy failed and which therefore stay internal. Index 1 holds
        // the moved records plus any record not under the internal directory.
        ArrayList result = new ArrayList();
        ArrayList failed = new ArrayList();
        ArrayList moved = new ArrayList();
        result.add(failed);
        result.add(moved);

        ArrayList allFiles = activity.getFileStore().queryPage(0, Integer.MAX_VALUE);
        String internalPath = activity.getFilesDir().getAbsolutePath();
        for (int i = 0; i < allFiles.size(); i++) {
            ContentRecord nextRecord = (ContentRecord) allFiles.get(i);
            if (nextRecord.getPathValue().startsWith(internalPath)) {
                // For an internal dir of /x/files and a path of /x/files/a/b.jpg, the relative
                // part is /a/b.jpg, which is recreated under the external dir.
                String relativePath = nextRecord.getPathValue().substring(internalPath.length());
                File newFile = new File(activity.getExternalFilesDir(null), relativePath);
                FileTools.copyFile(nextRecord.getPathValue(), newFile);
                long size1 = new File(nextRecord.getPathValue()).length();
                long size2 = new File(newFile.getAbsolutePath()).length();
                // On a length mismatch the original file is kept and the record is not changed.
                if (size1 == size2) {
                    new File(nextRecord.getPathValue()).delete();
                    nextRecord.setPath(newFile.getAbsolutePath());
                    // The store update reads the path back from the record after setPath, so it
                    // receives the new location.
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
        // Index 0 (failed copies, still internal) fills the internal list, and index 1 (files now
        // outside) fills the external list.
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
        return moveToExternal((Void[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        applyResult((ArrayList) obj);
    }
}
