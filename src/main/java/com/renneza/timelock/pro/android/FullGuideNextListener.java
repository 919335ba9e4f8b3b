/*
 * Click handler that passes every click to FullGuideActivity.goNext, whichever view was clicked.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class FullGuideNextListener implements View.OnClickListener {

    final FullGuideActivity activity;

    FullGuideNextListener(FullGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goNext();
    }
}
