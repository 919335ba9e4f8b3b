/*
 * Imports a set of files into the safe as a background job built on CopyCallback. importFiles
 * handles each file in order: it builds target paths, lets ThumbnailGenerator process the file
 * with this task as the progress callback, and records it through TimeLockApplication.addContent,
 * counting failures. onImportFinished reports that count, reloads the list when every file
 * succeeded and may offer to delete the sources. onImportProgress writes counts and sizes into the
 * owner's processing dialog. The raw Object overrides only cast their arguments and forward them
 * to these typed methods.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ThumbnailGenerator;

import common.view.CopyCallback;

import java.io.File;

class ImportTask extends CopyCallback {
    final SafeFolderActivity owner;
    private final File[] files;
    /**
     * When true, each source is deleted right after it is stored, and the later delete prompt is
     * skipped.
     */
    private final boolean deleteSource;
    /**
     * mode and category are passed unchanged to thumbnail processing and to addContent.
     */
    private final int category;
    private final int mode;

    ImportTask(SafeFolderActivity activity, File[] sourceFiles, int mode, int category, boolean deleteSource) {
        super();
        this.owner = activity;
        this.files = sourceFiles;
        this.mode = mode;
        this.category = category;
        this.deleteSource = deleteSource;
    }

    /**
     * Returns the number of files whose processing threw. A null array returns 0 without setting
     * totalCount.
     */
    protected Integer importFiles(Void[] params) {
        int failed = 0;
        if(this.files != null) {
            // currentIndex is 1-based against totalCount, for example file 3 of 5.
            this.totalCount = this.files.length;
            int index = 0;
            boolean storeExternal = ((TimeLockApplication)this.owner.getApplication()).isStoreExternalEnabled();
            while(index < this.files.length) {
                // currentIndex is set before the progress report, so the dialog shows the new file
                // number while its sizes are still -1.
                this.currentIndex = index + 1;
                this.reportProgress(-1, -1);
                File file = this.files[index];
                // Fresh paths are built for each file, using the storeExternal setting read once
                // before the loop.
                String[] paths = ThumbnailGenerator.buildTimestampPaths(this.owner, storeExternal);
                try {
                    ThumbnailGenerator.processFileThumbnail(file, this.mode, paths, this);
                    ((TimeLockApplication)this.owner.getApplication()).addContent(file.getName(), paths, this.mode, this
                            .owner.getFolderDatabase(), this.owner.getItemDatabase(), file.lastModified(), this
                            .category);
                    if(this.deleteSource) {
                        try {
                            file.delete();
                        }
                        catch(Exception ignored) {
                        }
                    }
                }
                catch(Exception e) {
                    // A failure is counted and the two paths built for this file are removed; the
                    // loop then continues with the next file.
                    Log.w("importwarning", "Create file fail: " + e.getMessage());
                    e.printStackTrace();
                    ++failed;
                    try {
                        new File(paths[0]).delete();
                    }
                    catch(Exception ignored) {
                    }

                    try {
                        new File(paths[1]).delete();
                    }
                    catch(Exception ignored) {
                    }
                }

                ++index;
            }
        }

        return Integer.valueOf(failed);
    }

    protected void onImportFinished(Integer result) {
        this.owner.hideAddProgress();
        // For example, 1 failure shows safe_add_notsupport, while 3 failures format 3 into
        // safe_add_notsupport_count. The list is not reloaded in either case.
        if(result.intValue() > 0) {
            if(result.intValue() == 1) {
                Toast.makeText(this.owner, R.string.safe_add_notsupport, Toast.LENGTH_SHORT).show();
            }
            else {
                String message = String.format(this.owner.getString(R.string.safe_add_notsupport_count), result);
                Toast.makeText(this.owner, message, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            this.owner.reloadItems();
            // The delete prompt appears only when the sources were kept and the device runs below
            // KitKat.
            if(!this.deleteSource) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    DeleteSourceListener listener = new DeleteSourceListener(this, this.files);
                    new AlertDialog.Builder(this.owner).setMessage(R.string.safe_import_delete_source).
                            setPositiveButton(R.string.safe_delete_confirm_yes, listener).setNegativeButton(R.string.safe_delete_confirm_no, null).
                            create().show();
                }
            }
        }
    }

    /**
     * Expects five values: a first value checked against 8888, two counts for the format string,
     * and two sizes.
     */
    protected void onImportProgress(Integer[] params) {
        super.onProgressUpdate(params);
        // A first value above 8888 leaves the dialog unchanged, and so does a hidden dialog.
        if(params[0].intValue() > 8888) {
            return;
        }

        if(!this.owner.getAddProcessingDialog().isShowing()) {
            return;
        }

        String message = String.format(this.owner.getString(R.string.safe_add_percentage_processing), params[1],
                params[2]);
        if(params[3].intValue() >= 0 || params[4].intValue() >= 0) {
            // Sizes are divided by 1048576. For example, 3145728 and 10485760 give "3.00/10.00",
            // and a negative value prints as "?".
            float currentSize = params[3].intValue() / 1048576f;
            float totalSize = params[4].intValue() / 1048576f;
            message = message + "\n" + (params[3].intValue() < 0 ? "?" : String.format("%.2f", currentSize)) + "/" + (params[4]
                    .intValue() < 0 ? "?" : String.format("%.2f", totalSize));
        }

        this.owner.getAddProcessingDialog().setMessage(message);
    }

    /**
     * These casts hold only if the task is run with Void arguments and publishes Integer arrays.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return this.importFiles(((Void[])params));
    }

    @Override
    protected void onPostExecute(Object result) {
        this.onImportFinished(((Integer)result));
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        this.onImportProgress(((Integer[])values));
    }
}
