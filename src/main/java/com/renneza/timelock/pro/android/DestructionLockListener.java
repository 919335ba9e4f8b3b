package com.renneza.timelock.pro.android;

import android.view.View;

/**
 * Flips self-destruction, saves it immediately, then refreshes the screen with the new value.
 */
class DestructionLockListener implements View.OnClickListener {

    final DestructionActivity activity;

    DestructionLockListener(DestructionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selfDestructionActive = !activity.selfDestructionActive;
        ((TimeLockApplication) activity.getApplication())
                .setSelfDestructionActive(activity.selfDestructionActive);
        DestructionActivity.access$200(activity, activity.selfDestructionActive);
    }
}
