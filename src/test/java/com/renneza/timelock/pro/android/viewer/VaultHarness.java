/*
 * Shared base for the vault screen tests. setUpVault sets an unlock time whose lock code
 * vaultIntent passes to SafeActivity, and it keeps a single BackgroundService instance. open
 * builds a screen and settle drives the main looper, replaying each started service intent into
 * that instance until things are quiet. tile and find locate views by tag after forcing a layout,
 * and dialog returns the latest dialog. png, plainFile and importPhoto create real source files
 * and run an import.
 */
package com.renneza.timelock.pro.android.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.FeatureKeys;
import com.renneza.timelock.pro.android.data.service.BackgroundService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Opens the vault the way the clock does and runs what the screen hands to the main looper, the
 * AsyncTasks and BackgroundService, until the screen settles.
 */
public abstract class VaultHarness {
    /**
     * Fixed folder ids counting down from Integer.MAX_VALUE; tiles tag folders with negated ids,
     * so tests look these up as -SECURED and so on.
     */
    static final int SECURED = Integer.MAX_VALUE, NOTES = 2147483646, VOICE = 2147483645,
            ATTACHMENTS = 2147483644, SPY = 2147483642;

    TimeLockApplication app;
    BackgroundService service;

    @Before
    public void setUpVault() throws Exception {
        app = (TimeLockApplication) RuntimeEnvironment.getApplication();
        // Waits at most 500 rounds of idle plus a 10 ms sleep, about 5 s, for the setting at
        // FeatureKeys.KEYS[1]. It carries on even if the setting never becomes true.
        for (int i = 0; i < 500 && !app.getSettingBoolean(FeatureKeys.KEYS[1]); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The clock sets the unlock time; its lock code is the key handed to the vault. As the
        // clock's resume does, the time is cleared first: the static code outlives a test class, and
        // one that set the code alone would leave 7:05:03 with another code.
        app.clearPendingTime();
        TimeLockApplication.setLockTime(7, 5, 3);
        // The service is only created here; settle later feeds it the intents the screen starts.
        service = Robolectric.buildService(BackgroundService.class).create().get();
    }

    Intent vaultIntent(int folder) {
        Intent intent = new Intent(app, SafeActivity.class);
        intent.putExtra("intent_cache_passcode", TimeLockApplication.getLockCode());
        // Folder 0 is the root: no extra is put for it, so the screen's default applies.
        if (folder != 0) intent.putExtra("folder", folder);
        return intent;
    }

    ActivityController<SafeActivity> controller;

    SafeActivity open(int folder) throws Exception {
        // Only the last opened screen's controller is kept, so returnResult always targets that
        // screen.
        controller = Robolectric.buildActivity(SafeActivity.class, vaultIntent(folder)).setup();
        settle();
        return controller.get();
    }

    /** Hands a result to the last opened vault screen as the system does: paused, result, resumed. */
    void returnResult(Intent request, Intent result) throws Exception {
        controller.pause();
        shadowOf(controller.get()).receiveResult(request, android.app.Activity.RESULT_OK, result);
        controller.resume();
    }

    /** Runs started services, posted work and background tasks until nothing is pending. */
    void settle() throws Exception {
        settle(() -> false);
    }

    /**
     * Each round advances the looper by 350 ms and drains the started service intents; any started
     * intent marks the round busy. The loop ends when done is true, after 8 quiet rounds in a row,
     * or after 400 rounds. For example, a round that starts a service resets quiet to 0, so at
     * least 8 more rounds (2.8 s of looper time) follow. With the default ()->false, only the
     * quiet count or the round limit ends it.
     */
    void settle(BooleanSupplier done) throws Exception {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
            Intent started = shadowOf(app).getNextStartedService();
            boolean busy = false;
            while (started != null) {
                // Intents for other services are discarded but still count as busy.
                if (BackgroundService.class.getName().equals(started.getComponent().getClassName())) {
                    // A service that stopped itself is destroyed, and the next start creates a new one.
                    if (shadowOf(service).isStoppedBySelf()) {
                        service.onDestroy();
                        service = Robolectric.buildService(BackgroundService.class).create().get();
                    }
                    // Calls onStartCommand directly with startId 1, because shadows record started
                    // services without running them.
                    service.onStartCommand(started, 0, 1);
                }
                busy = true;
                started = shadowOf(app).getNextStartedService();
            }
            if (done.getAsBoolean()) return;
            quiet = busy ? 0 : quiet + 1;
            // The real sleep gives background threads time to progress between looper rounds.
            Thread.sleep(25);
        }
    }

    /** The visible tile (image container) whose tag is the given record id or negated folder id. */
    static View tile(Activity activity, int tag) {
        // A ListView creates its children only during layout, so the list gets a fixed 1080x4000
        // size first; tiles below that height are not found.
        ListView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return find(list, tag);
    }

    private static View find(View v, int tag) {
        // Depth-first search that skips invisible views with their whole subtree and returns the
        // first match.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The tag must be an Integer of equal value; a tag of another number type never matches.
        if (Integer.valueOf(tag).equals(v.getTag())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), tag);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The latest dialog, once its show callbacks have run. */
    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static byte[] png() throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // Fills the image with a gradient so the PNG is a real, decodable image. Red is x*4 (at
        // most 252) and blue is y*5 (at most 235), so both stay within a byte. The multiply binds
        // before the shift, and the OR is applied last.
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, x * 4 << 16 | y * 5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Imports a photo the way the file browser's result does, and returns its stored row. */
    ContentRecord importPhoto(SafeActivity vault, String name) throws Exception {
        File source = plainFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name, png());
        ContentDao dao = new ContentDao(app);
        // Counts the rows first, then waits until the count grows and the processing dialog is
        // closed. The result is the first row of page 0, which the caller takes to be the new one.
        int before = dao.queryPage(0, 1000).size();
        vault.onFilesSelected(new File[]{source});
        settle(() -> !vault.getAddProcessingDialog().isShowing() && dao.queryPage(0, 1000).size() > before);
        settle();
        return (ContentRecord) dao.queryPage(0, 1).get(0);
    }

    File plainFile(File dir, String name, byte[] content) throws Exception {
        // A file already at this path is overwritten.
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content);
        out.close();
        return f;
    }
}
