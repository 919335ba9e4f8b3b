/*
 * Gives the wheel its item count and a two-image view for each index: the tens digit first, then
 * the units digit, both drawn by the activity's setDigitImage. Recycled views are reused as they
 * are, so they must have come from this adapter.
 */
package com.renneza.timelock.pro.android;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Wheel items of the passcode change screen, drawn as two digit images like the clock read-out.
 * Mode 0 gives the hours 0..11, any other mode the minutes or seconds 0..59.
 */
class DigitWheelAdapter implements WheelViewAdapter {
    final ChangePasscodeActivity activity;
    private final int mode;

    DigitWheelAdapter(ChangePasscodeActivity activity_, int mode_) {
        activity = activity_;
        mode = mode_;
    }

    @Override
    public int getItemsCount() {
        return mode == 0 ? 12 : 60;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        LinearLayout item = (LinearLayout) convertView;
        if (item == null) {
            item = new LinearLayout(activity);
            item.setGravity(Gravity.CENTER);
            item.addView(new ImageView(activity));
            item.addView(new ImageView(activity));
        }
        // Index 7 shows 0 and 7, and index 42 shows 4 and 2.
        activity.setDigitImage((ImageView) item.getChildAt(0), index / 10);
        activity.setDigitImage((ImageView) item.getChildAt(1), index % 10);
        return item;
    }
}
