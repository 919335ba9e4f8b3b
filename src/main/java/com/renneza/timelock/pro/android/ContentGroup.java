package com.renneza.timelock.pro.android;

import java.util.ArrayList;

/**
 * Groups up to four items in a grid row.
 */
public class ContentGroup implements GroupItem {
    /**
     * The items of this group.
     */
    ArrayList items = new ArrayList();

    @Override
	public int getItemType() {
        return GroupType.GroupContent.ordinal();
    }

    /**
     * Inserts an item at the given position and removes the last one
     * if the maximum items per row was exceeded.
     * 
     * @param position The index where the new item is added
     * @param item A file list entry to add as a grid item
     * @return The last item of the group which was removed due to
     *         size limits or null if there are no more than 4 items.
     */
    public ListFileItem insertAndTrim(
            int position,
            ListFileItem item){
        items.add(position,item);
        // A row holds at most four items. Inserting at 0 into a full row returns the former fourth
        // item for the caller to place.
        return items.size() > 4 ? (ListFileItem)items.remove(items.size()-1) : null;
    }

    /**
     * Adds the specified item at the end of the group item list.
     * @param item A grid item.
     */
    public void addItem(ListFileItem item) {
        // No size cap here, unlike insertAndTrim.
        items.add(item);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * @return The list of all items
     */
    public ArrayList getItems() {
        // The live list is returned, so changes made through it alter this group.
        return items;
    }
}
