/*
 * Imports picked files through the CopyCallback task steps: doInBackground, onProgressUpdate and
 * onPostExecute forward to processFiles, updateImportProgress and finishProcessing. For each item
 * it builds target paths, has ThumbnailGenerator process the source into them with this task
 * passed along, and records the content in the current folder. When asked to, it then removes the
 * source from the media store and from disk. At the end the progress dialog is hidden, and the
 * screen reloads, may offer to delete the sources, or both.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ThumbnailGenerator;

import app.files.PickedItem;
import common.view.CopyCallback;

import java.io.File;

/**
 * Imports picked files on a background thread and counts the failures. That count decides between
 * the failure toast and the delete-source prompt.
 */
@SuppressWarnings({"rawtypes"})
class PickedItemImportTask extends CopyCallback {
    // May be null, which imports nothing and reports zero failures.
    private final PickedItem[] items;
    // Passed unchanged to the thumbnail generator and to addContent.
    private final int mode;
    // True removes each source after a successful import; false may lead to the prompt offering to
    // remove them.
    private final boolean deleteSource;
    final SafeFolderActivity activity;

    PickedItemImportTask(SafeFolderActivity screen, PickedItem[] items, int mode, boolean deleteSource) {
        this.activity = screen;
        this.items = items;
        this.mode = mode;
        this.deleteSource = deleteSource;
    }

    @Override
    protected Object doInBackground(Object[] paramArrayOfObjects) {
        return processFiles((Void[]) paramArrayOfObjects);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishProcessing((Integer) result);
    }

    @Override
    protected void onProgressUpdate(Object[] progress) {
        updateImportProgress((Integer[]) progress);
    }

    // Returns the number of failed items. Null entries are skipped and not counted, but totalCount
    // still includes them.
    protected Integer processFiles(Void[] vArr) {
        int errorCount = 0;
        if (items != null) {
            this.totalCount = items.length;
            // Read once per run, so every item of the batch goes to the same storage.
            boolean storeExternal = ((TimeLockApplication) activity
                    .getApplication()).isStoreExternalEnabled();
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    // 1-based, so the third item shows as 3.
                    currentIndex = i + 1;
                    reportProgress(-1, -1);
                    // Builds a fresh pair of target paths for each item, and the cleanup below
                    // reads indexes 0 and 1. A throw here is outside the per-item handler.
                    String[] targetPaths = ThumbnailGenerator.buildTimestampPaths(
                            activity, storeExternal);
                    File sourceFile = null;
                    try {
                        // A null path makes the File constructor throw inside the try, so the item
                        // counts as failed.
                        sourceFile = new File(items[i].path);
                        // A throw from processing or from addContent counts the item as failed and
                        // goes to the cleanup below.
                        ThumbnailGenerator.processFileThumbnail(sourceFile,
                                this.mode, targetPaths, this);
                        ((TimeLockApplication) activity.getApplication())
                                .addContent(sourceFile.getName(), targetPaths,
                                        this.mode, activity.getFolderDatabase(),
                                        activity.getItemDatabase(),
                                        items[i].dateModified,
                                        activity.getCurrentFolderId());
                        // Failures while removing the source are swallowed, so they never count as
                        // import errors.
                        if (deleteSource) {
                            // Remove the media store entry first
                            try {
                                // The item is addressed by its itemId under the external images
                                // collection.
                                Uri uri = ContentUris.withAppendedId(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        items[i].itemId);
                                // Null selection arguments delete just the row the uri names.
                                activity.getContentResolver().delete(uri, null,
                                        null);
                            } catch (Exception e) {
                            }
                            // Then delete the source file itself
                            try {
                                sourceFile.delete();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        // The message is logged with the stack trace, and the loop goes on to the
                        // next item.
                        Log.w("meobuwarning",
                                "Create file fail: " + e.getMessage());
                        e.printStackTrace();
                        errorCount++;
                        // Removes both targets so a failed item leaves no partial output. Each
                        // delete is guarded on its own.
                        try {
                            new File(targetPaths[0]).delete();
                        } catch (Exception inner) {
                        }
                        try {
                            new File(targetPaths[1]).delete();
                        } catch (Exception inner) {
                        }
                    }
                }
            }
        }
        // Null entries and source-removal failures never add to this count.
        return errorCount;
    }

    // Slot 0 gates the update, and only values up to 8888 change the text. Slots 1 and 2 are the
    // counters. Slots 3 and 4 are byte counts, where a negative value means unknown. 3145728 bytes
    // shows as 3.00.
    protected void updateImportProgress(Integer[] vArr) {
        // The base class sees every update, including those the gate below skips.
        super.onProgressUpdate(vArr);
        if (vArr[0] <= 8888
                && activity.getAddProcessingDialog().isShowing()) {
            String msg = String.format(
                    activity.getString(R.string.safe_add_percentage_processing),
                    vArr[1], vArr[2]);
            // The size line is added when either size is known, and the unknown side prints "?".
            if (vArr[3] >= 0 || vArr[4] >= 0) {
                // Both sizes are formatted even when negative, and "?" is used in place of a
                // negative one.
                String size = String.format("%.2f",
                        vArr[3] / 1048576.0f);
                String total = String.format("%.2f",
                        vArr[4] / 1048576.0f);
                msg = msg
                        + "\n"
                        + (vArr[3] < 0 ? "?" : size)
                        + "/"
                        + (vArr[4] < 0 ? "?" : total);
            }
            // Only reached while the add dialog is showing, so a dismissed dialog is not updated.
            activity.getAddProcessingDialog().setMessage(msg);
        }
    }

    // One failure gets the singular message and more failures get the count. The list reloads unless
    // every item failed.
    protected void finishProcessing(Integer result) {
        // The dialog is hidden first, whatever the outcome.
        activity.hideAddProgress();
        if (result > 0) {
            if (result == 1) {
                Toast.makeText(activity, R.string.safe_add_notsupport,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        activity,
                        String.format(
                                activity.getString(
                                        R.string.safe_add_notsupport_count),
                                result), Toast.LENGTH_SHORT).show();
            }
            // With 3 items and 2 failures the list reloads to show the one import, and with 2
            // failures out of 2 it does not.
            if (result < items.length) {
                activity.reloadItems();
            }
        } else {
            // The prompt appears only when the source was kept and the API level is below 19.
            if (!deleteSource && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Yes passes the same item array to PickedSourceDeleteListener, and No only
                // dismisses the dialog.
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.safe_import_delete_source)
                        .setPositiveButton(R.string.safe_delete_confirm_yes,
                                new PickedSourceDeleteListener(this, items))
                        .setNegativeButton(R.string.safe_delete_confirm_no, null)
                        .create().show();
            }
            // The list reloads whether or not the prompt is shown, and the prompt stays on top of
            // it.
            activity.reloadItems();
        }
    }
}
