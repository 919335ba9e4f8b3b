package com.renneza.timelock.pro.android.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.FeatureKeys;
import com.renneza.timelock.pro.android.data.service.BackgroundService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Opens the vault the way the clock does and runs what the screen hands to the main looper, the
 * AsyncTasks and BackgroundService, until the screen settles.
 */
public abstract class VaultHarness {
    static final int SECURED = Integer.MAX_VALUE, NOTES = 2147483646, VOICE = 2147483645,
            ATTACHMENTS = 2147483644, SPY = 2147483642;

    TimeLockApplication app;
    BackgroundService service;

    @Before
    public void setUpVault() throws Exception {
        app = (TimeLockApplication) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 500 && !app.getSettingBoolean(FeatureKeys.KEYS[1]); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The clock sets the unlock time; its lock code is the key handed to the vault.
        TimeLockApplication.setLockTime(7, 5, 3);
        service = Robolectric.buildService(BackgroundService.class).create().get();
    }

    Intent vaultIntent(int folder) {
        Intent intent = new Intent(app, SafeActivity.class);
        intent.putExtra("intent_cache_passcode", TimeLockApplication.getLockCode());
        if (folder != 0) intent.putExtra("folder", folder);
        return intent;
    }

    SafeActivity open(int folder) throws Exception {
        ActivityController<SafeActivity> c = Robolectric.buildActivity(SafeActivity.class, vaultIntent(folder)).setup();
        settle();
        return c.get();
    }

    /** Runs started services, posted work and background tasks until nothing is pending. */
    void settle() throws Exception {
        settle(() -> false);
    }

    void settle(BooleanSupplier done) throws Exception {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
            Intent started = shadowOf(app).getNextStartedService();
            boolean busy = false;
            while (started != null) {
                if (BackgroundService.class.getName().equals(started.getComponent().getClassName())) {
                    service.onStartCommand(started, 0, 1);
                }
                busy = true;
                started = shadowOf(app).getNextStartedService();
            }
            if (done.getAsBoolean()) return;
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(25);
        }
    }

    /** The visible tile (image container) whose tag is the given record id or negated folder id. */
    static View tile(Activity activity, int tag) {
        ListView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return find(list, tag);
    }

    private static View find(View v, int tag) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (Integer.valueOf(tag).equals(v.getTag())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), tag);
                if (f != null) return f;
            }
        }
        return null;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    File plainFile(File dir, String name, byte[] content) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content);
        out.close();
        return f;
    }
}
