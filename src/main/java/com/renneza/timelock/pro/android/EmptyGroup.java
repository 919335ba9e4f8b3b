package com.renneza.timelock.pro.android;

/**
 * Placeholder to indicate that there are no or not enough elements.
 */
public class EmptyGroup implements GroupItem {
    @Override
	public int getItemType() {
        // The view type is the enum ordinal, so reordering GroupType changes it.
        return GroupType.GroupEmpty.ordinal();
    }

    @Override
	@Deprecated
    public String getTitle() {
        return null;
    }

    @Override
	@Deprecated
    public int getItemCount() {
        // Always zero items.
        return 0;
    }
}
