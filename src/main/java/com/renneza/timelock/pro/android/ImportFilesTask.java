/*
 * Imports files found in the thumbnail directory that the file store does not yet know. Each file
 * is decrypted with the activity's passcode into a temp file and sniffed as a photo, video or PDF.
 * Photos and videos also get an encrypted thumbnail. Every recognised file is then registered
 * through the application's addContent. Progress goes back to the activity as Integer arrays,
 * whose length and third value select the screen update, and the paths that failed are handed to
 * onFilesCollected.
 */
package com.renneza.timelock.pro.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import app.files.FileTools;

import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.ThumbnailGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

class ImportFilesTask extends AsyncTask {
    final RestoreActivity activity;

    ImportFilesTask(RestoreActivity activity) {
        super();
        this.activity = activity;
    }

    protected ArrayList importFiles(Void[] params) {
        // All existing records are indexed by path so that collectFiles can skip files already in
        // the store.
        ArrayList existingRecords = this.activity.getFileStore().queryPage(0, Integer.MAX_VALUE);
        Hashtable existingByPath = new Hashtable();
        Iterator iterator = existingRecords.iterator();
        while (iterator.hasNext()) {
            ContentRecord record = (ContentRecord) iterator.next();
            existingByPath.put(record.getPathValue(), record);
        }
        File thumbSdcardDir = ThumbnailGenerator.getThumbnailDirectory(this.activity, true);
        ArrayList unnamedFiles = new ArrayList();
        collectFiles(thumbSdcardDir, existingByPath, unnamedFiles);
        // This two-value report has a second value of -1 and only announces the total.
        // reportProgress ignores it, because it shows a result only when the second value is zero
        // or more.
        publishProgress(new Integer[]{Integer.valueOf(unnamedFiles.size()), Integer.valueOf(-1)});
        ArrayList unsuccessful = new ArrayList();
        int imported = 0;
        for (int i = 0; i < unnamedFiles.size(); i++) {
            boolean success = true;
            String filePath = (String) unnamedFiles.get(i);
            // A third value of 0 marks the decrypt phase for file i of the total.
            publishProgress(new Integer[]{Integer.valueOf(i), Integer.valueOf(unnamedFiles.size()), Integer.valueOf(0)});
            File tempFile = null;
            try {
                tempFile = File.createTempFile("timelock", "temp");
                FileTools.copyDecryptWithProgress(filePath, tempFile, this.activity.getPasscode(), null, null);
                // Types are tried in order: image first, then video, then PDF. A value of -1 means
                // the file was not recognised, and it counts as failed.
                int originalFileType = -1;
                if (isImage(tempFile.getAbsolutePath())) {
                    originalFileType = FileType.Photo.ordinal();
                } else if (isVideo(tempFile.getAbsolutePath())) {
                    originalFileType = FileType.Video.ordinal();
                } else if (isPdf(tempFile)) {
                    originalFileType = FileType.Pdf.ordinal();
                }
                if (originalFileType >= 0) {
                    // A third value of 1 switches the display to the import phase.
                    publishProgress(new Integer[]{Integer.valueOf(i), Integer.valueOf(unnamedFiles.size()), Integer.valueOf(1)});
                    try {
                        String[] pathsPointer = ThumbnailGenerator.buildThumbnailPaths(this.activity, filePath);
                        // True only for photos and videos. PDFs skip the thumbnail work and keep
                        // the paths as built.
                        if (!(originalFileType != FileType.Photo.ordinal() && originalFileType != FileType.Video.ordinal())) {
                            // a failed thumbnail does not stop the import
                            try {
                                ThumbnailGenerator.generateThumbnailLogged(tempFile, originalFileType, pathsPointer, null, null);
                                File origThumbnailFile = new File(pathsPointer[1]);
                                String thumbOriginalPath = pathsPointer[0];
                                // pathsPointer[0] is swapped for pathsPointer[2] only during
                                // encryptFileLogged and restored afterwards, so addContent
                                // receives the original first entry.
                                pathsPointer[0] = pathsPointer[2];
                                ThumbnailGenerator.encryptFileLogged(origThumbnailFile, originalFileType, pathsPointer, this.activity.getPasscode(), null, null);
                                pathsPointer[0] = thumbOriginalPath;
                            } catch (Exception e) {
                                // If the thumbnail work throws, the first entry is pointed at the
                                // imported file itself and the import still goes on.
                                pathsPointer[0] = filePath;
                            }
                        }
                        File importedFile = new File(filePath);
                        String displayName = importedFile.getName();
                        // The file's modification time becomes the import date passed to
                        // addContent.
                        long originalImportDate = importedFile.lastModified();
                        TimeLockApplication application = (TimeLockApplication) this.activity.getApplicationContext();
                        application.addContent(displayName, pathsPointer, originalFileType, this.activity.getFileStore(), this.activity.getBackupStore(), originalImportDate, 0);
                    } catch (Exception e1) {
                        Log.d("vaultlog", "Importing.. " + e1.getMessage());
                        e1.printStackTrace();
                        success = false;
                    }
                } else {
                    success = false;
                }
            } catch (Exception e3) {
                Log.d("vaultlog", "Decrypting.. " + e3.getMessage());
                e3.printStackTrace();
                success = false;
            }
            // The temp file is removed whether the import succeeded or failed. A failed delete is
            // ignored.
            if (tempFile != null) {
                try {
                    tempFile.delete();
                } catch (Exception e) {
                }
            }
            if (success) {
                imported++;
            } else {
                unsuccessful.add(filePath);
            }
        }
        // The final report holds the total and the imported count. For example, 5 found and 3
        // imported gives {5, 3}, which reportProgress shows as showResult(3, 5).
        publishProgress(new Integer[]{Integer.valueOf(unnamedFiles.size()), Integer.valueOf(imported)});
        return unsuccessful;
    }

    /**
     * Adds each direct child of root whose name does not start with a dot and whose absolute path
     * is not a key of knownPaths. Subdirectories are not entered, and a root that is not a
     * directory adds nothing.
     */
    protected void collectFiles(File root, Hashtable knownPaths, ArrayList collector) {
        if (root.isDirectory()) {
            File[] children = root.listFiles();
            for (File child : children) {
                String childPath = child.getAbsolutePath();
                if (!(childPath == null || child.getName().startsWith(".") || knownPaths.containsKey(childPath))) {
                    collector.add(childPath);
                }
            }
        }
    }

    /**
     * Runs on the UI thread with the list of paths that failed to import.
     */
    protected void finishImport(ArrayList unsuccessfulFiles) {
        super.onPostExecute(unsuccessfulFiles);
        this.activity.onFilesCollected(unsuccessfulFiles);
    }

    /**
     * Three values show decrypt progress when the third is 0 and import progress otherwise, using
     * the first two as current and total. Two values with a non-negative second show the final
     * result, with the imported count passed first.
     */
    protected void reportProgress(Integer[] values) {
        super.onProgressUpdate(values);
        if (values.length > 2) {
            if (values[2].intValue() == 0) {
                this.activity.showDecryptProgress(values[0].intValue(), values[1].intValue());
            } else {
                this.activity.showImportProgress(values[0].intValue(), values[1].intValue());
            }
        } else if (values.length > 1 && values[1].intValue() >= 0) {
            this.activity.showResult(values[1].intValue(), values[0].intValue());
        }
    }

    protected boolean isPdf(File file) {
        boolean isPdf;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // A PDF is recognised by its first four bytes being the ASCII text %PDF. A shorter or
            // unreadable file counts as not a PDF.
            isPdf = (fis.read() == '%' && fis.read() == 'P' && fis.read() == 'D' && fis.read() == 'F') ? true : false;
        } catch (Exception e) {
            isPdf = false;
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return isPdf;
    }

    protected boolean isImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated. A positive width and
        // height mean the decoder recognised an image.
        options.inJustDecodeBounds = true;
        options.outHeight = 0;
        options.outWidth = 0;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    protected boolean isVideo(String path) {
        // The file counts as a video when a frame can be extracted. MICRO_KIND asks for
        // the smallest thumbnail.
        Bitmap b = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        if (b != null) {
            return true;
        }
        return false;
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return importFiles((Void[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        finishImport((ArrayList) obj);
    }

    @Override
    protected void onProgressUpdate(Object[] objArr) {
        reportProgress((Integer[]) objArr);
    }
}
