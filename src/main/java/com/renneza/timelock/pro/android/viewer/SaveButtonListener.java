/*
 * Holds the SafeFolderActivity given to its constructor, so that a save-button click can reach the
 * activity's selection-saving method.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

/**
 * Forwards the click to saveSelectedItems, and the view is unused.
 */
class SaveButtonListener implements View.OnClickListener {
    final SafeFolderActivity activity;

    SaveButtonListener(SafeFolderActivity screen) {
        this.activity = screen;
    }

    @Override
    public void onClick(View v) {
        activity.saveSelectedItems();
    }
}
