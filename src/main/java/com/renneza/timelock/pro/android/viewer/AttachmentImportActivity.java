/*
 * Adds queued attachment paths to the import lists that ImportActivity fills when a folder loads.
 * loadIntruders first lets the parent add its own entries. It then reads a JSON array of paths
 * from the attachment preferences and classifies each path with resolveMediaType. For each
 * supported path it appends the file, its type and the attachments folder id to the three lists in
 * step, and the stored array is reset to empty after a non-empty read.
 */
package com.renneza.timelock.pro.android.viewer;

import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class AttachmentImportActivity extends FolderManageActivity {
    private int resolveMediaType(String path) {
        // A path with no dot is looked up whole; it has no extension, so it gives -1.
        String filenameExtension = path.substring(Math.max(path.lastIndexOf("."), 0));
        // The text after the last dot is mapped to a MIME type through the platform table; an
        // unknown extension gives null and so -1.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filenameExtension));
        if (mimeType == null) {
            return -1;
        }
        // The substring tests run in order, image first: application/pdf gives Pdf,
        // application/vnd.ms-excel gives Excel, and a type that matches none of them gives -1.
        return mimeType.contains("image") ? FileType.Photo.ordinal() : mimeType.contains("video") ? FileType.Video.ordinal() : mimeType.contains("pdf") ? FileType.Pdf.ordinal() : (mimeType.contains("msword") || mimeType.contains("ms-word") || mimeType.contains("wordprocessingml")) ? FileType.Word.ordinal() : (mimeType.contains("ms-excel") || mimeType.contains("spreadsheetml")) ? FileType.Excel.ordinal() : -1;
    }

    @Override
    protected void loadIntruders(ArrayList fileList, ArrayList typeList, ArrayList folderList) {
        super.loadIntruders(fileList, typeList, folderList);
        try {
            JSONArray array = new JSONArray(getApplication().getSharedPreferences("attachment", MODE_PRIVATE).getString("attachments", "[]"));
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String path = array.getString(i);
                    // Only the five known types are added, and the three lists must grow together
                    // because ImportActivity reads them by the same index.
                    if (resolveMediaType(path) == FileType.Photo.ordinal()) {
                        typeList.add(Integer.valueOf(FileType.Photo.ordinal()));
                    } else if (resolveMediaType(path) == FileType.Video.ordinal()) {
                        typeList.add(Integer.valueOf(FileType.Video.ordinal()));
                    } else if (resolveMediaType(path) == FileType.Pdf.ordinal()) {
                        typeList.add(Integer.valueOf(FileType.Pdf.ordinal()));
                    } else if (resolveMediaType(path) == FileType.Word.ordinal()) {
                        typeList.add(Integer.valueOf(FileType.Word.ordinal()));
                    } else if (resolveMediaType(path) == FileType.Excel.ordinal()) {
                        typeList.add(Integer.valueOf(FileType.Excel.ordinal()));
                    } else {
                        // unsupported attachment type
                        continue;
                    }
                    fileList.add(new File(path));
                    // attachments folder
                    folderList.add(Integer.valueOf(2147483644));
                }
                Toast.makeText(this, R.string.attachment_importing, Toast.LENGTH_SHORT).show();
                // The stored array is cleared even when every path was skipped as unsupported; if
                // parsing throws before this point, the array is left as it was.
                getApplication().getSharedPreferences("attachment", MODE_PRIVATE).edit().putString("attachments", "[]").commit();
            }
        } catch (Exception e) {
        }
    }
}
