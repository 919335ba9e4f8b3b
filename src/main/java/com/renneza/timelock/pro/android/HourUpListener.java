/*
 * Steps the owner's hour forward by one on each click, wrapping 11 to 0 so it stays in 0–11, then
 * calls setHourIndex.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class HourUpListener implements View.OnClickListener {
    final ChangePasscodeActivity owner;

    HourUpListener(ChangePasscodeActivity activity) {
        super();
        this.owner = activity;
    }

    @Override
    public void onClick(View view) {
        owner.hour++;
        if (owner.hour >= 12) {
            owner.hour = 0;
        }

        owner.setHourIndex(owner.hour);
    }
}
