/*
 * Stops the slideshow when the stop button is clicked, which clears the flag that ends the slide
 * chain.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

class StopSlideshowListener implements View.OnClickListener {
    final MediaViewActivity activity;

    StopSlideshowListener(MediaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopSlideshow();
    }
}
