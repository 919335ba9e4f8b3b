package com.renneza.timelock.pro.android.viewer;

import android.view.View;

/**
 * Opens the move target dialog when the move button is tapped.
 */
class MoveButtonClickListener implements View.OnClickListener {
    final MoveMediaActivity adapter;

    MoveButtonClickListener(MoveMediaActivity activity) {
        adapter = activity;
    }

    @Override
    public void onClick(View view) {
        adapter.showMoveTargets();
    }
}
