/*
 * Each click goes straight to the activity's confirmMoveExternal; the clicked view is not
 * consulted.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class SdCardCheckListener implements View.OnClickListener {
    final SDCardOptionActivity activity;

    SdCardCheckListener(SDCardOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmMoveExternal();
    }
}
