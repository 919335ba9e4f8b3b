/*
 * Handles taps on grid cells whose tag holds an item id or a negated folder id, either toggling
 * selection in multi-select mode or opening the item.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

import com.renneza.timelock.pro.android.R;

class SelectionClickListener implements View.OnClickListener {
    final SafeFolderActivity activity;

    SelectionClickListener(SafeFolderActivity screen) {
        this.activity = screen;
    }

    @Override
    public void onClick(View v) {
        // Null or non-visible views are ignored.
        if (v != null && v.getVisibility() == View.VISIBLE) {
            int tagValue = SafeFolderActivity.getTagInt(v);
            if (activity.multiSelect) {
                // In multi-select a folder tap still opens it, e.g. tag -4 opens folder 4; item
                // taps toggle the highlight and the selection entry.
                if (tagValue < 0) {
                    activity.onFolderChanged(-tagValue);
                } else if (!activity.getSelectedItems().containsKey(
                        tagValue)) {
                    activity.getSelectedItems().put(tagValue, v);
                    v.setBackgroundResource(R.drawable.shape_selection_white);
                } else {
                    activity.getSelectedItems().remove(Integer.valueOf(tagValue));
                    v.setBackgroundResource(0);
                    // Deselecting the last item ends multi-select mode.
                    if (activity.getSelectedItems().isEmpty()) {
                        activity.setMultiSelectMode(false);
                    }
                }
            } else {
                activity.onItemClicked(tagValue);
            }
        }
    }
}
