/*
 * Steps the owner's second forward by one on each click, wrapping 59 to 0 so it stays in 0–59,
 * then calls setSecondIndex with it.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class SecondUpListener implements View.OnClickListener {
    final ChangePasscodeActivity owner;

    SecondUpListener(ChangePasscodeActivity activity) {
        super();
        this.owner = activity;
    }

    @Override
    public void onClick(View view) {
        owner.second++;
        if (owner.second >= 60) {
            owner.second = 0;
        }

        owner.setSecondIndex(owner.second);
    }
}
