/*
 * Sorts every stored file record as internal or external on a background thread, by whether its
 * path begins with the app's internal files directory. On the UI thread it then replaces the
 * activity's two lists and updates its statistics. No files are copied and no paths change.
 */
package com.renneza.timelock.pro.android;

import android.os.AsyncTask;

import com.renneza.timelock.pro.android.data.ContentRecord;

import java.util.ArrayList;

class SplitByLocationTask extends AsyncTask {

    final SDCardOptionActivity activity;

    SplitByLocationTask(SDCardOptionActivity activity) {
        super();
        this.activity = activity;
    }

    protected ArrayList splitByLocation(Void... params) { // Background
        ArrayList result = new ArrayList();
        ArrayList newInternal = new ArrayList();
        ArrayList newExternal = new ArrayList();
        result.add(newInternal);
        result.add(newExternal);

        ArrayList allFiles = activity.getFileStore().queryPage(0, Integer.MAX_VALUE);
        String internalPath = activity.getFilesDir().getAbsolutePath();
        for (int i = 0; i < allFiles.size(); i++) {
            ContentRecord nextRecord = (ContentRecord) allFiles.get(i);
            // This is a plain string-prefix test. With an internal dir of /x/files, the path
            // /x/files/a.jpg is internal, and any other path counts as external wherever it is.
            if (nextRecord.getPathValue().startsWith(internalPath)) {
                newInternal.add(nextRecord);
            } else {
                newExternal.add(nextRecord);
            }
        }
        return result;
    }

    protected void applyResult(ArrayList result) { // UI
        super.onPostExecute(result);

        activity.markActive();
        // The index order matches splitByLocation: 0 is internal and 1 is external.
        ArrayList newInternal = (ArrayList) result.get(0);
        ArrayList newExternal = (ArrayList) result.get(1);

        // Internal records go to the internal list and external ones to the external list. Both are cleared
        // first so stale entries drop.
        activity.getInternalFiles().clear();
        activity.getInternalFiles().addAll(newInternal);
        activity.getExternalFiles().clear();
        activity.getExternalFiles().addAll(newExternal);

        // Statistics are recomputed only after both lists have been replaced.
        activity.updateStatistics();
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return splitByLocation((Void[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        applyResult((ArrayList) obj);
    }
}
