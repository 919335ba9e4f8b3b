/*
 * Screen with one switch for the spy-camera setting. On each resume it reads the setting from the
 * application and shows the matching on or off image. The click on that image goes to a
 * SpyToggleListener, which receives this activity.
 */
package com.renneza.timelock.pro.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

public class SpyActivity extends LockTimeoutActivity {

    /**
     * Copy of the application setting, taken on each resume.
     */
    boolean cameraActivated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spycamera);
        setupListener();
    }

    private void closeScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraActivated = ((TimeLockApplication) getApplication()).isSpyCameraActivated();
        applyState(cameraActivated);
    }

    private void applyState(boolean state) {
        updateIcon(state);
    }

    private void setupListener() {
        findViewById(R.id.spycamActivated).setOnClickListener(
                new SpyToggleListener(this));
    }

    /**
     * Shows the cached on or off drawable for the given state on the spycamActivated image.
     */
    void updateIcon(boolean state) {
        ImageView icon = (ImageView) findViewById(R.id.spycamActivated);
        if (state == true) {
            icon.setImageDrawable(getSwitchOnDrawable());
        } else {
            icon.setImageDrawable(getSwitchOffDrawable());
        }
    }

    /**
     * Loaded on first use and reused afterwards.
     */
    private Drawable getSwitchOnDrawable() {
        if (switchOnDrawable == null) {
            switchOnDrawable = getResources().getDrawable(R.drawable.switch_on);
        }
        return switchOnDrawable;
    }

    private Drawable getSwitchOffDrawable() {
        if (switchOffDrawable == null) {
            switchOffDrawable = getResources()
                    .getDrawable(R.drawable.switch_off);
        }
        return switchOffDrawable;
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    private Drawable switchOnDrawable;
    private Drawable switchOffDrawable;
}
