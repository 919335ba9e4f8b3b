/*
 * Screen of four sound switches. Each switch is a view whose tag is its index into indicatorIds
 * and flags. On resume the flags are read from the application in that order and drawn.
 * toggleSetting flips one flag, writes it straight to the application and redraws that row.
 */
package com.renneza.timelock.pro.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SoundActivity extends LockTimeoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        setupClickListeners();
    }

    private void closeScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The array length follows indicatorIds, but the reads below fill exactly indices 0 to 3
        // in this order.
        flags = new boolean[indicatorIds.length];
        TimeLockApplication app = (TimeLockApplication) getApplication();
        flags[0] = app.isSoundIndicatorActive();
        flags[1] = app.isSoundSafeActive();
        flags[2] = app.isSoundDeletionActive();
        flags[3] = app.isSoundDestructionActive();
        updateAll(flags);
    }

    /**
     * id must be 0 to 3, and any id above 2 reaches the default branch and sets the destruction
     * sound. For example, id 1 flips flags[1] and saves it as the safe sound.
     */
    void toggleSetting(int id) {
        flags[id] = !flags[id];
        TimeLockApplication app = (TimeLockApplication) getApplication();
        switch (id) {
            case 0:
                app.setSoundIndicatorActive(flags[id]);
                break;
            case 1:
                app.setSoundSafeActive(flags[id]);
                break;
            case 2:
                app.setSoundDeletionActive(flags[id]);
                break;
            default:
                app.setSoundDestructionActive(flags[id]);
                break;
        }
        updateIndicator(id, flags[id]);
    }

    /**
     * Draws from flags[id]; any exception while setting the drawable, such as a null indicator, is
     * ignored.
     */
    private void updateIndicator(int id, boolean flag) {
        TextView indicator = (TextView) findViewById(indicatorIds[id]);
        try {
            if (flags[id] == true) {
                indicator.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, getSwitchOnDrawable(), null);
            } else {
                indicator.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, getSwitchOffDrawable(), null);
            }
        } catch (Exception e) {    }
    }

    /**
     * Redraws every row in indicatorIds order from the given array.
     */
    private void updateAll(boolean[] flags) {
        for (int i = 0; i < indicatorIds.length; i++) {
            updateIndicator(i, flags[i]);
        }
    }

    private void setupClickListeners() {
        for (int i = 0; i < indicatorIds.length; i++) {
            View item = findViewById(indicatorIds[i]);
            // The index tag lets the one shared listener tell the rows apart.
            item.setTag(i);
            item.setOnClickListener(clickListener);
        }
    }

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

    /**
     * Null until the first onResume, and toggleSetting indexes into it, so onResume must run
     * first.
     */
    boolean[] flags;
    private final int[] indicatorIds = new int[]{R.id.soundIndicator,
            R.id.soundSafe, R.id.soundDeletion, R.id.soundDestruction};

    /**
     * Created with the activity, before onCreate, so it exists when setupClickListeners attaches
     * it.
     */
    private final View.OnClickListener clickListener = new SoundItemClickListener(
            this);
    Drawable switchOnDrawable;
    Drawable switchOffDrawable;
}
