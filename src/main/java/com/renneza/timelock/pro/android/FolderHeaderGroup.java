/*
 * Marks the folder header row in a grouped list; only its type matters, since the title is null
 * and the count is zero.
 */
package com.renneza.timelock.pro.android;

/**
 * Group type for the directories header.
 */
public class FolderHeaderGroup implements GroupItem {
    @Override
	public int getItemType() {
        return GroupType.GroupFolderHeader.ordinal();
    }

    @Override
	@Deprecated
    public String getTitle() {
        return null;
    }

    @Override
	@Deprecated
    public int getItemCount() {
        return 0;
    }
}
