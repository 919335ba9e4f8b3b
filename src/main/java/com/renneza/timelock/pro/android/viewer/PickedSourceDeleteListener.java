/*
 * Runs as the button handler of a confirmation dialog. For each picked item it removes the
 * MediaStore image row built from the item's id, then the file at the item's path. The importing
 * task supplies the item array and, through its activity field, the content resolver.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;

import app.files.PickedItem;

import java.io.File;

/**
 * Deletes the source of every imported item when the user confirms. The parent serves only to
 * reach the activity's content resolver.
 */
@SuppressWarnings({"rawtypes"})
class PickedSourceDeleteListener implements DialogInterface.OnClickListener {
    private final PickedItem[] items;
    final PickedItemImportTask parent;

    PickedSourceDeleteListener(PickedItemImportTask parentTask, PickedItem[] itemArr) {
        this.parent = parentTask;
        this.items = itemArr;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface,
                        int paramInt) {
        // Items are handled in array order. An empty array deletes nothing, and the dialog
        // arguments are never read.
        for (int i = 0; i < this.items.length; i++) {
            // The media entry and the file are guarded separately, so one failure skips neither
            // the other step nor later items.
            try {
                // The row is always looked up in the external images table, whatever kind of media
                // the item holds.
                Uri uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        this.items[i].itemId);
                parent.activity.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
            }
            try {
                new File(this.items[i].path).delete();
            } catch (Exception e) {
            }
        }
    }
}
