/*
 * Reacts to the pager's scroll state. 0 is idle and 1 is dragging in ViewPager's state constants.
 * When scrolling settles, the title is refreshed and the activity's onItemChanged hook runs, and
 * when a drag starts, any playing video is stopped and its page's controls are restored. Page
 * selection and offset callbacks are ignored.
 */
package com.renneza.timelock.pro.android.viewer;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final MediaViewActivity activity;

    PageChangeListener(MediaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int event) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
                  final int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(final int event) {
        if (event == 0) {
            activity.updateTitle();
            activity.onItemChanged();
        } else if (event == 1) {
            // currentPage is the page playVideoAt found, so its controls are restored even if the
            // drag started on another page.
            if (activity.videoView != null) {
                activity.getVideoController().hide();
                activity.videoView.stopPlayback();
                activity.setControlsVisible(false, activity.currentPage);
            }
        }
    }
}
