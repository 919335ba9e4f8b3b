/*
 * Steps the owner's minute forward by one on each click, wrapping 59 to 0 so it stays in 0–59,
 * then calls setMinuteIndex with it.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class MinuteUpListener implements View.OnClickListener {
    final ChangePasscodeActivity owner;

    MinuteUpListener(ChangePasscodeActivity activity) {
        super();
        this.owner = activity;
    }

    @Override
    public void onClick(View view) {
        owner.minute++;
        if (owner.minute >= 60) {
            owner.minute = 0;
        }

        owner.setMinuteIndex(owner.minute);
    }
}
