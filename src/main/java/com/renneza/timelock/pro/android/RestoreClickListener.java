package com.renneza.timelock.pro.android;

import android.view.View;

class RestoreClickListener implements View.OnClickListener{

    final RestoreActivity activity;

    RestoreClickListener(RestoreActivity restoreActivity){
        activity = restoreActivity;
    }

    @Override
    public void onClick(View view) {
        // Every click goes straight to startRestore, whatever view was clicked.
        activity.startRestore();
    }
}
