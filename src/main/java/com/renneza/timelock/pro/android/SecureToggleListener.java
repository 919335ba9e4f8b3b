package com.renneza.timelock.pro.android;

import android.view.View;

class SecureToggleListener implements View.OnClickListener {
    final SecureActivity activity;

    SecureToggleListener(SecureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // With a password set, the click asks for the current password; otherwise protection
        // toggles.
        if (activity.passwordProtected) {
            activity.showPasswordDialog();
        } else {
            activity.togglePasswordProtection();
        }
    }
}
