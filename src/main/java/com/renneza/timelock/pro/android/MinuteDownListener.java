/*
 * Steps the owner's minute back by one on each click, wrapping 0 to 59 so it stays in 0–59, then
 * calls setMinuteIndex with it.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class MinuteDownListener implements View.OnClickListener {
    final ChangePasscodeActivity owner;

    MinuteDownListener(ChangePasscodeActivity activity) {
        super();
        this.owner = activity;
    }

    @Override
    public void onClick(View view) {
        owner.minute--;
        if (owner.minute < 0) {
            owner.minute = 60 - 1;
        }

        owner.setMinuteIndex(owner.minute);
    }
}
