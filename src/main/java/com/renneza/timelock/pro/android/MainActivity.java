/*
 * Entry screen with no layout of its own. On creation it finishes itself and opens
 * FullGuideActivity when the application reports the guide as enabled, and ClockActivity
 * otherwise, with the same fade transition in both cases.
 */
package com.renneza.timelock.pro.android;

import android.content.Intent;
import android.os.Bundle;

import app.files.MediaActivity;

public class MainActivity extends MediaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openStartScreen();
    }

    private void openStartScreen() {
        final TimeLockApplication app = (TimeLockApplication) getApplication();
        if (app.isGuideEnabled()) {
            finish();
            startActivity(new Intent(this, FullGuideActivity.class));
            overridePendingTransition(R.anim.hold_fade_in, R.anim.hold_fade_out);
        } else {
            finish();
            startActivity(new Intent(this, ClockActivity.class));
            overridePendingTransition(R.anim.hold_fade_in, R.anim.hold_fade_out);
        }
    }
}
