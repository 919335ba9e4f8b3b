/*
 * Renders add-menu entries in the add dialog as dark rows with a left icon. inflateView styles
 * each row when it is created, and bindView fills it with the entry's icon and label.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import solutions.meobu.common.list.BaseListAdapter;

class AddOptionAdapter extends BaseListAdapter {
    final AddMediaActivity activity;
    AddOptionAdapter(AddMediaActivity activity, int itemLayout) {
        super(itemLayout);
        this.activity = activity;
    }
    @Override
    protected void bindView(int i, View view, ViewGroup viewGroup) {
        AddOption item = (AddOption) this.getItems().get(i);
        TextView item1View = (TextView) view.findViewById(android.R.id.text1);
        item1View.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        item1View.setText(item.label);
    }
    @Override
    protected View inflateView(int i, View view, ViewGroup viewGroup) {
        View rval = super.inflateView(i, view, viewGroup);
        TextView tv = (TextView) rval.findViewById(android.R.id.text1);
        // Fixed dark grey background and near-white text, the same as FolderAdapter uses for the
        // move dialog.
        final int sysBg = 0xFF545454;
        tv.setBackgroundColor(sysBg);
        tv.setTextColor(0xFFF7F7F7);
        final float density = activity.getResources().getDisplayMetrics().density;
        // Converts a 10dp gap to pixels, rounding to nearest. At density 2.0 this gives 10 × 2 +
        // 0.5 = 20.5, which becomes 20px.
        tv.setCompoundDrawablePadding((int) (10.0f * density + 0.5f));
        return rval;
    }
}
