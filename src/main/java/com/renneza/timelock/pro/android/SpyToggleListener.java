/*
 * Flips the camera flag, stores the new value in the application through setSpyCameraActivated,
 * then redraws the icon to match it.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class SpyToggleListener implements View.OnClickListener {
    final SpyActivity activity;

    SpyToggleListener(SpyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The flag flips before both calls below, so both of them receive the new state.
        activity.cameraActivated = !activity.cameraActivated;
        ((TimeLockApplication) activity.getApplication()).setSpyCameraActivated(activity.cameraActivated);
        activity.updateIcon(activity.cameraActivated);
    }
}
