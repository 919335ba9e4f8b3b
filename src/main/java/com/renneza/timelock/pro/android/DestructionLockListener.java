/*
 * Click handler that flips the activity's selfDestructActive flag, saves the new value through the
 * application object and redraws the activity with it.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class DestructionLockListener implements View.OnClickListener {

    final DestructionActivity activity;

    DestructionLockListener(DestructionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each click inverts the current value, so two clicks restore the original setting.
        activity.selfDestructActive = !activity.selfDestructActive;
        ((TimeLockApplication) activity.getApplication())
                .setSelfDestructionActive(activity.selfDestructActive);
        activity.updateView(activity.selfDestructActive);
    }
}
