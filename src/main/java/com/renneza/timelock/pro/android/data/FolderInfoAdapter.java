/*
 * Presents a FolderRecord as a LabeledPositioned item, taking its id from the folder id and its
 * label from the folder name.
 */
package com.renneza.timelock.pro.android.data;

import com.renneza.timelock.pro.android.LabeledPositioned;

public class FolderInfoAdapter implements LabeledPositioned {

    public FolderRecord folder;

    public FolderInfoAdapter(FolderRecord info) {
        this.folder = info;
    }

    @Override
    public int getId() {
        return folder.getId();
    }

    @Override
    public int getFolderKind() {
        // Ids at the top of the int range map to kinds: MAX_VALUE gives 1, MAX_VALUE-5 gives 2,
        // MAX_VALUE-1 gives 3, MAX_VALUE-2 gives 4 and MAX_VALUE-3 gives 5. MAX_VALUE-4 and every
        // other id give 0.
        return folder.getId() == Integer.MAX_VALUE ? 1 : folder.getId() == Integer.MAX_VALUE - 5 ? 2 : folder.getId() == Integer.MAX_VALUE - 1 ? 3 : folder.getId() == Integer.MAX_VALUE - 2 ? 4 : folder.getId() == Integer.MAX_VALUE - 3 ? 5 : 0;
    }

    @Override
    public String getLabel() {
        return folder.getName();
    }
}
