/*
 * Deletes each import source URI when the dialog button is clicked, choosing the route by scheme.
 * File URIs are removed from disk. Content URIs are deleted through the activity's
 * ContentResolver. Any exception for one URI is swallowed, so the remaining URIs are still
 * processed.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.renneza.timelock.pro.android.FileType;

import java.io.File;

/**
 * Deletes the import sources after the user confirms, by the same rules as the deleteSource path
 * in UriImportTask.
 */
class SourceDeleteListener implements DialogInterface.OnClickListener{
	final UriImportTask task;
	private final Uri[] uris;
	private final int mediaType;

	SourceDeleteListener(UriImportTask task, Uri[] uris, int mediaType) {
		this.task = task;
		this.uris = uris;
		this.mediaType = mediaType;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		for (int i = 0; i < uris.length; i++) {
			try {
				// A null scheme throws here, and the outer catch skips that URI.
				if (uris[i].getScheme().contains("file")) {
					File file = new File(uris[i].getPath());
					if (file.delete()) {}
				} else {
					// The value stays -1 when parseId throws because the last segment is not
					// numeric, so the URI itself is deleted.
					long id = -1;
					try {
						id = ContentUris.parseId(uris[i]);
					} catch (Exception e) { }
					if (id < 0) {
						task.activity.getContentResolver()
								.delete(uris[i], null, null);
					} else {
						Uri convertedUri = null;
						// With a numeric id, the URI is rebuilt against the external MediaStore
						// table for the FileType ordinal. For other types nothing is deleted.
						if (mediaType == FileType.Photo.ordinal()) {
							convertedUri = ContentUris.withAppendedId(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
						} else if (mediaType == FileType.Video.ordinal()) {
							convertedUri = ContentUris.withAppendedId(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
						}
						if (convertedUri != null) {
							task.activity.getContentResolver().delete(
									convertedUri, null, null);
						}
					}
				}
			} catch (Exception e) { }
		}
	}
}
