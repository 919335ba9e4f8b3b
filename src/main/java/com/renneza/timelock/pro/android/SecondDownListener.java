/*
 * Steps the owner's second back by one on each click, wrapping 0 to 59 so it stays in 0–59, then
 * calls setSecondIndex with it.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class SecondDownListener implements View.OnClickListener {
    final ChangePasscodeActivity owner;

    SecondDownListener(ChangePasscodeActivity activity) {
        super();
        this.owner = activity;
    }

    @Override
    public void onClick(View view) {
        owner.second--;
        if (owner.second < 0) {
            owner.second = 60 - 1;
        }

        owner.setSecondIndex(owner.second);
    }
}
