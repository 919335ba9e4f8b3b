/*
 * Fills each voice memo row with its name and date. Both methods read the activity's current memo
 * list instead of keeping their own copy, so the rows follow whatever list VoiceNotesActivity
 * holds.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;
import android.widget.TextView;

import app.files.ListBinder;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.data.VoiceMemo;

import java.util.ArrayList;

/**
 * One row per memo: its name and its date.
 */
class VoiceListAdapter extends ListBinder {
    final VoiceNotesActivity activity;

    VoiceListAdapter(VoiceNotesActivity activity, int[] params) {
        super(params);
        this.activity = activity;
    }

    @Override
    public ArrayList getItems() {
        return activity.getVoices();
    }

    @Override
    public void bindView(int position, int convertView, View view) {
        // position indexes the same list that getItems returned, because both read it from the
        // activity through getVoices.
        VoiceMemo memo = (VoiceMemo) activity.getVoices().get(position);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(memo.getName());
        TextView dateView = (TextView) view.findViewById(R.id.date);
        dateView.setText(memo.getDateString());
    }
}
