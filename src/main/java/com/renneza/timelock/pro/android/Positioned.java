package com.renneza.timelock.pro.android;

/**
 * Positionable item interface.
 */
public interface Positioned {
    /**
     * FoldersGroup accepts any Positioned as a folder.
     */
    int getId();

    int getFolderKind();
}
