/*
 * Keeps the SafeFolderActivity from its constructor and routes every click on its view to that
 * activity's settings handler.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

/**
 * Calls onSettingClicked on the activity, and the clicked view is unused.
 */
class SettingButtonListener implements View.OnClickListener {
    final SafeFolderActivity activity;

    SettingButtonListener(SafeFolderActivity screen) {
        this.activity = screen;
    }

    @Override
    public void onClick(View v) {
        activity.onSettingClicked();
    }
}
