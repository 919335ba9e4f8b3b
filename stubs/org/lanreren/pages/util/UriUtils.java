// Stand-in for org.lanreren.pages.util.UriUtils (vudroid's PathFromUri as bundled, renamed, in android-pdfview,
// not served): turns a file or media content URI into a file path.
package org.lanreren.pages.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class UriUtils {

    /** file:// URIs give their path; content:// URIs the "_data" column their provider reports. */
    public static String resolveUri(ContentResolver contentResolver, Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = contentResolver.query(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
