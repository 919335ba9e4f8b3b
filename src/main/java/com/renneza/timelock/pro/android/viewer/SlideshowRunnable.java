/*
 * Advances the pager by one page and schedules itself again while the activity's slideshow flag is
 * set. It wraps to the first page after the last, and a cleared flag ends the chain.
 */
package com.renneza.timelock.pro.android.viewer;

class SlideshowRunnable implements Runnable {
    final MediaViewActivity activity;

    SlideshowRunnable(MediaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.slideshowRunning) {
            return;
        } else {
            final int currentItem = activity.pager.getCurrentItem();
            // For example, with 5 pages it moves from 3 to 4, and from 4 it wraps to 0.
            if (currentItem < (activity.pagerAdapter.getCount() - 1)) {
                activity.pager.setCurrentItem(currentItem + 1, true);
            } else {
                activity.pager.setCurrentItem(0, true);
            }
            activity.scheduleNextSlide();
        }
    }
}
