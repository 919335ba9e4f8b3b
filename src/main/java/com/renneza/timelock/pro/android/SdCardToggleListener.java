package com.renneza.timelock.pro.android;

import android.view.View;
import android.widget.Toast;

class SdCardToggleListener implements View.OnClickListener {
    final SDCardOptionActivity activity;

    SdCardToggleListener(SDCardOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The flag flips before updateSwitch runs, so updateSwitch sees the new state. The toast then
        // reports it.
        activity.externalEnabled = !activity.externalEnabled;
        activity.updateSwitch();
        if (activity.externalEnabled) {
            Toast.makeText(activity, R.string.safe_external_enable, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.safe_external_disable, Toast.LENGTH_SHORT).show();
        }
    }
}
