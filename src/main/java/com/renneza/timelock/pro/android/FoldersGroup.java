package com.renneza.timelock.pro.android;

import java.util.ArrayList;

/**
 * The directories group type.
 * 
 */
public class FoldersGroup implements GroupItem {
    /** The list of folders */
    ArrayList folders = new ArrayList();

    @Override
	public int getItemType() {
        // The view type is the enum ordinal, so reordering GroupType changes it.
        return GroupType.GroupFolders.ordinal();
    }

    /**
     * Adds a folder to the group.
     *
     * @param folder A folder object
     */
    public void addFolder(Positioned folder) {
        // Any Positioned is accepted; no duplicate check.
        folders.add(folder);
    }

    @Override
	@Deprecated
    public String getTitle() {
        return null;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public ArrayList getFolders() {
        // The live list is returned; changes made through it alter the count.
        return folders;
    }
}
