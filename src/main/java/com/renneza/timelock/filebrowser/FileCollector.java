/*
 * Walks a directory and sends each entry to one per-kind hook, with the kind taken from the file's
 * extension through Android's MimeTypeMap. walk lists a directory, passes each entry to collect
 * and can recurse into subdirectories; collect picks the hook. The hooks here are empty, so a
 * subclass overrides only the kinds it wants, and the results list passed down unchanged is the
 * only state they share.
 */
package com.renneza.timelock.filebrowser;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;

public class FileCollector {

    /**
     * Empty default: any kind a subclass does not override is dropped.
     */
    protected void onImage(File file, ArrayList results) {
    }

    protected void onVideo(File file, ArrayList results) {
    }

    protected void onPdf(File file, ArrayList results) {
    }

    protected void onWord(File file, ArrayList results) {
    }

    protected void onSpreadsheet(File file, ArrayList results) {
    }

    protected void onOther(File file, ArrayList results) {
    }

    protected void onDirectory(File file, ArrayList results) {
    }

    protected void onUnknown(File file, ArrayList results) {
    }

    /**
     * A null path lists the filesystem roots. A non-directory or unlistable path yields nothing.
     * Recursion into subdirectories happens only when singleLevel is false.
     */
    public void walk(String path, boolean singleLevel, ArrayList results) {
        File[] files = null;
        if (path == null) {
            files = File.listRoots();
        } else {
            try {
                File dir = new File(path);
                if (dir.isDirectory()) {
                    files = dir.listFiles();
                }
            } catch (Exception e) {
            }
        }

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // A failure inside a hook is swallowed, so the rest of the listing still runs.
                try {
                    collect(files[i], results);
                } catch (Exception e) {
                }

                // Recursion always passes false, so a deep walk stays deep; a failed collect does
                // not stop descent into that directory.
                if (files[i].isDirectory() && !singleLevel) {
                    walk(files[i].getAbsolutePath(), false, results);
                }
            }
        }
    }

    protected void collect(File file, ArrayList results) {
        if (file.isDirectory()) {
            onDirectory(file, results);
        } else {
            String fileType = getMimeType(file);
            if (fileType != null) {
                // Substring tests run in this order and the first match wins: "image/png" goes to
                // onImage, "application/pdf" to onPdf, and a type containing "wordprocessingml" to
                // onWord.
                if (fileType.contains("image")) {
                    onImage(file, results);
                } else if (fileType.contains("video")) {
                    onVideo(file, results);
                } else if (fileType.contains("pdf")) {
                    onPdf(file, results);
                } else if (fileType.contains("msword") || fileType.contains("ms-word") || fileType.contains("wordprocessingml")) {
                    onWord(file, results);
                } else if (fileType.contains("ms-excel") || fileType.contains("spreadsheetml")) {
                    onSpreadsheet(file, results);
                } else {
                    onOther(file, results);
                }
            } else {
                // Reached when there is no usable extension or MimeTypeMap does not know it.
                onUnknown(file, results);
            }
        }
    }

    public static final String getMimeType(File file) {
        Log.d("meobu", "filename: " + file.getName());
        String ext = null;
        String mType = null;

        ext = getExtension(file);
        if (ext != null) {
            Log.d("meobu", "ext: " + ext);
            mType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }

        return mType;
    }

    private static final String getExtension(File file) {
        String filename = file.getAbsolutePath();
        int ix = filename.lastIndexOf(".");
        int lastDelim = filename.lastIndexOf("/");
        String extensionPart = null;

        // Example: "/sdcard/a/photo.JPG" has its last dot after its last slash and not at the end,
        // giving "jpg"; "/sdcard/a.b/readme" has its dot before the slash and "/sdcard/file." ends
        // in the dot, so both give null.
        if (ix > 0 && lastDelim > 0 && ix > lastDelim && ix < filename.length() - 1) {
            extensionPart = filename.substring(ix + 1).toLowerCase();
        }
        return extensionPart;
    }
}
