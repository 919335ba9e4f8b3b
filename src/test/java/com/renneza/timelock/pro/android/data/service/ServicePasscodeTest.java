/*
 * Tests the passcode change started from CodeActivity. addFile plants vault files encrypted under
 * OLD and registers them in folder 0. changeTo314 opens CodeActivity with OLD cached, turns the
 * wheels from 01:02:03 to 03:01:04 and taps set, which queues the re-encryption that runService
 * from ServiceTestBase then carries out. The checks decrypt files, the voice memo and the note
 * with NEW. They also inspect the stored lock code and check hash, the toast that reports
 * unconverted files, and the restart dialog. The last test sends a progress broadcast straight to
 * the screen's dialog.
 */
package com.renneza.timelock.pro.android.data.service;

import static com.renneza.timelock.pro.android.Looping.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.files.CryptoUtil;
import com.renneza.timelock.pro.android.ClockActivity;
import com.renneza.timelock.pro.android.CodeActivity;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.FolderDao;
import com.renneza.timelock.pro.android.data.Note;
import com.renneza.timelock.pro.android.data.NoteStore;
import com.renneza.timelock.pro.android.data.ThumbnailGenerator;
import com.renneza.timelock.pro.android.data.VoiceMemo;
import com.renneza.timelock.pro.android.data.VoiceMemoStore;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings' passcode row: CodeActivity's wheels and "set" hand the re-encryption to the service. */
@RunWith(RobolectricTestRunner.class)
public class ServicePasscodeTest extends ServiceTestBase {
    /**
     * OLD matches the applyLockTime(1, 2, 3) call each test makes first. NEW is the time that
     * changeTo314 sets.
     */
    static final String OLD = TimeLockApplication.formatLockCode(1, 2, 3);
    static final String NEW = TimeLockApplication.formatLockCode(3, 1, 4);

    CodeActivity screen;

    /** Registers a vault file the way ActionProcessor does: content, "..3" plain and "..6" encrypted thumbnail. */
    String[] addFile(byte[] content, byte[] thumb) throws Exception {
        // Two addFile calls in a row would otherwise get identical paths.
        Thread.sleep(5); // the paths are named by the current millisecond
        String[] p = ThumbnailGenerator.buildTimestampPaths(app, false);
        String[] paths = {p[0], p[1], ThumbnailGenerator.toBackupName(p[1])};
        // Passing null skips writing the content or the thumbnail, so a test can plant a missing
        // file or one encrypted under another key. The type is Photo when a thumbnail is given and
        // Pdf otherwise.
        if (content != null) writeEncrypted(new File(paths[0]), content, OLD);
        if (thumb != null) {
            write(new File(paths[1]), thumb);
            writeEncrypted(new File(paths[2]), thumb, OLD);
        }
        app.addContent("file", paths, thumb != null ? FileType.Photo.ordinal() : FileType.Pdf.ordinal(),
                new ContentDao(app), new FolderDao(app), System.currentTimeMillis(), 0);
        return paths;
    }

    /**
     * Opens the screen at the current time 01:02:03, sets 03:01:04 (hour "+" twice, the minute
     * wheel dragged down one item, second "+") and taps "set".
     */
    void changeTo314() {
        Intent intent = new Intent(app, CodeActivity.class).putExtra("intent_cache_passcode", OLD);
        screen = Robolectric.buildActivity(CodeActivity.class, intent).setup().get();
        idle();
        // Two taps on hour "+" turn 1 into 3. Dragging the minute wheel one item turns 2 into 1,
        // and second "+" turns 3 into 4.
        screen.findViewById(R.id.inputHourNextIcon).performClick();
        screen.findViewById(R.id.inputHourNextIcon).performClick();
        View minutes = screen.findViewById(R.id.inputMinuteWheel);
        assertTrue(minutes.getHeight() > 0);
        // The drag is just over a third of the wheel's height, so it moves the wheel by exactly
        // one item.
        float step = minutes.getHeight() / 3f + 1;
        minutes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        minutes.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 5 + step, 0));
        minutes.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 5 + step, 0));
        screen.findViewById(R.id.inputSecondNextIcon).performClick();
        screen.findViewById(R.id.set).performClick();
        idle();
    }

    /**
     * Returns null instead of throwing when the key does not decrypt the file.
     */
    static byte[] tryDecrypt(String path, String key) {
        try {
            return readDecrypted(path, key);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void changeReencryptsFilesMemosAndNotesThenRestartsAtTheClock() throws Exception {
        app.applyLockTime(1, 2, 3);
        byte[] photo = "photo bytes".getBytes(), thumb = "thumb bytes".getBytes(), pdf = "pdf bytes".getBytes();
        String[] photoPaths = addFile(photo, thumb);
        String[] pdfPaths = addFile(pdf, null);
        File memoFile = new File(app.getFilesDir(), "memo.3gp");
        writeEncrypted(memoFile, "memo bytes".getBytes(), OLD);
        VoiceMemo memo = new VoiceMemo();
        memo.setName("memo");
        memo.setPath(memoFile.getAbsolutePath());
        new VoiceMemoStore(app).insertVoiceMemo(memo);
        Note note = new Note();
        note.setName(CryptoUtil.encryptString("title", OLD));
        note.setContent(CryptoUtil.encryptString("secret text", OLD));
        long noteId = new NoteStore(app).insertNote(note);

        changeTo314();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // progress, not cancelable
        runService();

        assertEquals("Change passcode success!!!", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(photo, readDecrypted(photoPaths[0], NEW));
        // Decrypting with OLD either fails, returning null, or yields other bytes. Both outcomes
        // pass.
        assertFalse(Arrays.equals(photo, tryDecrypt(photoPaths[0], OLD)));
        assertArrayEquals(thumb, readDecrypted(photoPaths[2], NEW));
        assertArrayEquals(pdf, readDecrypted(pdfPaths[0], NEW));
        assertArrayEquals("memo bytes".getBytes(), readDecrypted(memoFile.getPath(), NEW));
        Note stored = new NoteStore(app).getNote(noteId);
        assertEquals("title", CryptoUtil.decryptString(stored.getName(), NEW));
        assertEquals("secret text", CryptoUtil.decryptString(stored.getContent(), NEW));

        // the new time is stored: the clock's check hash and the key now belong to 03:01:04
        assertEquals(NEW, TimeLockApplication.getLockCode());
        // The "storedPassword" preference must hold the viewer ClockActivity's hash of 3, 1, 4,
        // and it must differ from the hash of the old time.
        String stored314 = app.getSharedPreferences("passcode", 0).getString("storedPassword", null);
        assertEquals(com.renneza.timelock.pro.android.viewer.ClockActivity.hashDigits(3, 1, 4), stored314);
        assertFalse(stored314.equals(com.renneza.timelock.pro.android.viewer.ClockActivity.hashDigits(1, 2, 3)));

        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.changepasscode_restart), shadowOf(restart).getMessage().toString());
        // The neutral button restarts at the ClockActivity imported above, a different class from
        // the one that supplies hashDigits, and finishes the screen.
        restart.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFileThatCannotBeConvertedIsReported() throws Exception {
        app.applyLockTime(1, 2, 3);
        String[] gone = addFile("x".getBytes(), "t".getBytes());
        // The content is deleted after registering, so converting it fails. The toast counts it,
        // while the other file still converts and the lock code still changes.
        new File(gone[0]).delete();
        String[] kept = addFile("kept".getBytes(), null);

        changeTo314();
        runService();

        assertEquals("Cannot convert 1 files.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals("kept".getBytes(), readDecrypted(kept[0], NEW));
        assertEquals(NEW, TimeLockApplication.getLockCode());
    }

    @Test
    public void aFileAlreadyUnderTheNewTimeIsKept() throws Exception {
        app.applyLockTime(1, 2, 3);
        // The file is registered with nothing written, then its content is written under NEW. It
        // cannot be decrypted with OLD, so it counts as unconverted but stays readable under NEW.
        String[] done = addFile(null, null); // converted before the app was stopped mid-change
        writeEncrypted(new File(done[0]), "done".getBytes(), NEW);

        changeTo314();
        runService();

        assertEquals("Cannot convert 1 files.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals("done".getBytes(), readDecrypted(done[0], NEW));
    }

    @Test
    public void progressShowsCountsAndSizesAsCurrentOfTotal() throws Exception {
        app.applyLockTime(1, 2, 3);
        changeTo314();
        // what BackgroundService.notifyState sends while the queue is working
        ProgressInfo info = new ProgressInfo();
        // List position 2 of 4 fills the format string. The byte counts 1024 of 3072 appear as
        // "1.00/3.00", meaning sizes are divided by 1024 and shown with two decimals.
        info.listTotal = 4;
        info.listCurrent = 2;
        info.itemTotal = 3072;
        info.itemCurrent = 1024;
        // The "my-event" action with working=true goes through LocalBroadcastManager to the
        // screen's receiver. The idle that follows dispatches it before the dialog is read.
        Intent event = new Intent("my-event").putExtra("working", true);
        info.writeToIntent(event);
        android.support.v4.content.LocalBroadcastManager.getInstance(app).sendBroadcast(event);
        idle();

        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) progress.findViewById(android.R.id.message)).getText().toString();
        assertEquals(String.format(app.getString(R.string.safe_add_percentage_processing), 2, 4) + "\n1.00/3.00", message);
    }
}
