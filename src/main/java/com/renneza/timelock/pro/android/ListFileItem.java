package com.renneza.timelock.pro.android;

/**
 * Interface for file view entries.
 *
 */
public interface ListFileItem {
    /**
     * Items of this type fill ContentGroup rows, at most four per row.
     */
    int getId();
    int getFileType();
    String getThumbnail();
    String getEncThumb();
    long getTimestamp();
    String getName();
}
