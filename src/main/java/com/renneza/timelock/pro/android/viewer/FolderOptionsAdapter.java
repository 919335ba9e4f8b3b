/*
 * Styles folder option rows with the same grey background, near white text and ten density
 * independent pixel drawable padding as the add menu. It sets no icon of its own.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class FolderOptionsAdapter extends ArrayAdapter {
    final FolderManageActivity activity;

    FolderOptionsAdapter(FolderManageActivity activity, Context context, int layout, int resourceIndex, String[] data) {
        super(context, layout, resourceIndex, data);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setBackgroundColor(0xFF545454);
        textView.setTextColor(0xFFF7F7F7);
        // Density 3.0 gives 30.5, which the cast truncates to 30 pixels.
        textView.setCompoundDrawablePadding((int) ((this.activity.getResources().getDisplayMetrics().density * 10.0f) + 0.5f));
        return view;
    }
}
