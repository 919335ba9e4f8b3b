package com.renneza.timelock.pro.android;

import android.view.View;

class SecureToggleListener implements View.OnClickListener {
    final SecureActivity activity;

    SecureToggleListener(SecureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // With a password set, the click goes to resumeHelper; otherwise password visibility
        // toggles.
        if (activity.passwordProtected) {
            activity.resumeHelper();
        } else {
            activity.togglePasswordVisibility();
        }
    }
}
