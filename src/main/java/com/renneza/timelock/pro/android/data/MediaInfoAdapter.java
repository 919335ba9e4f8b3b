/*
 * Wraps a FileEntry as a ListFileItem, forwarding each getter to the wrapped entry. getName
 * returns the entry's description, not a separate name field.
 */
package com.renneza.timelock.pro.android.data;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.ListFileItem;

public class MediaInfoAdapter implements ListFileItem {

    public FileEntry entry;

    public MediaInfoAdapter(FileEntry info) {
        this.entry = info;
    }

    @Override
    public int getId() {
        return entry.getId();
    }

    @Override
    public int getFileType() {
        return entry.getFileType();
    }

    @Override
    public String getThumbnail() {
        return entry.getThumbnail();
    }

    @Override
    public String getEncThumb() {
        return entry.getEncThumb();
    }

    @Override
    public long getTimestamp() {
        return entry.getTimestamp();
    }

    /**
     * For a ContentRecord entry, the description is its name.
     */
    @Override
    public String getName() {
        return entry.getDescription();
    }
}
