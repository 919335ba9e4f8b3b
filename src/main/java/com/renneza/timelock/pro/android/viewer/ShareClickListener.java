/*
 * Opens the activity's share options dialog when the share button is clicked.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final MediaViewActivity activity;

    ShareClickListener(MediaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showShareOptions();
    }
}
