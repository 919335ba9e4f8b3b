/*
 * Advances the guide by one page. On the last page it ends the guide. On any other page it
 * finishes this activity and starts a new one for the next index, which slides in from the right.
 */
package com.renneza.timelock.pro.android;

import android.content.Intent;
import android.view.View;

class GuideNextListener implements View.OnClickListener {
    final GuideActivity activity;
    private final int guideIndex;

    GuideNextListener(GuideActivity activity, int guideIndex) {
        this.activity = activity;
        this.guideIndex = guideIndex;
    }

    @Override
    public void onClick(View view) {
        // A first guide runs to the last layout, while any other guide stops one page early. With
        // 5 layouts, index 4 ends a first guide and index 3 ends any other guide.
        if (activity.firstGuide && guideIndex + 1 >= GuideActivity.GUIDE_LAYOUTS.length ||
                !activity.firstGuide && guideIndex + 2 >= GuideActivity.GUIDE_LAYOUTS.length) {
            activity.finishGuide();
        } else {
            activity.finish();
            Intent guideIntent = new Intent(activity, GuideActivity.class);
            guideIntent.putExtra("FIRSTGUIDE", activity.firstGuide);
            guideIntent.putExtra("GUIDEINDEX", guideIndex + 1);
            activity.startActivity(guideIntent);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }
}
