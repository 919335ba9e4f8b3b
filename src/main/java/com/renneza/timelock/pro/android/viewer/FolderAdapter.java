/*
 * Array adapter for the move dialog's folder names that restyles each row with a dark background
 * and light text.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class FolderAdapter extends ArrayAdapter<String> {
    final MoveMediaActivity activity;

    FolderAdapter(MoveMediaActivity mediaActivity, Context context, int resource, int textViewResourceId, String[] folders) {
        super(context, resource, textViewResourceId, folders);
        activity = mediaActivity;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rval = super.getView(i, view, viewGroup);
        TextView tv = (TextView) rval.findViewById(android.R.id.text1);
        final int sysBg = 0xFF545454;
        tv.setBackgroundColor(sysBg);
        tv.setTextColor(0xFFF7F7F7);
        return rval;
    }
}
