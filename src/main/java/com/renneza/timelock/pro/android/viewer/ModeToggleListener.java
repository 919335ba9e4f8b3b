package com.renneza.timelock.pro.android.viewer;

import android.view.View;

/**
 * Forwards the click to SafeFolderActivity.access$500, and the view is unused.
 */
class ModeToggleListener implements View.OnClickListener {
    final SafeFolderActivity activity;

    ModeToggleListener(SafeFolderActivity screen) {
        this.activity = screen;
    }

    @Override
    public void onClick(View v) {
        SafeFolderActivity.access$500(activity);
    }
}
