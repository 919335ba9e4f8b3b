package com.renneza.timelock.pro.android.viewer;

import android.view.View;

/**
 * Forwards the click to confirmDelete, and the view is unused.
 */
class SortClickListener implements View.OnClickListener {
    final SafeFolderActivity activity;

    SortClickListener(SafeFolderActivity screen) {
        this.activity = screen;
    }

    @Override
    public void onClick(View v) {
        activity.confirmDelete();
    }
}
