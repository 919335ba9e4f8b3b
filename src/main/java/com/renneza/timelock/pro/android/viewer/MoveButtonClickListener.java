/*
 * Opens the move dialog when the move button is pressed.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

class MoveButtonClickListener implements View.OnClickListener {
    final MoveMediaActivity activity;

    MoveButtonClickListener(MoveMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showMoveTargets();
    }
}
