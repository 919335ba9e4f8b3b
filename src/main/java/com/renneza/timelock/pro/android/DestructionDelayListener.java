/*
 * Click handler that reads an integer from the clicked view's tag through
 * DestructionActivity.getTagInt, stores it in the activity, saves it through the application
 * object and highlights it.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class DestructionDelayListener implements View.OnClickListener {

    final DestructionActivity activity;

    DestructionDelayListener(DestructionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int methodId = DestructionActivity.getTagInt(v);
        // The activity field is set first, so the saved value and the highlighted one both come
        // from it.
        activity.destructMethod = methodId;
        ((TimeLockApplication) activity.getApplication())
                .setSelfDestructionMethod(activity.destructMethod);
        activity.highlightMethod(activity.destructMethod);
    }
}
