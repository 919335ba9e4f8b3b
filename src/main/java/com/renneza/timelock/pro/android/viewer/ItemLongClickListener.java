/*
 * Passes the pressed row's position to confirmDelete on the voice-delete screen.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a memo asks whether to delete it.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final VoiceDeleteActivity activity;

    ItemLongClickListener(VoiceDeleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        activity.confirmDelete(position);
        // Returning true consumes the long press, so no regular item click follows it.
        return true;
    }
}
