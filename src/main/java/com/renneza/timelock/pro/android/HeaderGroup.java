package com.renneza.timelock.pro.android;

/**
 * Group type that contains a header label for displaying item label based on timestamp
 *
 */
public class HeaderGroup implements GroupItem {
    /**
     * Cached title string.
     */
    String cachedTitle;
    /** The generating timestamp */
    long timestamp;

    /**
     * Creates a new header group instance.
     *
     * @param timestamp The timestamp to generate the name from.
     */
    public HeaderGroup(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
	public int getItemType() {
        // The view type is the enum ordinal, so reordering GroupType changes it.
        return GroupType.GroupHeader.ordinal();
    }

    @Override
    public String getTitle() {
        // Formatted once and then reused; call clearCachedTitle to make the next call format
        // again.
        if (cachedTitle == null) {
            cachedTitle = TimeLockApplication.formatDate(timestamp);
        }
        return cachedTitle;
    }

    @Override
    public int getItemCount() {
        // A date header holds no items of its own.
        return 0;
    }

    public void clearCachedTitle() {
        cachedTitle = null;
    }
}
