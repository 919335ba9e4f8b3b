/*
 * Runs a file-lock request one item at a time, choosing among three routines by actionSub: a plain
 * path, a URI opened through the ContentResolver, or a picked media entry. Each routine encrypts
 * the source into a fresh pair of paths from ThumbnailGenerator, may also build and encrypt a
 * thumbnail, registers the stored copy through the application object, and deletes the original
 * when deleteOriginal is set. Failures increment the inherited errorCount and, where possible,
 * write detail to a log stream opened on first use. The DAOs are created lazily and shared by all
 * items, and progress reported by ThumbnailGenerator flows back through updateItemProgress into
 * the shared progress object.
 */
package com.renneza.timelock.pro.android.data.service;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.FolderDao;
import com.renneza.timelock.pro.android.data.ThumbnailGenerator;

import app.files.FileTools;
import app.files.PickerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;

public class ActionProcessor extends ActionRequest implements ProgressListener {
    /**
     * Created on the first getDatabase call and reused for every item this instance processes.
     */
    ContentDao database;
    FolderDao repository;
    final Context context;
    /**
     * Stays null until getLogStream opens it; a failed open leaves it null, so the next call tries
     * again.
     */
    PrintStream logStream = null;

    public ActionProcessor(Context context) {
        this.context = context;
    }

    private ContentDao getDatabase() {
        if (database == null) {
            database = new ContentDao(context);
        }
        return database;
    }

    private FolderDao getRepository() {
        if (repository == null) {
            repository = new FolderDao(context);
        }
        return repository;
    }

    /**
     * Uses logPath when set, otherwise creates a temp file and records its path in logPath, so a
     * request written out afterwards points at the same log. Opening through PrintStream truncates
     * any existing file at that path. Returns null when no file can be opened, so callers test the
     * result before printing and may pass null on to ThumbnailGenerator.
     */
    protected PrintStream getLogStream() {
        if (logStream == null) {
            File logFile = null;
            try {
                if (logPath != null && logPath.length() > 0) {
                    logFile = new File(logPath);
                } else {
                    logFile = FileTools.createTempFile(context);
                    logPath = logFile.getAbsolutePath();
                }
            } catch (Exception e) {
                logFile = null;
            }

            try {
                logStream = new PrintStream(logFile);
            } catch (Exception e) {
                logStream = null;
            }
        }
        return logStream;
    }

    /**
     * Dispatches on the request-wide actionSub, not on anything stored in the item, so all items
     * go through one routine: 0 (File sources) to lockMediaFile, 1 (Uri) to lockUriItem, 2
     * (PickedItem) to lockFileItem. Any other value, such as -1 from a String source, processes
     * nothing and counts no error.
     */
    @Override
    protected void processItem(int position) {
        ActionItem item = (ActionItem) getItems().get(position);
        if (getLogStream() != null) {
            getLogStream().println("##########Item." + position + "##########" + item.path);
        }
        switch (actionSub) {
            case 0:
                lockMediaFile(item, context, external, item.folder, getDatabase(), getRepository(), passcode);
                break;
            case 1:
                lockUriItem(item, context, external, item.folder, getDatabase(), getRepository(), passcode);
                break;
            case 2:
                lockFileItem(item, context, external, item.folder, getDatabase(), getRepository(), passcode);
                break;
        }
    }

    /**
     * Receives counts from the ThumbnailGenerator calls that get this instance as listener and
     * stores them in the progress object, so a reader of getProgress sees how far the current item
     * has advanced.
     */
    @Override
    public void updateItemProgress(int total, int current) {
        getProgress().itemTotal = total;
        getProgress().itemCurrent = current;
    }

    /**
     * Handles PickedItem sources in the order encrypt, thumbnail, register, delete. Only an
     * encryption or registration failure counts as an error, and the original is touched only
     * after registration has succeeded.
     */
    protected void lockFileItem(ActionItem item, Context context, boolean eStorage, int folder, ContentDao database, FolderDao repository, String passcode) {
        File file = null;
        String[] paths = null;

        // new File throws on a null path, which ends up here as a null file and a counted error.
        try {
            file = new File(item.path);
        } catch (Exception e) {
            file = null;
        }
        if (file != null) {
            paths = ThumbnailGenerator.buildTimestampPaths(context, eStorage);
        } else {
            errorCount++;
            if (getLogStream() != null) {
                try {
                    getLogStream().println("#PATH == null# " + item.toJsonString());
                } catch (Exception e) {
                }
            }
            return;
        }

        // On encryption failure both output paths are deleted, so no partial content or thumbnail
        // remains under the new names.
        try {
            ThumbnailGenerator.encryptFileLogged(file, item.type, paths, passcode, this, getLogStream());
        } catch (Exception e) {
            errorCount++;
            if (getLogStream() != null) {
                e.printStackTrace(getLogStream());
            }
            try {
                new File(paths[0]).delete();
            } catch (Exception e2) {
            }
            try {
                new File(paths[1]).delete();
            } catch (Exception e3) {
            }
            return;
        }

        // Thumbnail problems are swallowed and the item is still registered. The file at paths[1]
        // after thumbnail generation is encrypted again with paths[0] swapped to the backup name
        // of paths[1], so that call writes to the backup name; paths[0] is put back afterwards.
        try {
            ThumbnailGenerator.generateThumbnailLogged(file, item.type, paths, this, getLogStream());
            File file2 = new File(paths[1]);
            String backupPath = ThumbnailGenerator.toBackupName(paths[1]);
            String originalPath = paths[0];
            paths[0] = backupPath;
            ThumbnailGenerator.encryptFileLogged(file2, item.type, paths, passcode, null, null);
            paths[0] = originalPath;
        } catch (Exception e) {
        }

        // Registered as [0] content, [1] thumbnail, [2] the backup name derived from [1]. A
        // failure here is counted and keeps the original.
        try {
            String paths2[] = new String[3];
            paths2[0] = paths[0];
            paths2[1] = paths[1];
            paths2[2] = ThumbnailGenerator.toBackupName(paths[1]);

            ((TimeLockApplication) context.getApplicationContext()).addContent(file.getName(), paths2, item.type, database, repository, item.date, folder);
        } catch (Exception e) {
            errorCount++;
            return;
        }

        // Runs only after registration succeeded. Removes the MediaStore Images row for item.id,
        // then the file; a failure in either step is ignored and not counted.
        if (deleteOriginal) {
            try {
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.id);
                context.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
            }
            try {
                file.delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles File sources. Same order as lockFileItem, but the thumbnail step runs only for Photo
     * and Video types, the stored date is the file's lastModified (0 if the file no longer
     * exists), and deletion touches only the file, not MediaStore.
     */
    protected void lockMediaFile(ActionItem item, Context context, boolean eStorage, int folder, ContentDao database, FolderDao repository, String passcode) {
        File file = null;
        String[] paths = null;

        try {
            file = new File(item.path);
        } catch (Exception e) {
            file = null;
        }
        if (file != null) {
            paths = ThumbnailGenerator.buildTimestampPaths(context, eStorage);
        } else {
            errorCount++;
            if (getLogStream() != null) {
                try {
                    getLogStream().println("#PATH == null# " + item.toJsonString());
                } catch (Exception e) {
                }
            }
            return;
        }

        // Same cleanup as in lockFileItem: partial outputs are removed and the item is abandoned.
        try {
            ThumbnailGenerator.encryptFileLogged(file, item.type, paths, passcode, this, getLogStream());
        } catch (Exception e) {
            errorCount++;
            if (getLogStream() != null) {
                e.printStackTrace(getLogStream());
            }
            try {
                new File(paths[0]).delete();
            } catch (Exception e2) {
            }
            try {
                new File(paths[1]).delete();
            } catch (Exception e3) {
            }
            return;
        }

        // Other types are registered with no thumbnail step; a thumbnail failure for photos or
        // videos is ignored.
        if (item.type == FileType.Photo.ordinal() || item.type == FileType.Video.ordinal()) {
            try {
                ThumbnailGenerator.generateThumbnailLogged(file, item.type, paths, this, getLogStream());
                File file2 = new File(paths[1]);
                String backupPath = ThumbnailGenerator.toBackupName(paths[1]);
                String originalPath = paths[0];
                paths[0] = backupPath;
                ThumbnailGenerator.encryptFileLogged(file2, item.type, paths, passcode, null, null);
                paths[0] = originalPath;
            } catch (Exception e) {
            }
        }

        // A failed registration counts as an error and returns before the deletion, so the
        // original survives.
        try {
            String paths2[] = new String[3];
            paths2[0] = paths[0];
            paths2[1] = paths[1];
            paths2[2] = ThumbnailGenerator.toBackupName(paths[1]);

            ((TimeLockApplication) context.getApplicationContext()).addContent(file.getName(), paths2, item.type, database, repository, file.lastModified(), folder);
        } catch (Exception e) {
            errorCount++;
            return;
        }

        if (deleteOriginal) {
            try {
                file.delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles Uri sources, whose path holds the URI string. The content is copied to a temp file
     * first, since the encryption and thumbnail calls take a File, then stored and registered like
     * the other routines. Date and display name come from PickerUtils lookups on the URI, and
     * deletion picks its target by scheme and id.
     */
    protected void lockUriItem(ActionItem item, Context context, boolean eStorage, int folder, ContentDao database, FolderDao repository, String passcode) {
        Uri uri = null;
        String[] paths = null;

        // Uri.parse throws on a null string, which leaves uri null and counts an error.
        try {
            uri = Uri.parse(item.path);
        } catch (Exception e) {
            uri = null;
        }
        if (uri != null) {
            paths = ThumbnailGenerator.buildTimestampPaths(context, eStorage);
        } else {
            errorCount++;
            if (getLogStream() != null) {
                try {
                    getLogStream().println("#PATH == null# " + item.toJsonString());
                } catch (Exception e) {
                }
            }
            return;
        }

        boolean success = false;

        ParcelFileDescriptor pfd = null;
        AssetFileDescriptor afd = null;
        InputStream istream = null;
        // First of three ways to open the content; each later way runs only if no stream exists
        // yet. pfd must stay open while istream is read, since the stream uses its descriptor, so
        // on success it is closed only near the end.
        try {
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            istream = new FileInputStream(pfd.getFileDescriptor());
        } catch (Exception e) {
            istream = null;
            if (getLogStream() != null) {
                getLogStream().println("###5th.1 try###");
                e.printStackTrace(getLogStream());
            }
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e4) {
                }
            }
            if (istream != null) {
                try {
                    istream.close();
                } catch (Exception e2) {
                }
            }
            istream = null;
        }

        // Second attempt, through an asset descriptor; afd likewise stays open until the end.
        if (istream == null) {
            try {
                afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                istream = afd.createInputStream();
            } catch (Exception e) {
                istream = null;
                if (getLogStream() != null) {
                    getLogStream().println("###5th.2 try###");
                    e.printStackTrace(getLogStream());
                }
                if (afd != null) {
                    try {
                        afd.close();
                    } catch (Exception e4) {
                    }
                }
                if (istream != null) {
                    try {
                        istream.close();
                    } catch (Exception e2) {
                    }
                }
                istream = null;
            }
        }

        // Last attempt, a plain input stream from the resolver.
        if (istream == null) {
            try {
                istream = context.getContentResolver().openInputStream(uri);
            } catch (Exception e) {
                istream = null;
                if (getLogStream() != null) {
                    getLogStream().println("###5th.3 try###");
                    e.printStackTrace(getLogStream());
                }
                if (afd != null) {
                    try {
                        afd.close();
                    } catch (Exception e4) {
                    }
                }
                if (istream != null) {
                    try {
                        istream.close();
                    } catch (Exception e2) {
                    }
                }
                istream = null;
            }
        }

        // The temp copy goes to the default temp directory under an "mbu" prefix and is deleted
        // once encryption and the thumbnail step are done. success is set only when copy and
        // encryption both complete; a thumbnail failure does not clear it.
        if (istream != null) {
            try {
                File file = File.createTempFile("mbu", null);
                FileTools.copyStream(istream, file);
                ThumbnailGenerator.encryptFileLogged(file, item.type, paths, passcode, this, getLogStream());

                if (item.type == FileType.Photo.ordinal() || item.type == FileType.Video.ordinal()) {
                    try {
                        ThumbnailGenerator.generateThumbnailLogged(file, item.type, paths, this, getLogStream());
                        File file2 = new File(paths[1]);
                        String backupPath = ThumbnailGenerator.toBackupName(paths[1]);
                        String originalPath = paths[0];
                        paths[0] = backupPath;
                        ThumbnailGenerator.encryptFileLogged(file2, item.type, paths, passcode, null, null);
                        paths[0] = originalPath;
                    } catch (Exception e) {
                    }
                }

                try {
                    file.delete();
                } catch (Exception e) {
                }
                success = true;
            } catch (Exception e) {
                success = false;
                if (getLogStream() != null) {
                    getLogStream().println("###5th.3 try###");
                    e.printStackTrace(getLogStream());
                }
            }
            // Removes partial outputs so nothing is left under the new paths for an item that was
            // not stored.
            if (!success) {
                try {
                    new File(paths[0]).delete();
                } catch (Exception e) {
                }
                try {
                    new File(paths[1]).delete();
                } catch (Exception e) {
                }
            }
        } else {
            success = false;
        }

        // Stream and descriptors are closed here whether or not the copy succeeded.
        if (istream != null) {
            try {
                istream.close();
            } catch (Exception e) {
            }
        }

        if (pfd != null) {
            try {
                pfd.close();
            } catch (Exception e) {
            }
        }
        if (afd != null) {
            try {
                afd.close();
            } catch (Exception e) {
            }
        }

        if (success) {
            // media_date starts at 0, so the lookup always runs; an exception or a 0 result both
            // fall back to the current time. For example, a provider with no timestamp yields 0,
            // and the item is stored with the time of locking.
            long media_date = 0;
            if (media_date == 0) {
                try {
                    media_date = PickerUtils.getMediaTimestamp(context, uri);
                } catch (Exception e) {
                    media_date = System.currentTimeMillis();
                }
            }
            if (media_date == 0) {
                media_date = System.currentTimeMillis();
            }

            // A failed lookup leaves entry_names null, and addContent then receives null as the
            // name.
            String entry_names = null;
            try {
                if (entry_names == null) {
                    entry_names = PickerUtils.getDisplayName(context, uri);
                }
            } catch (Exception e) {
            }

            try {
                String paths2[] = new String[3];
                paths2[0] = paths[0];
                paths2[1] = paths[1];
                paths2[2] = ThumbnailGenerator.toBackupName(paths[1]);

                ((TimeLockApplication) context.getApplicationContext()).addContent(entry_names, paths2, item.type, database, repository, media_date, folder);
            } catch (Exception e) {
                // the original is kept when it could not be added, and the item counts as failed
                errorCount++;
                return;
            }

            if (deleteOriginal && uri != null) {
                try {
                    if (uri.getScheme().contains("file")) {
                        File f = new File(uri.getPath());
                        f.delete();
                    } else {
                        long entry_id = -1;
                        try {
                            entry_id = ContentUris.parseId(uri);
                        } catch (Exception e) {
                        }
                        if (entry_id < 0) {
                            context.getContentResolver().delete(uri, null, null);
                        } else {
                            Uri deleteUri = null;
                            if (item.type == FileType.Photo.ordinal()) {
                                deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry_id);
                            } else if (item.type == FileType.Video.ordinal()) {
                                deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, entry_id);
                            }
                            if (deleteUri != null) {
                                context.getContentResolver().delete(deleteUri, null, null);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // Nothing was stored, so the item counts as a failure. The Google offset is added
            // once, as MediaListScreen reads it.
            errorCount++;
            // The offset is added only while the count is below 2508: with two earlier failures
            // this failure makes 3, then 2511, and a later matching failure sees 2511 and only
            // adds one, giving 2512.
            if (uri != null && uri.toString().contains("com.google.android.apps") && errorCount < 2508) {
                errorCount += 2508;
            }
        }
    }
}
