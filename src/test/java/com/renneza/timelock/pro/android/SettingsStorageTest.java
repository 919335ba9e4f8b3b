/*
 * Checks the external-storage and restore rows against the database and the files they leave
 * behind. A ContentRecord is inserted directly, and the folder table is loaded through
 * ensureLoaded to read the path the folder screen would open. The storage screen's counter texts
 * are polled with Looping.await because moves run in the background. Contents are decrypted with
 * the shared KEY, so a move passes only if the file is relocated and still readable. The restore
 * test plants an encrypted PNG that has no record and expects the app to register it.
 */
package com.renneza.timelock.pro.android;

import static com.renneza.timelock.pro.android.Looping.idle;
import static com.renneza.timelock.pro.android.Looping.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.FolderDao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The storage and restore rows: files moved between the two sides, lost files found again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest extends SettingsTestBase {

    /**
     * Counter text of the internal side; the tests only check its leading count, such as "1 ".
     */
    private String internalText(SDCardOptionActivity screen) {
        return ((TextView) screen.findViewById(R.id.sdcardOptionInternal)).getText().toString();
    }

    private String externalText(SDCardOptionActivity screen) {
        return ((TextView) screen.findViewById(R.id.sdcardOptionExternal)).getText().toString();
    }

    /** What the folder screen opens: the path its table holds for the only root entry. */
    private String rootEntryPath() {
        // Loads the folder table from both DAOs before folder 0 is read.
        app.ensureLoaded(new ContentDao(app), new FolderDao(app));
        ArrayList entries = app.getFolderEntries(0);
        // Exactly one entry is expected, since each test inserts a single record.
        assertEquals(1, entries.size());
        return ((FileEntry) entries.get(0)).getFilePath();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void movingToExternalAndBackKeepsTheFileOpenable() throws Exception {
        byte[] data = "secret content".getBytes();
        File internal = new File(app.getFilesDir(), "m1");
        writeEncrypted(internal, data);
        ContentRecord record = new ContentRecord();
        record.setPath(internal.getAbsolutePath());
        record.setThumbnail(new File(app.getFilesDir(), "m13").getAbsolutePath());
        record.setName("m1");
        new ContentDao(app).insertRecord(record);
        // Before any move, the table holds the internal path.
        assertEquals(internal.getAbsolutePath(), rootEntryPath());

        SDCardOptionActivity storage = open(openSettings(), R.id.settingExternal, SDCardOptionActivity.class);
        // Waits until the internal counter starts with "1 " for the one file, while the external
        // side shows its empty text.
        await(() -> internalText(storage).startsWith("1 "));
        assertEquals(storage.getString(R.string.sdcardoption_statistic_external_empty), externalText(storage));

        // Tapping the internal side and confirming moves its files out; the move is done when the
        // external counter reads "1 ".
        storage.findViewById(R.id.sdcardOptionInternalClick).performClick();
        confirm();
        await(() -> externalText(storage).startsWith("1 "));
        String moved = rootEntryPath();
        // After the move, the path lies under the external files directory, the internal file is
        // gone and the content still decrypts to data.
        assertTrue(moved.startsWith(app.getExternalFilesDir(null).getAbsolutePath()));
        assertFalse(internal.exists());
        assertArrayEquals(data, readDecrypted(moved));

        // Moving back puts the file at its original internal path, again readable with KEY.
        storage.findViewById(R.id.sdcardOptionExternalClick).performClick();
        confirm();
        await(() -> internalText(storage).startsWith("1 "));
        assertEquals(internal.getAbsolutePath(), rootEntryPath());
        assertArrayEquals(data, readDecrypted(internal.getAbsolutePath()));
    }

    @Test
    public void storageSwitchDecidesWhereNewFilesGo() {
        ActivityController<SDCardOptionActivity> controller = Robolectric.buildActivity(SDCardOptionActivity.class,
                click(openSettings(), R.id.settingExternal, SDCardOptionActivity.class.getName())).setup();
        // The switch value reaches the application only on pause: false right after the click,
        // true after controller.pause().
        controller.get().findViewById(R.id.settingExternal).performClick();
        assertFalse(app.isStoreExternalEnabled());
        controller.pause();
        assertTrue(app.isStoreExternalEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void restoreReaddsAnUnknownEncryptedImageAndRelocks() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Written encrypted to the external files directory with no matching record, so only a
        // scan of that directory can find it.
        File lost = new File(app.getExternalFilesDir(null), "1700000000000");
        writeEncrypted(lost, png.toByteArray());

        RestoreActivity restore = open(openSettings(), R.id.settingRestore, RestoreActivity.class);
        restore.findViewById(R.id.restoreFiles).performClick();
        // Fills both placeholders with 1: one file found and one file restored.
        String expected = restore.getString(R.string.restore_option_finish).replace("[success]", "1").replace("[total]", "1");
        // The restore runs in the background, so the test waits until the latest dialog's message
        // begins with the finished text.
        await(() -> ShadowDialog.getLatestDialog() != null
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith(expected));
        ArrayList records = new ContentDao(app).queryPage(0, 10);
        assertEquals(1, records.size());
        // The new record points at the planted file and is typed as a photo.
        assertEquals(lost.getAbsolutePath(), ((ContentRecord) records.get(0)).getPathValue());
        assertEquals(FileType.Photo.ordinal(), ((ContentRecord) records.get(0)).getTypeCode());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(ClockActivity.class.getName(), shadowOf(restore).getNextStartedActivity().getComponent().getClassName());
        assertTrue(restore.isFinishing());
    }
}
