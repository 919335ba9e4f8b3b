/*
 * Starts playback of the pager's current item on click, decrypting it first behind the progress
 * dialog when needed.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final MediaViewActivity activity;

    PlayClickListener(MediaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playCurrentItem();
    }
}
