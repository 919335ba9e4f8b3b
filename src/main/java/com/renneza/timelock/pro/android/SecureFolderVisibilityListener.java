/*
 * Toggles the activity's folderVisible flag and shows the new state as the switch drawable on the
 * right of the securedFolderVisible text view.
 */
package com.renneza.timelock.pro.android;

import android.view.View;
import android.widget.TextView;

class SecureFolderVisibilityListener implements View.OnClickListener {
    final SecureActivity activity;

    SecureFolderVisibilityListener(SecureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The flag flips first, so the drawable chosen below matches the new value.
        activity.folderVisible = !activity.folderVisible;
        ((TextView) (activity.findViewById(R.id.securedFolderVisible))).setCompoundDrawablesWithIntrinsicBounds(null, null, activity.folderVisible ?
                activity.getSwitchOnDrawable() : activity.getSwitchOffDrawable(), null);
    }
}
