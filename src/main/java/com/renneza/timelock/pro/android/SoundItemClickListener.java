/*
 * Toggles the sound setting identified by the clicked view's integer tag, through the activity's
 * toggleSetting.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class SoundItemClickListener implements View.OnClickListener {
    final SoundActivity activity;

    SoundItemClickListener(SoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int selected = SoundActivity.getTagInt(view);
        activity.toggleSetting(selected);
    }
}
