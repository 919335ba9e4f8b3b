/*
 * Array adapter for a list of labels that restyles each row's text1 view with a fixed dark
 * background, light text and a left icon taken from icons at the same position.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class DrawableArrayAdapter extends ArrayAdapter {
    final SafeFolderActivity shelf;
    /**
     * Indexed by row position, so it needs at least as many entries as the label array.
     */
    private final int[] icons;

    DrawableArrayAdapter(SafeFolderActivity shelf, Context context, int resourceId, int textViewResourceId, String[] objects, int[] icons) {
        super(context, resourceId, textViewResourceId, objects);
        this.shelf = shelf;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);

        // The row layout must contain android.R.id.text1; the super call has already put the label
        // into it.
        TextView text = (TextView) itemView.findViewById(android.R.id.text1);
        text.setBackgroundColor(0xFF545454);
        text.setTextColor(0xFFF7F7F7);
        text.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);

        float d = shelf.getResources().getDisplayMetrics().density;
        // Converts 10 dp to pixels with rounding: at density 2.0, 10 * 2 + 0.5 = 20.5, truncated
        // to 20 px.
        text.setCompoundDrawablePadding((int) (10.0f * d + 0.5f));

        return itemView;
    }
}
