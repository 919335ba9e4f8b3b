/*
 * Checks the two import queues, which are JSON arrays of file paths kept in shared preferences.
 * PopupActivity copies a mail attachment into app storage, whether it comes from a file URI or
 * from a slice a content provider serves, and appends the copy's path under "attachments". Opening
 * the vault's folder list then drains that queue and the spy photo queue under "intruders" into
 * content rows. The plainFile, settle, open, tile and png helpers come from VaultHarness.
 */
package com.renneza.timelock.pro.android.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import com.renneza.timelock.emailattachment.PopupActivity;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ContentRecord;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Mail attachments saved by PopupActivity and spy photos queued by the clock are
 * imported into their folders when the folder list loads.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultQueueTest extends VaultHarness {
    /**
     * A 15-byte PDF made of the 9-byte header line and the 6-byte end marker; every test uses it
     * as the attachment body and as the expected copy.
     */
    static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes();

    @Test
    public void mailAppAttachmentIsCopiedAndQueued() throws Exception {
        File mail = plainFile(app.getCacheDir(), "mail.bin", PDF);
        // The source file is named mail.bin, so the "attach.pdf" ending checked below does not
        // come from the source's name.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(mail), "application/pdf");
        // left during the save and back: still one copy
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, view).setup().pause().resume().get();
        settle(popup::isFinishing);
        // The extra settle after the screen finishes lets any pending work run, so the count of
        // one below also rules out a second copy saved late.
        settle();

        assertTrue(popup.isFinishing());
        assertEquals(app.getString(R.string.attachment_success), ShadowToast.getTextOfLatestToast());
        JSONArray queued = new JSONArray(app.getSharedPreferences("attachment", 0).getString("attachments", "[]"));
        assertEquals(1, queued.length());
        File copy = new File(queued.getString(0));
        assertTrue(copy.getName().endsWith("attach.pdf"));
        assertArrayEquals(PDF, Files.readAllBytes(copy.toPath()));
    }

    /** A mail app's provider that serves the attachment as a slice of its mailbox file. */
    public static class MailProvider extends VaultImportTest.MediaProvider {
        @Override public AssetFileDescriptor openAssetFile(Uri u, String mode) throws FileNotFoundException {
            File box = new File(getContext().getCacheDir(), "mailbox");
            // Start offset 5 skips the 5-byte "head:" and length 15 stops before ":tail", so the
            // descriptor covers exactly the PDF bytes of the 25-byte mailbox, and copying the
            // whole file would fail the byte check.
            return new AssetFileDescriptor(ParcelFileDescriptor.open(box, ParcelFileDescriptor.MODE_READ_ONLY), 5, PDF.length);
        }
    }

    @Test
    public void anAttachmentServedAsASliceOfAFileIsCopiedAlone() throws Exception {
        plainFile(app.getCacheDir(), "mailbox", ("head:" + new String(PDF) + ":tail").getBytes());
        Robolectric.setupContentProvider(MailProvider.class, "mail");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://mail/1"), "application/pdf");
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, view).setup().get();
        settle(popup::isFinishing);
        JSONArray queued = new JSONArray(app.getSharedPreferences("attachment", 0).getString("attachments", "[]"));
        assertArrayEquals(PDF, Files.readAllBytes(new File(queued.getString(0)).toPath()));
    }

    @Test
    public void aCallWithoutAttachmentShowsTheErrorText() throws Exception {
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, new Intent(Intent.ACTION_SEND)).setup().get();
        // ACTION_SEND with no data gives nothing to copy; the wait ends once the message view
        // shows, and the screen stays open instead of finishing.
        settle(() -> popup.findViewById(R.id.message).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.attachment_unknown), ((TextView) popup.findViewById(R.id.message)).getText().toString());
        assertFalse(popup.isFinishing());
    }

    @Test
    public void queuedSpyPhotosAndAttachmentsAreImportedIntoTheirFolders() throws Exception {
        File spy = plainFile(app.getFilesDir(), "123spy.png", png());
        File doc = plainFile(app.getFilesDir(), "456attach.pdf", PDF);
        File odd = plainFile(app.getFilesDir(), "789attach.zzz", PDF);
        app.getSharedPreferences("intruder", 0).edit().putString("intruders", new JSONArray().put(spy.getPath()).toString()).commit();
        // Three queued entries: a PDF, a file with the unknown extension .zzz and a path the test
        // never creates; only the PDF ends up as a row.
        app.getSharedPreferences("attachment", 0).edit().putString("attachments",
                new JSONArray().put(doc.getPath()).put(odd.getPath()).put("/sdcard/Download/notes").toString()).commit();

        // Opening the root folder list is what starts the import of both queues; the returned
        // screen itself is not used.
        SafeActivity vault = open(0);
        ContentDao dao = new ContentDao(app);
        settle(() -> dao.queryPage(0, 10).size() >= 2);
        // Waiting for two rows and then settling once more gives a wrongly imported third row time
        // to appear, so the exact count of 2 shows the other two entries were skipped.
        settle();

        ArrayList rows = dao.queryPage(0, 10);
        assertEquals(2, rows.size());
        // queryPage lists the attachment first and the spy photo second, hence the swapped
        // indexes.
        ContentRecord first = (ContentRecord) rows.get(1), second = (ContentRecord) rows.get(0);
        assertEquals(SPY, first.getFolderId());
        assertEquals(FileType.Photo.ordinal(), first.getFileType());
        assertEquals(ATTACHMENTS, second.getFolderId());
        assertEquals(FileType.Pdf.ordinal(), second.getFileType());
        // Both queues end as empty arrays even though two attachment entries were not imported,
        // and the imported source files are deleted.
        assertEquals("[]", app.getSharedPreferences("intruder", 0).getString("intruders", null));
        assertEquals("[]", app.getSharedPreferences("attachment", 0).getString("attachments", null));
        assertFalse(spy.exists());
        assertFalse(doc.exists());
        assertNotNull(tile(open(SPY), first.getId()));
    }
}
