package com.renneza.timelock.filebrowser;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Lists the directory on top of the activity's path stack in the background and hands the paths to
 * the adapter.
 */
class FileListLoader extends AsyncTask {

    private final ArrayList results = new ArrayList();
    final BrowserActivity activity;

    FileListLoader(BrowserActivity activity) {
        this.activity = activity;
    }

    protected ArrayList loadFiles(Void... params) {
        ArrayList files = new ArrayList();

        // results is rebuilt on every run, in the slot order the collector reads: folders
        // first, then the second slot.
        results.clear();
        ArrayList folderItems = new ArrayList();
        ArrayList fileItems = new ArrayList();
        results.add(folderItems);
        results.add(fileItems);

        // An empty stack lists the roots. singleLevel true keeps the walk to a single level.
        if (activity.getPathStack().isEmpty()) {
            activity.fileCollector.walk(null, true, results);
        } else {
            activity.fileCollector.walk((String) activity.getPathStack().get(activity.getPathStack().size() - 1), true, results);
        }

        // The returned list holds the folders first, followed by the files of the second
        // slot.
        files.addAll(folderItems);
        files.addAll(fileItems);
        return files;
    }

    /**
     * Runs from onPostExecute on the UI thread, where the adapter may be changed.
     */
    protected void showResults(ArrayList results) {
        super.onPostExecute(results);
        activity.adapter.setItems(results);
        activity.adapter.notifyDataSetChanged();
        activity.adapter.notifyDataSetInvalidated();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadFiles((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResults((ArrayList) result);
    }
}
