/*
 * Single-page guide: each instance shows the layout at the "GUIDEINDEX" extra in GUIDE_LAYOUTS and
 * hands that index to GuideNextListener. A first-run launch, the default when the extra is absent,
 * disables the guide in the application, and finishing then opens ClockActivity; any other launch
 * just closes.
 */
package com.renneza.timelock.pro.android;

import android.content.Intent;
import android.os.Bundle;

import app.files.MediaActivity;

public class GuideActivity extends MediaActivity {

    public static final int[] GUIDE_LAYOUTS = { R.layout.activity_guide1, R.layout.activity_guide2,
            R.layout.activity_guide3, R.layout.activity_guide4, R.layout.activity_guide6,
            R.layout.activity_guide7 };
    boolean firstGuide;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        firstGuide = getIntent().getBooleanExtra("FIRSTGUIDE", true);
        int guideIndex = getIntent().getIntExtra("GUIDEINDEX", 0);

        if (firstGuide)
            ((TimeLockApplication) getApplication()).disableGuide();

        // An index outside 0 to 5 throws ArrayIndexOutOfBoundsException here.
        setContentView(GUIDE_LAYOUTS[guideIndex]);
        findViewById(R.id.close).setOnClickListener(new GuideCloseListener(this));
        findViewById(R.id.next).setOnClickListener(new GuideNextListener(this, guideIndex));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again from the current intent on every resume.
        firstGuide = getIntent().getBooleanExtra("FIRSTGUIDE", true);
    }

    void finishGuide() {
        if (firstGuide) {
            finish();
            Intent mainAppIntent = new Intent(this, ClockActivity.class);
            startActivity(mainAppIntent);
            overridePendingTransition(R.anim.hold_fade_in, R.anim.hold_fade_out);
        } else {
            finish();
            overridePendingTransition(R.anim.hold_fade_in, R.anim.hold_fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        finishGuide();
    }

}
