/*
 * Settings screen for self-destruction: a switch shows whether it is active, and two method rows
 * show which one is selected with a checkmark. onResume reads the active flag from the application
 * and redraws the switch and the method marks together. The switch click goes to
 * DestructionLockListener, and each method row is tagged with its index before the shared
 * DestructionDelayListener is attached.
 */
package com.renneza.timelock.pro.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class DestructionActivity extends BaseActivity {

    private Drawable onDrawable;
    private Drawable offDrawable;
    private Drawable checkmarkDrawable;
    /**
     * Array position is the method index, matching the row tags and the value highlightMethod
     * compares.
     */
    private final int[] methodIds = { R.id.destructMethod0, R.id.destructMethod1 };
    boolean selfDestructActive;
    /**
     * Selected method index; it starts at 0 and this class only reads it.
     */
    int destructMethod;

    @Override
    public void onBackPressed() {
        exitWithSlide();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_selfdestruction);
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        selfDestructActive = ((TimeLockApplication) getApplication()).isSelfDestructionActive();
        applyState(selfDestructActive, destructMethod);
    }

    private void exitWithSlide() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    private void applyState(boolean active, int selectedIndex) {
        updateView(active);
        highlightMethod(selectedIndex);
    }

    /**
     * With selectedIndex 0 or 1 exactly one row gets the checkmark, and any other value clears
     * both.
     */
    void highlightMethod(int selectedIndex) {
        for (int i = 0; i < methodIds.length; i++) {
            TextView methodView = (TextView) findViewById(methodIds[i]);
            if (selectedIndex == i) {
                methodView.setCompoundDrawablesWithIntrinsicBounds(null, null, getCheckmarkDrawable(), null);
            } else {
                methodView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    void updateView(boolean active) {
        ImageView imgView = (ImageView) findViewById(R.id.destructionActivated);
        if (active) {
            imgView.setImageDrawable(getOnDrawable());
        } else {
            imgView.setImageDrawable(getOffDrawable());
        }
    }

    private void bindListeners() {
        findViewById(R.id.destructionActivated).setOnClickListener(new DestructionLockListener(this));
        DestructionDelayListener methodListener = new DestructionDelayListener(this);

        for (int i = 0; i < methodIds.length; i++) {
            View view = findViewById(methodIds[i]);
            // The tag is the row's index boxed as an Integer, so one listener can serve both rows.
            view.setTag(Integer.valueOf(i));
            view.setOnClickListener(methodListener);
        }
    }

    /**
     * Each drawable is loaded once and cached.
     */
    private Drawable getOnDrawable() {
        if (onDrawable == null) {
            onDrawable = getResources().getDrawable(R.drawable.switch_on);
        }
        return onDrawable;
    }

    private Drawable getOffDrawable() {
        if (offDrawable == null) {
            offDrawable = getResources().getDrawable(R.drawable.switch_off);
        }
        return offDrawable;
    }

    private Drawable getCheckmarkDrawable() {
        if (checkmarkDrawable == null) {
            checkmarkDrawable = getResources().getDrawable(R.drawable.checkmark);
        }
        return checkmarkDrawable;
    }

}
