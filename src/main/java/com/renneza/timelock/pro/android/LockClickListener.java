/*
 * Applies the lock option stored as the clicked view's integer tag, then refreshes the selection
 * so the screen shows the new choice.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class LockClickListener implements View.OnClickListener {
    final LockActivity activity;

    LockClickListener(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int option = LockActivity.getTagInt(view);
        activity.applyLockOption(option);
        activity.refreshSelection();
    }
}
