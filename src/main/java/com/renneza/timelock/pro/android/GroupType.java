package com.renneza.timelock.pro.android;

/**
 * Enumeration of the group types shown in the list.
 *
 */
public enum GroupType {
    /** Placeholder group without elements. */
    GroupEmpty,
    /** Header (date) group */
    GroupHeader,
    /** A group that contains items */
    GroupContent,
    /** The folder headers */
    GroupFolderHeader,
    /** The folders group */
    GroupFolders
}
