/*
 * Each click asks the activity to confirm a move to internal storage through confirmMoveInternal.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class SdCardScanListener implements View.OnClickListener {
    final SDCardOptionActivity activity;

    SdCardScanListener(SDCardOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmMoveInternal();
    }
}
