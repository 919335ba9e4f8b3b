/*
 * Shared setup for the settings tests. Before each test it takes the running TimeLockApplication,
 * sets the lock code to KEY and waits for the feature table to load. openSettings starts
 * SettingActivity with KEY under intent_cache_passcode, and click and open follow a row to the
 * activity it starts. rootFolderIds rebuilds the root folder pages and lists their tile ids. The
 * file helpers encrypt and decrypt with the same KEY, so data a test writes is read back as the
 * app would read it.
 */
package com.renneza.timelock.pro.android;

import static com.renneza.timelock.pro.android.Looping.idle;
import static com.renneza.timelock.pro.android.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.files.CryptoUtil;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.FeatureKeys;
import com.renneza.timelock.pro.android.data.FolderDao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the settings screen the way the folder screen does, and follows its rows. */
abstract class SettingsTestBase {
    /**
     * Lock code built from 1, 2 and 3 by formatLockCode; the tests use it both as the passcode
     * extra and as the file encryption key.
     */
    static final String KEY = TimeLockApplication.formatLockCode(1, 2, 3);
    TimeLockApplication app;

    @Before
    public void setUpApp() throws Exception {
        app = (TimeLockApplication) RuntimeEnvironment.getApplication();
        // Set before any activity opens, so every screen sees the same lock code.
        TimeLockApplication.setLockCode(KEY);
        // the feature table loads in the background at start (PreloadTask); KEYS[6] is the last it sets
        await(() -> app.getSettingBoolean(FeatureKeys.KEYS[6]));
    }

    SettingActivity openSettings() {
        Intent intent = new Intent(app, SettingActivity.class).putExtra("intent_cache_passcode", KEY);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /** Clicks a view and returns the activity it started (checked by class name). */
    static Intent click(Activity from, int id, String className) {
        // idle lets the click's handlers run before the started Intent is read.
        // getNextStartedActivity takes it off the queue, so each click reads its own Intent.
        from.findViewById(id).performClick();
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(className, next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        // Builds the started activity from the very Intent that was started, so its extras arrive
        // unchanged.
        return Robolectric.buildActivity(type, click(from, id, type.getName())).setup().get();
    }

    /** The folder tiles the root screen shows (its pages are built once, then updated in place). */
    ArrayList<Integer> rootFolderIds() {
        // Rebuilds the pages first, so the ids reflect the settings as they stand now.
        app.buildFolderPages(new ContentDao(app), new FolderDao(app), 0);
        ArrayList<Integer> ids = new ArrayList<>();
        // Only FoldersGroup rows hold folders, and other rows are skipped.
        for (Object row : app.getFolder(0).getList()) {
            if (row instanceof FoldersGroup) {
                for (Object folder : ((FoldersGroup) row).getFolders()) ids.add(((Positioned) folder).getId());
            }
        }
        return ids;
    }



    static void writeEncrypted(File file, byte[] data) throws Exception {
        // Creates missing parent directories, which matters for files under the external files
        // directory.
        file.getParentFile().mkdirs();
        OutputStream out = CryptoUtil.encryptStream(new FileOutputStream(file), KEY);
        out.write(data);
        out.close();
    }

    static byte[] readDecrypted(String path) throws Exception {
        return read(CryptoUtil.decryptStream(new FileInputStream(path), KEY));
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Stops when read returns 0 or -1. The stream is closed and all bytes are returned, so an
        // empty stream gives an empty array.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
