/*
 * Steps the owner's hour back by one on each click, wrapping 0 to 11 so it stays in 0–11, then
 * calls setHourIndex.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class HourDownListener implements View.OnClickListener {
    final ChangePasscodeActivity owner;

    HourDownListener(ChangePasscodeActivity activity) {
        super();
        this.owner = activity;
    }

    @Override
    public void onClick(View view) {
        owner.hour--;
        if (owner.hour < 0) {
            owner.hour = 12 - 1;
        }

        owner.setHourIndex(owner.hour);
    }
}
