/*
 * Click handler that passes every click to GuideActivity.finishGuide, whichever view was clicked.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class GuideCloseListener implements View.OnClickListener {

    final GuideActivity activity;

    GuideCloseListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishGuide();
    }
}
