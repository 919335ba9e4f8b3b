/*
 * Deletes every item of an action request once the user confirms, choosing the method by the
 * request's actionSub. Value 0 treats paths as plain files, and value 1 accepts file URIs or
 * content URIs. Value 2 removes the media store image row by id and then the file, and other
 * values delete nothing. Each item has its own try, so a failure moves on to the next item.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.data.service.ActionItem;
import com.renneza.timelock.pro.android.data.service.ActionProcessor;

import java.io.File;

class FileDeleteListener implements DialogInterface.OnClickListener {
    final MediaListScreen activity;
    private final ActionProcessor request;

    FileDeleteListener(MediaListScreen activity, ActionProcessor request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int i = 0;
        while (i < this.request.items.size()) {
            ActionItem item = (ActionItem) this.request.items.get(i);
            if (this.request.actionSub == 0) {
                try {
                    new File(item.path).delete();
                } catch (Exception e) {
                    // ignore
                }
            } else if (this.request.actionSub == 1) {
                // the path is either a file or a content URI
                try {
                    if (item.path.startsWith("file")) {
                        new File(Uri.parse(item.path).getPath()).delete();
                    } else {
                        long id = -1;
                        Uri itemUri = Uri.parse(item.path);
                        try {
                            // parseId reads the last path segment as a number; a segment that is
                            // not numeric throws, which leaves id at -1.
                            id = ContentUris.parseId(itemUri);
                        } catch (Exception e2) {
                            // ignore
                        }
                        if (id < 0) {
                            // Without an id, the URI is deleted through the resolver exactly as
                            // given.
                            this.activity.getContentResolver().delete(itemUri, null, null);
                        } else {
                            Uri uri = null;
                            if (item.type == FileType.Photo.ordinal()) {
                                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            } else if (item.type == FileType.Video.ordinal()) {
                                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                            }
                            if (uri != null) {
                                this.activity.getContentResolver().delete(uri, null, null);
                            }
                        }
                    }
                } catch (Exception e3) {
                }
            } else if (this.request.actionSub == 2) {
                try {
                    // The media store row and the file are removed in separate tries, so the file
                    // delete still runs if the row delete fails.
                    this.activity.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.id), null, null);
                } catch (Exception e4) {
                    // ignore
                }
                try {
                    new File(item.path).delete();
                } catch (Exception e5) {
                }
            }
            i++;
        }
    }
}
