/*
 * Whichever view this is attached to, its clicks go to the same folder-button handler.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

/**
 * Forwards the click to onFolderButtonClicked, and the view is unused.
 */
class FolderButtonListener implements View.OnClickListener {
    final SafeFolderActivity activity;

    FolderButtonListener(SafeFolderActivity screen) {
        this.activity = screen;
    }

    @Override
    public void onClick(View v) {
        activity.onFolderButtonClicked();
    }
}
