/*
 * Background task that exports one vault entry from MediaViewActivity to shared storage.
 * doInBackground chooses a Pictures or Movies target by file type, creates the file, decrypts into
 * it with the passcode and reports progress through this task, then requests a media scan.
 * onProgressUpdate updates the save dialog's text, and onPostExecute dismisses that dialog and
 * calls markActive. The result is a constant, so the dialog closes the same way after success or
 * failure.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.R;

import app.files.FileTools;

import common.view.ProgressCallback;

import java.io.File;

/**
 * Decrypts the entry into the public Pictures or Movies folder and asks the media scanner to index
 * it.
 */
class SaveItemToGalleryTask extends ProgressCallback {
    private final FileEntry info;
    final MediaViewActivity activity;

    SaveItemToGalleryTask(MediaViewActivity activity, FileEntry info) {
        this.activity = activity;
        this.info = info;
    }

    protected Integer saveInBackground(Void... arg1) {
        File sdCardFile = null;
        // The name is "timelock" followed by the current milliseconds, for example
        // timelock123456789.png.
        final String mediaFile = "timelock" + System.currentTimeMillis();
        // The type is compared with FileType ordinals because the entry stores it as an int.
        // Photos always get a .png name and videos an .mp4 name, whatever the source format.
        if (info.getFileType() == FileType.Photo.ordinal()) {
            File galleryFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            final String fileName = mediaFile + ".png";
            sdCardFile = new File(galleryFolder, fileName);
        } else if (info.getFileType() == FileType.Video.ordinal()) {
            File moviesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            final String fileName = mediaFile + ".mp4";
            sdCardFile = new File(moviesFolder, fileName);
        }

        try {
            // If the name already exists, the file is deleted and created again, with deleteFile
            // as a last attempt. Errors here are ignored and the copy still runs.
            if (sdCardFile.createNewFile() == false) {
                sdCardFile.delete();
                if (sdCardFile.createNewFile() == false) {
                    activity.deleteFile(sdCardFile.getAbsolutePath());
                    sdCardFile.createNewFile();
                }
            }
        } catch (Exception e) {
            // Create File Error
        }

        try {
            // Decryption errors are ignored, so the task always returns 1 and the dialog simply
            // closes.
            FileTools.copyDecrypt(new File(info.getFilePath()), sdCardFile,
                    activity.getPasscode(), this);
        } catch (Exception e) {
        }

        // Two scan requests are made, the broadcast and then MediaScannerConnection, and each
        // one's failure is ignored on its own.
        try {
            // refresh media provider
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(sdCardFile);
            mediaScanIntent.setData(contentUri);
            activity.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
        }

        try {
            // scan single file to support gallery to show it out
            String path = sdCardFile.getAbsolutePath();
            MediaScannerConnection.scanFile(activity,
                    new String[]{path, "file://" + path}, null, null);
        } catch (Exception e) {
        }


        return 1;
    }

    /**
     * Always called with 1, and the value is not read.
     */
    protected void onSaveComplete(Integer result) {
        Log.d("appdebug", "saveBackGallery finish.");
        // Dismissed only if still shown, since onPause may have closed it first.
        if (activity.getSaveDialog().isShowing()) {
            activity.getSaveDialog().dismiss();
            // markActive runs only when this task was the one that closed the dialog.
            activity.markActive();
        }
    }

    protected void onSaveProgress(Integer... values) {
        super.onProgressUpdate(values);
        // Same progress rule as DecryptTask: a first value over 8888 is skipped, and byte counts
        // show in mebibytes with "?" for negatives.
        if (values[0] > 8888)
            return;
        if (activity.getSaveDialog().isShowing()) {
            String mDialogMessage = activity.getString(R.string.view_save_back_processing);
            // The size line is added when either count is known. For example values[1]=1048576 and
            // values[2]=-1 give "1.00/?".
            if ((values[1] >= 0) || (values[2] >= 0)) {
                // The float divisor makes the division fractional, so 1572864 bytes shows as 1.50.
                String mCurrentMb = String.format("%.2f", values[1] / (1024 * 1024f));
                String mTotalMb = String.format("%.2f", values[2] / (1024 * 1024f));
                mDialogMessage += "\n" + (values[1] < 0 ? "?" : mCurrentMb)
                        + "/" + (values[2] < 0 ? "?" : mTotalMb);
            }
            activity.getSaveDialog().setMessage(mDialogMessage);
        }
    }

    @Override
    protected Object doInBackground(final Object... params) {
        // The incoming params are ignored. saveInBackground works only from the fields.
        return saveInBackground((Void) null);
    }

    @Override
    protected void onPostExecute(final Object result) {
        onSaveComplete((Integer) result);
    }

    @Override
    protected void onProgressUpdate(final Object... values) {
        // The cast requires progress to be published as an Integer array.
        onSaveProgress((Integer[]) values);
    }
}
