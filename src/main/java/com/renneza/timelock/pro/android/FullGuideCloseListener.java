/*
 * Click handler that passes every click to FullGuideActivity.finishGuide, whichever view was
 * clicked.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class FullGuideCloseListener implements View.OnClickListener {

    final FullGuideActivity activity;

    FullGuideCloseListener(FullGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishGuide();
    }
}
