/*
 * Background pass that reconciles thumbnails of photo and video records with the cache setting,
 * paging through the folder database. Records with an existing encrypted thumbnail have their
 * plain copy decrypted into place or deleted, depending on the setting. Records without one have
 * their plain thumbnail encrypted to a backup path, and the database row is updated. Progress goes
 * to the activity. When the pass is done, onPostExecute hides the progress, clears checkEnabled
 * and reloads the folder.
 */
package com.renneza.timelock.pro.android.viewer;

import android.os.AsyncTask;

import app.files.FileTools;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.ThumbnailGenerator;

import java.io.File;
import java.util.ArrayList;

class MediaProcessTask extends AsyncTask<Void, Integer, Void> {
    final CacheCheckActivity activity;

    MediaProcessTask(CacheCheckActivity activity) {
        this.activity = activity;
    }

    /**
     * Brings the plain cached files of photo records in line with the cache option,
     * re-encrypting them for records that have no valid source path
     *
     * @param args Takes no arguments
     * @return Returns always null
     */
    @Override
    protected Void doInBackground(Void... args) {
        TimeLockApplication app = (TimeLockApplication) activity.getApplication();

        // Records are read 10000 at a time: offsets 0, 10000, 20000 and so on, until a page comes
        // back empty.
        int bSize = 10000;
        int bIdx = 0;
        ArrayList<ContentRecord> fileList;
        do {
            fileList = activity.getFolderDatabase().queryPage(bIdx, bSize);

            for (int i = 0; i < fileList.size(); i++) {
                ContentRecord edf = fileList.get(i);
                if (edf.getTypeCode() == FileType.Photo.ordinal() || edf.getTypeCode() == FileType.Video.ordinal()) {
                    // An encrypted thumbnail counts only if its path is non-empty, is not the text
                    // "null" in any case, and exists on disk.
                    if (edf.getEncThumb() != null && edf.getEncThumb().length() > 0 && !edf.getEncThumb().toLowerCase().equals("null") && (new File(edf.getEncThumb())).exists()) {
                        if (app.isCacheOptionEnabled()) {
                            File file = new File(edf.getThumbnail());
                            // An existing plain copy is kept. Decryption errors are ignored, so
                            // the record stays without a cached copy.
                            if (!file.exists()) {
                                try {
                                    FileTools.copyDecryptWithProgress(new File(edf.getEncThumbPath()), file, activity.getPasscode(), null, null);
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            File file = new File(edf.getThumbnail());
                            if (file.exists()) {
                                // Deletion is tried up to five times before giving up silently.
                                boolean del = file.delete();
                                if (!del) del = file.delete();
                                if (!del) del = file.delete();
                                if (!del) del = file.delete();
                                if (!del) file.delete();
                            }
                        }
                    } else {
                        // Reports the position within the current page, not the overall total, so
                        // the progress restarts with each page.
                        publishProgress(i, fileList.size());
                        try {
                            // A 30ms pause per record paces the work and the progress updates.
                            Thread.sleep(30);
                        } catch (Exception e) {
                        }
                        File file = new File(edf.getThumbnail());
                        if (file.exists()) {
                            String path = ThumbnailGenerator.toBackupName(edf.getThumbnail());
                            // Set before updatePathsById, which reads the new path back through
                            // getEncThumbPath.
                            edf.setEncThumb(path);

                            try {
                                File file1 = new File(path);
                                if (file1.exists()) {
                                    // Any stale file at the backup path is removed, with up to six
                                    // attempts, before encrypting to it.
                                    boolean del = file1.delete();
                                    if (!del) del = file1.delete();
                                    if (!del) del = file1.delete();
                                    if (!del) del = file1.delete();
                                    if (!del) del = file1.delete();
                                    if (!del) file1.delete();
                                }
                            } catch (Exception e) {
                            }

                            try {
                                FileTools.copyEncryptWithProgress(file, new File(path), activity.getPasscode(), null, null);
                            } catch (Exception e) {

                            }

                            try {
                                // Runs even if encryption failed, so the row still records the new
                                // encrypted path.
                                activity.getFolderDatabase().updatePathsById(edf.getPathValue(), edf.getThumbnail(), edf.getEncThumbPath(), edf.getRowId());
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            // Advancing the offset by the page size assumes the query pages by offset.
            bIdx = bIdx + bSize;
        } while (!(fileList == null || fileList.isEmpty()));
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        activity.hideCheckProgress();
        activity.checkEnabled = false;
        activity.loadFolder();
    }

    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        activity.updateCheckProgress(values[0], values[1]);
    }
}
