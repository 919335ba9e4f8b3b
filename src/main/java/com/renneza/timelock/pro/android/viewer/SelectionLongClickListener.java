/*
 * Starts multi-select on a long press of an item and highlights it; during multi-select the press
 * is not consumed.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

import com.renneza.timelock.pro.android.R;

class SelectionLongClickListener implements View.OnLongClickListener {
    final SafeFolderActivity activity;

    SelectionLongClickListener(SafeFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean consumed = true;
        if (activity.multiSelect) {
            consumed = false;
        } else {
            int tagValue = SafeFolderActivity.getTagInt(v);
            if (tagValue < 0) {
                // For a folder tag, consumption is decided by canSelect with the positive folder
                // id, and no selection starts.
                consumed = activity.canSelect(-tagValue);
            } else {
                activity.getSelectedItems().put(tagValue, v);
                activity.setMultiSelectMode(true);
                v.setBackgroundResource(R.drawable.shape_selection_white);
            }
        }
        return consumed;
    }
}
