/*
 * Paged guide: a HackyViewPager shows the pages through FullGuidePagerAdapter, and next moves one
 * page forward until the last page, where the guide ends. When launched as the first guide, which
 * is the default when the extra is absent, it disables the guide in the application and opens
 * ClockActivity on finishing instead of just closing.
 */
package com.renneza.timelock.pro.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import app.files.MediaActivity;
import common.view.HackyViewPager;

public class FullGuideActivity extends MediaActivity {

    private final PagerAdapter pagerAdapter = new FullGuidePagerAdapter(this);
    HackyViewPager pager;
    public static final int[] GUIDE_LAYOUTS = { R.layout.activity_guide1, R.layout.activity_guide2,
            R.layout.activity_guide3, R.layout.activity_guide4, R.layout.activity_guide6,
            R.layout.activity_guide7 };
    final View.OnClickListener closeListener = new FullGuideCloseListener(this);
    final View.OnClickListener nextListener = new FullGuideNextListener(this);
    boolean firstGuide;
    boolean purchased;

    void finishGuide() {
        if (firstGuide) {
            finish();
            // Finishing before starting ClockActivity keeps the guide off the back stack.
            Intent mainAppIntent = new Intent(this, ClockActivity.class);
            startActivity(mainAppIntent);
            overridePendingTransition(R.anim.hold_fade_in, R.anim.hold_fade_out);
        } else {
            finish();
            overridePendingTransition(R.anim.hold_fade_in, R.anim.hold_fade_out);
        }
    }

    void goNext() {
        int currPage = pager.getCurrentItem();
        // If the adapter reports six pages, next on index 5 gives 6, which is not below the count,
        // so the guide finishes.
        if ((currPage + 1) >= pagerAdapter.getCount()) {
            finishGuide();
        } else {
            pager.setCurrentItem(currPage + 1, true);
        }
    }

    @Override
    public void onBackPressed() {
        finishGuide();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_guide);
        firstGuide = getIntent().getBooleanExtra("FIRSTGUIDE", true);

        // The guide is disabled at creation, not on completion, so leaving midway still counts as
        // seen.
        if (firstGuide)
            ((TimeLockApplication) getApplication()).disableGuide();

        pager = (HackyViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
    }

}
