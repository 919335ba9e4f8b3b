package com.renneza.timelock.pro.android;

import app.files.ListItem;

/**
 * Common interface for group entities
 */
public interface GroupItem extends ListItem {
    /**
     * @return Get group title
     */
    String getTitle();
    /**
     * @return Number of items in this group.
     */
    int getItemCount();
}
