/*
 * Styles each add menu row with a fixed grey background and near white text, and puts a left icon
 * taken from the parallel icons array at the same position.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class AddOptionsAdapter extends ArrayAdapter {
    final AddItemActivity activity;
    private final int[] icons;

    AddOptionsAdapter(AddItemActivity activity, Context context, int layout, int resourceIndex, String[] data, int[] icons) {
        super(context, layout, resourceIndex, data);
        this.activity = activity;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setBackgroundColor(0xFF545454);
        textView.setTextColor(0xFFF7F7F7);
        textView.setCompoundDrawablesWithIntrinsicBounds(this.icons[position], 0, 0, 0);
        // Ten density independent pixels, rounded to pixels: density 2.0 gives 20.5, which the
        // cast turns into 20, and density 1.5 gives 15.5, cast to 15.
        textView.setCompoundDrawablePadding((int) ((this.activity.getResources().getDisplayMetrics().density * 10.0f) + 0.5f));
        return view;
    }
}
