/*
 * Tests how files chosen on SafeActivity are encrypted into the vault through BackgroundService's
 * queue. openVault applies lock time 1:2:3, starts SafeActivity with KEY as the cached passcode
 * and runs the service once. pickFromGallery then answers the add menu's picker with ClipData
 * Uris, and runService from ServiceTestBase processes what was queued. Results are read back
 * through ContentDao and the app's folder table and decrypted with KEY. Other tests fill the queue
 * without the picker: an attachment list or a pending JSON action in preferences, or an
 * ActionFactory request driven item by item.
 */
package com.renneza.timelock.pro.android.data.service;

import static com.renneza.timelock.pro.android.Looping.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import app.files.PickedItem;

import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.viewer.VaultQueueTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The folder screen hands chosen files to BackgroundService, which encrypts them into the vault. */
@RunWith(RobolectricTestRunner.class)
public class ServiceImportTest extends ServiceTestBase {
    /**
     * Formatted from 1, 2, 3 to match applyLockTime(1, 2, 3), so files stored during the tests
     * decrypt with it.
     */
    static final String KEY = TimeLockApplication.formatLockCode(1, 2, 3);

    SafeActivity screen;

    /** Opens the vault root as the clock does, and lets its first look at the service finish. */
    void openVault() throws Exception {
        app.applyLockTime(1, 2, 3);
        Intent intent = new Intent(app, SafeActivity.class).putExtra("intent_cache_passcode", KEY);
        // The service runs right after setup because opening the screen can queue work, such as
        // saved attachments or a resumed queue, that tests expect to be finished.
        screen = Robolectric.buildActivity(SafeActivity.class, intent).setup().get();
        runService();
    }

    static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Scans only the first 100 records. It returns the first match on both folder id and name, or
     * null when there is none.
     */
    ContentRecord stored(int folder, String name) {
        for (Object o : new ContentDao(app).queryPage(0, 100)) {
            ContentRecord r = (ContentRecord) o;
            if (r.getFolderId() == folder && name.equals(r.getName())) return r;
        }
        return null;
    }

    /** Picks the photo gallery in the add menu and answers the system picker with the Uris. */
    void pickFromGallery(Uri... uris) {
        screen.findViewById(R.id.add).performClick();
        // Item 0 of the add menu starts a picker, which is answered below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // photo gallery
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        Intent picked = new Intent();
        // The first Uri creates the ClipData with an empty label and the rest are added as further
        // items. Calling this with no Uris throws ArrayIndexOutOfBoundsException.
        picked.setClipData(ClipData.newRawUri("", uris[0]));
        for (int i = 1; i < uris.length; i++) picked.getClipData().addItem(new ClipData.Item(uris[i]));
        // Delivering RESULT_OK for the picker's own intent is what hands the Uris to the import.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, picked);
    }

    @Test
    public void galleryPhotosAreEncryptedIntoTheFolderWithBothThumbnails() throws Exception {
        byte[] image = png();
        File photo = new File(app.getExternalCacheDir(), "holiday.png");
        write(photo, image);
        openVault();

        pickFromGallery(Uri.fromFile(photo));
        // The progress dialog is already showing before the service runs. runService then drains
        // the queue.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // progress
        runService();

        ArrayList all = new ContentDao(app).queryPage(0, 100);
        assertEquals(1, all.size());
        ContentRecord r = (ContentRecord) all.get(0);
        assertEquals(0, r.getFolderId());
        assertEquals(FileType.Photo.ordinal(), r.getTypeCode());
        assertArrayEquals(image, readDecrypted(r.getFilePath(), KEY));
        // The plain thumbnail's path ends in "3" and the file is not empty. The encrypted copy's
        // path ends in "6" and decrypts to exactly the plain thumbnail bytes.
        assertTrue(r.getThumbnail().endsWith("3") && new File(r.getThumbnail()).length() > 0);
        assertTrue(r.getEncThumbPath().endsWith("6"));
        assertArrayEquals(read(new FileInputStream(r.getThumbnail())), readDecrypted(r.getEncThumbPath(), KEY));
        assertTrue(containsId(app.getFolder(0).getItems(), r)); // registered in the app's folder table too
        assertTrue(photo.exists()); // picked files are kept
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // progress gone
    }

    @Test
    public void aMailAttachmentIsImportedAndItsPlainCopyDeleted() throws Exception {
        // what PopupActivity's AttachmentSaveTask leaves for the next folder load
        File attachment = new File(app.getFilesDir(), System.currentTimeMillis() + "report.pdf");
        // The file name carries a millisecond prefix. The "attachments" preference holds a JSON
        // array of absolute paths, which the folder load reads when the vault opens.
        write(attachment, "%PDF-1.4 report".getBytes());
        app.getSharedPreferences("attachment", 0).edit()
                .putString("attachments", new JSONArray().put(attachment.getAbsolutePath()).toString()).commit();
        openVault();

        // The record is looked up under folder id 2147483644 by its full file name, prefix
        // included. Afterwards the plain copy must be gone.
        ContentRecord r = stored(2147483644, attachment.getName());
        assertNotNull(r);
        assertEquals(FileType.Pdf.ordinal(), r.getTypeCode());
        assertArrayEquals("%PDF-1.4 report".getBytes(), readDecrypted(r.getFilePath(), KEY));
        assertFalse(attachment.exists());
    }

    @Test
    public void aSourceThatCannotBeReadIsReportedWithTheLog() throws Exception {
        openVault();
        // The Uri names a file that was never written, so reading the source fails and nothing is
        // stored.
        pickFromGallery(Uri.fromFile(new File(app.getExternalCacheDir(), "gone.png")));
        runService();

        assertEquals(0, new ContentDao(app).queryPage(0, 100).size());
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.safe_add_notsupport), shadowOf(report).getMessage().toString());
        while (shadowOf(screen).getNextStartedActivity() != null) ; // the picker
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // e-mail the log
        idle();
        // The positive button starts a chooser whose inner intent carries the log as EXTRA_STREAM.
        // The log must name the file that failed.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File log = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(new String(read(new FileInputStream(log))).contains("gone.png"));
    }

    @Test
    public void googlePhotosThatCannotBeReadShowTheOfflineNoticeOnce() throws Exception {
        // Both content Uris have suppliers that throw, so neither can be opened. The latest dialog
        // must show the offline notice rather than the generic failure message.
        Uri[] online = {Uri.parse("content://com.google.android.apps.photos.contentprovider/1"),
                Uri.parse("content://com.google.android.apps.photos.contentprovider/2")};
        for (Uri uri : online) // items kept only online cannot be opened
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> { throw new IllegalStateException("offline"); });
        openVault();
        pickFromGallery(online);
        runService();

        assertEquals(app.getString(R.string.safe_add_google_offline),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPickServedAsASliceOfAFileIsStoredAlone() throws Exception {
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes();
        write(new File(app.getCacheDir(), "mailbox"), ("head:" + new String(pdf) + ":tail").getBytes());
        Robolectric.setupContentProvider(VaultQueueTest.MailProvider.class, "mail");
        openVault();
        pickFromGallery(Uri.parse("content://mail/1"));
        runService();

        ContentRecord r = (ContentRecord) new ContentDao(app).queryPage(0, 100).get(0);
        // The stored content must equal only the PDF bytes, without the surrounding head and tail.
        assertArrayEquals(pdf, readDecrypted(r.getFilePath(), KEY));
    }

    @Test
    public void aQueueLeftByARestartGoesOnWhereItStopped() throws Exception {
        app.applyLockTime(1, 2, 3);
        File first = new File(app.getExternalCacheDir(), "first.png");
        File second = new File(app.getExternalCacheDir(), "second.png");
        write(first, png());
        write(second, png());
        // the request as the service received it; its first file was done before the restart
        Intent request = new Intent();
        // Builds a request for two photos into folder 0 and writes it into an Intent. The
        // controller rebuilt from that Intent is executed once, and its JSON is saved as the only
        // entry under "pending_actions" in the BackgroundService.List preferences.
        ActionFactory.createFileAction(app, ActionFactory.FILE, new Object[]{first, second},
                FileType.Photo.ordinal(), 0, false, KEY, false).writeToIntent(request);
        ActionController interrupted = ActionFactory.fromIntent(app, request);
        interrupted.execute();
        app.getSharedPreferences("BackgroundService.List", 0).edit()
                .putString("pending_actions", new JSONArray().put(interrupted.toJson()).toString()).commit();

        openVault(); // the folder screen looks at the service when it opens
        ContentDao dao = new ContentDao(app);
        // Exactly two records, one per file, prove that resuming did not store anything twice. The
        // pending list must then be empty.
        assertEquals(2, dao.queryPage(0, 100).size());
        assertNotNull(stored(0, "first.png"));
        assertNotNull(stored(0, "second.png"));
        assertEquals("[]", app.getSharedPreferences("BackgroundService.List", 0).getString("pending_actions", null));
    }

    @Test
    public void anItemWhoseFolderIsGoneKeepsItsOriginalAndCounts() throws Exception {
        app.applyLockTime(1, 2, 3);
        File photo = new File(app.getExternalCacheDir(), "kept.png");
        write(photo, png());
        PickedItem picked = new PickedItem();
        picked.path = photo.getPath();
        // The same check runs for three source kinds: a File, a PickedItem holding the path, and a
        // file Uri.
        for (Object source : new Object[]{photo, picked, Uri.fromFile(photo)}) {
            ActionRequest request = (ActionRequest) ActionFactory.createFileAction(app, ActionFactory.FILE,
                    new Object[]{source}, FileType.Photo.ordinal(), 99, false, KEY, true); // folder 99 was deleted
            // processItem(0) handles the first item directly, without the service. Targeting the
            // missing folder 99 must count one error and leave the original file in place.
            request.processItem(0);
            assertEquals(1, request.errorCount);
            assertTrue(photo.exists());
        }
    }

    /**
     * Matches by row id, so a record loaded separately still counts when it has the same database
     * row.
     */
    static boolean containsId(ArrayList items, ContentRecord r) {
        for (Object o : items) if (((ContentRecord) o).getRowId() == r.getRowId()) return true;
        return false;
    }
}
