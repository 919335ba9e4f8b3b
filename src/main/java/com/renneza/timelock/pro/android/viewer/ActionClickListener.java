/*
 * Click handler that, for any view it is attached to, opens the activity's add-options choice
 * through showAddOptions.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final SafeFolderActivity activity;

    ActionClickListener(SafeFolderActivity screen) {
        this.activity = screen;
    }

    @Override
    public void onClick(View v) {
        activity.showAddOptions();
    }
}
