/*
 * Decrypts vault entries into the public Pictures or Movies directory on a background thread and
 * asks the media scanner to index each copy. Copy progress reaches the save dialog through
 * CopyCallback, onProgressUpdate and updateSaveProgress, and finishSave shows the failure count
 * returned by the background loop in an alert. Each per-file step catches its own exceptions, so
 * one bad entry does not stop the rest.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.R;

import app.files.FileTools;
import common.view.CopyCallback;

import java.io.File;

class SaveToGalleryTask extends CopyCallback {
    /**
     * May contain null slots, which are skipped but still counted in totalCount.
     */
    private final FileEntry[] items;
    final SafeFolderActivity activity;

    SaveToGalleryTask(SafeFolderActivity screen, FileEntry[] list) {
        this.activity = screen;
        this.items = list;
    }

    protected Integer saveInBackground(Void[] vArr) {
        int failCount = 0;
        this.totalCount = items.length;
        for (int i = 0; i < items.length; i++) {
            // One-based, so the first entry reports 1 of totalCount.
            currentIndex = i + 1;
            if (items[i] != null) {
                // Reported with -1 for both byte values before each copy begins.
                reportProgress(-1, -1);
                // Names come from the current time in milliseconds; photos get .png under Pictures
                // and videos get .mp4 under Movies.
                String fileName = "timelock" + System.currentTimeMillis();
                File outputFile = null;
                if (items[i].getFileType() == FileType.Photo.ordinal()) {
                    fileName = fileName + ".png";
                    outputFile = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            fileName);
                } else if (items[i].getFileType() == FileType.Video.ordinal()) {
                    fileName = fileName + ".mp4";
                    outputFile = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                            fileName);
                }
                try {
                    // createNewFile returns false when the file exists, so the old file is removed
                    // and creation retried; any exception is ignored and the copy runs regardless.
                    if (!outputFile.createNewFile()) {
                        outputFile.delete();
                        if (!outputFile.createNewFile()) {
                            activity.deleteFile(outputFile.getAbsolutePath());
                            outputFile.createNewFile();
                        }
                    }
                } catch (Exception ex1) {
                }
                try {
                    // Only a failed decrypt-copy raises the failure count; this task is passed in
                    // as the progress callback.
                    FileTools.copyDecrypt(new File(items[i].getFilePath()),
                            outputFile, activity.getPasscode(), this);
                } catch (Exception ex2) {
                    failCount++;
                }
                try {
                    // The scan is requested twice, once by the legacy broadcast and once through
                    // MediaScannerConnection, and errors in either are ignored.
                    Intent broadcastIntent = new Intent(
                            "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    broadcastIntent.setData(Uri.fromFile(outputFile));
                    activity.sendBroadcast(broadcastIntent);
                } catch (Exception ex3) {
                }
                try {
                    String filePath = outputFile.getAbsolutePath();
                    MediaScannerConnection.scanFile(activity,
                            new String[]{filePath, "file://" + filePath}, null,
                            null);
                } catch (Exception ex4) {
                }
            }
        }
        // Zero means no copy threw.
        return Integer.valueOf(failCount);
    }

    protected void finishSave(Integer result) {
        Log.d("meobudebug", "saveBackGallery finish.");
        // If the dialog was already dismissed, no alert is shown.
        if (activity.getSaveProcessingDialog().isShowing()) {
            activity.getSaveProcessingDialog().dismiss();
            try {
                activity.markActive();
                if (result.intValue() > 0) {
                    // E.g. 2 failures give "2 " followed by the error text.
                    String message = result + " "
                            + activity.getString(R.string.view_saveback_error);
                    new AlertDialog.Builder(activity).setMessage(message)
                            .setNeutralButton(R.string.btn_ok1, null).show();
                }
            } catch (Exception ex) {
            }
        }
    }

    protected void updateSaveProgress(Integer[] vArr) {
        super.onProgressUpdate(vArr);
        // Updates apply only while the first value is at most 8888 and the dialog is showing.
        if (vArr[0] <= 8888
                && activity.getSaveProcessingDialog().isShowing()) {
            String msg = String.format(
                    activity.getString(R.string.safe_add_percentage_processing),
                    vArr[1], vArr[2]);
            // Values 1 and 2 fill the message; values 3 and 4 are byte counts.
            msg = String.format(
                    activity.getString(R.string.view_save_back_processing_many),
                    vArr[1], vArr[2]);
            if (vArr[3] >= 0 || vArr[4] >= 0) {
                // Bytes are shown in units of 1048576 with two decimals, so 5242880 shows as 5.00;
                // a negative value shows "?".
                String size = String.format("%.2f", Float.valueOf(
                        vArr[3] / 1048576.0f));
                String total = String.format("%.2f", Float.valueOf(
                        vArr[4] / 1048576.0f));
                msg = msg
                        + "\n"
                        + (vArr[3] < 0 ? "?" : size)
                        + "/"
                        + (vArr[4] < 0 ? "?" : total);
            }
            activity.getSaveProcessingDialog().setMessage(msg);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishSave((Integer) result);
    }

    @Override
    protected void onProgressUpdate(Object[] progress) {
        updateSaveProgress((Integer[]) progress);
    }
}
