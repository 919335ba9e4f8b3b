/*
 * Opens the change-password dialog only while the activity is password protected; otherwise clicks
 * do nothing.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class SecureLockedClickListener implements View.OnClickListener {
    final SecureActivity activity;

    SecureLockedClickListener(SecureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.passwordProtected) {
            activity.showChangeDialog();
        }
    }
}
