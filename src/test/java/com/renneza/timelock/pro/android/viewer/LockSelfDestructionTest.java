/*
 * Seeds the safe's stores and drives the clock through five wrong tries with self-destruction on.
 * seedSafe adds one folder, one note and one content record whose photo and thumbnail files exist
 * on disk; safeIsEmpty checks the first page of each store. The lockouts after the third and
 * fourth tries are idled through so that the fifth try is accepted. Confirming the destruction
 * dialog plays a sound and starts a wipe off the main thread, which awaitWipe polls for. After the
 * wipe the stored code is empty, so the clock goes back to setting a new time.
 */
package com.renneza.timelock.pro.android.viewer;

import static com.renneza.timelock.pro.android.viewer.LockSecretTimeTest.assertToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.FolderDao;
import com.renneza.timelock.pro.android.data.FolderRecord;
import com.renneza.timelock.pro.android.data.Note;
import com.renneza.timelock.pro.android.data.NoteStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Self-destruction: the fifth wrong try, with the setting on, wipes the safe and clears the code. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renneza.timelock.pro.android.viewer") // the clock's time follows the test's
public class LockSelfDestructionTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static File seedSafe() throws Exception {
        FolderRecord folder = new FolderRecord();
        folder.setName("Holiday");
        new FolderDao(app()).insertFolder(folder);
        Note note = new Note();
        note.setName("n");
        note.setContent("c");
        new NoteStore(app()).insertNote(note);
        File file = new File(app().getFilesDir(), "photo.enc");
        // The files are created empty; only their existence is checked after the wipe.
        new FileOutputStream(file).close();
        // The thumbnail path is the photo path with "6" added; both files must be removed by the
        // wipe.
        new FileOutputStream(file + "6").close();
        ContentRecord record = new ContentRecord();
        record.setPath(file.getAbsolutePath());
        record.setEncThumb(file + "6");
        record.setName("photo");
        new ContentDao(app()).insertRecord(record);
        return file;
    }

    static boolean safeIsEmpty() {
        // Looks only at the first 100 rows of each store, which is enough for the single rows
        // seeded here.
        return new FolderDao(app()).queryPage(0, 100).isEmpty() && new NoteStore(app()).listNotes(0, 100).isEmpty()
                && new ContentDao(app()).queryPage(0, 100).isEmpty();
    }

    /** Lets the wipe's background task finish. */
    static void awaitWipe() throws InterruptedException {
        // Up to 200 rounds of a 20 ms sleep plus a 10 ms looper idle give the background thread
        // and any follow-up on the main thread time to finish. On timeout it returns quietly and
        // the asserts that follow fail.
        for (int i = 0; i < 200 && !safeIsEmpty(); i++) {
            Thread.sleep(20);
            LockClock.idle(10);
        }
    }

    @Test
    public void theFifthWrongTryWipesTheSafeAndTheCode() throws Exception {
        ((TimeLockApplication) app()).setSelfDestructionActive(true);
        File file = seedSafe();
        assertFalse(safeIsEmpty());
        LockClock.storeCode(4, 44, 44);
        LockClock clock = new LockClock();
        clock.enter(1, 2, 1);
        clock.again(1, 2, 2);
        clock.again(1, 2, 3);
        // 61 s passes the 60 s lockout that the third try began.
        LockClock.idle(61_000);
        clock.enter(1, 2, 4);
        // 121 s passes the 120 s lockout; after four wrong tries the safe is still full.
        LockClock.idle(121_000);
        assertFalse(safeIsEmpty());

        clock.enter(1, 2, 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.clock_password_destruction), shadowOf(dialog).getMessage().toString());
        // The neutral button starts the wipe; the short idle lets the click's work run before the
        // sound is checked.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        LockClock.idle(10);
        assertTrue(LockClock.played(R.raw.selfdestruction));
        awaitWipe();
        assertTrue(safeIsEmpty());
        assertFalse(file.exists());
        assertFalse(new File(file + "6").exists());
        // The stored password is left as an empty string rather than removed, since the null
        // default is not returned.
        assertEquals("", app().getSharedPreferences("passcode", Context.MODE_PRIVATE).getString("storedPassword", null));

        // the old code is gone: the next two entries set a new one
        clock.dragHands(2, 2, 2);
        clock.tapCentre();
        assertToast(R.string.clock_password_repeat);
        clock.dragHands(2, 2, 2);
        clock.tapCentre();
        assertToast(R.string.clock_password_success);
        // The new time opens the safe, so the wiped code plays no part any more.
        assertEquals(SafeActivity.class.getName(), shadowOf(clock.activity).getNextStartedActivity().getComponent().getClassName());
    }
}
