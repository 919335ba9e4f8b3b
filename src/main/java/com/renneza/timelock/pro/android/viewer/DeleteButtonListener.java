/*
 * Whichever view this is attached to, its clicks go to the same deletion confirmation.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

/**
 * Forwards the click to confirmDelete, and the view is unused.
 */
class DeleteButtonListener implements View.OnClickListener {
    final SafeFolderActivity activity;

    DeleteButtonListener(SafeFolderActivity screen) {
        this.activity = screen;
    }

    @Override
    public void onClick(View v) {
        activity.confirmDelete();
    }
}
