/*
 * Tests the vault screen's import paths end to end: the file browser, the system picker, the
 * camera, and the in-screen UriImportTask. importThroughBrowser picks an add-menu option, answers
 * BrowserActivity's result with file paths, and settles. The camera test registers MediaProvider
 * under MediaStore.AUTHORITY, and finishImport replays the service's finish broadcast. The
 * assertions cover ContentDao rows, and stored bytes that differ from the source but decrypt back
 * with the lock code. They also check thumbnails, which sources are kept or deleted, and which
 * dialogs, toasts and mail intents appear.
 */
package com.renneza.timelock.pro.android.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.renneza.timelock.filebrowser.BrowserActivity;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.service.ActionFactory;
import com.renneza.timelock.pro.android.data.service.ActionProcessor;

import app.files.FileTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The add menu hands photos, videos and documents to BackgroundService, which encrypts them
 * into the current folder; results and failures come back to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultImportTest extends VaultHarness {

    /** Picks the add-menu option, answers the file browser with the files, and lets the import run. */
    ArrayList<ContentRecord> importThroughBrowser(SafeActivity vault, int option, int requestCode, File... files) throws Exception {
        vault.findViewById(R.id.add).performClick();
        // The option index picks the menu entry; the started activity must be BrowserActivity with
        // the expected request code.
        shadowOf(dialog()).clickOnItem(option);
        ShadowActivity.IntentForResult started = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(BrowserActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getPath());
        // The browser's answer is a "selected_paths" list of plain file paths.
        Intent result = new Intent().putStringArrayListExtra("selected_paths", paths);
        returnResult(started.intent, result);
        ContentDao dao = new ContentDao(app);
        // Waits until the processing dialog is closed and the first page of 10 holds at least as
        // many rows as files given. More than 10 files could never meet this, and settle would
        // stop at its limits.
        settle(() -> !vault.getAddProcessingDialog().isShowing() && dao.queryPage(0, 10).size() >= files.length);
        settle();
        return dao.queryPage(0, 10);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromTheFileBrowserIsEncryptedIntoTheFolderAndShown() throws Exception {
        SafeActivity vault = open(0);
        byte[] plain = png();
        File source = plainFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "cat.png", plain);

        // Option 1 opens the file browser with request code 12345678.
        ArrayList<ContentRecord> rows = importThroughBrowser(vault, 1, 12345678, source);

        assertEquals(1, rows.size());
        ContentRecord row = rows.get(0);
        assertEquals(0, row.getFolderId());
        byte[] stored = Files.readAllBytes(new File(row.getFilePath()).toPath());
        // Stored bytes differing from the source show the file was encrypted, while the source
        // itself is kept.
        assertFalse(Arrays.equals(plain, stored));
        assertTrue(new File(row.getEncThumb()).exists());
        assertTrue(source.exists());
        // Content tiles use the positive record id as their tag.
        assertNotNull(tile(vault, row.getId()));
    }

    @Test
    public void photoFromTheSystemPickerIsImported() throws Exception {
        SafeActivity vault = open(0);
        File picked = plainFile(app.getCacheDir(), "picked.png", png());
        vault.findViewById(R.id.add).performClick();
        shadowOf(dialog()).clickOnItem(0);
        ShadowActivity.IntentForResult started = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        returnResult(started.intent, new Intent().setData(Uri.fromFile(picked)));
        ContentDao dao = new ContentDao(app);
        settle(() -> !dao.queryPage(0, 1).isEmpty());
        settle();

        ContentRecord row = (ContentRecord) dao.queryPage(0, 1).get(0);
        assertEquals(FileType.Photo.ordinal(), row.getFileType());
        assertNotNull(tile(vault, row.getId()));
        // A picked source is kept after import.
        assertTrue(picked.exists());
    }

    @Test
    public void documentFromTheFileBrowserIsImported() throws Exception {
        SafeActivity vault = open(0);
        File pdf = plainFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "plan.pdf", "%PDF-1.4\n%%EOF\n".getBytes());

        // Option 7 opens the file browser with request code 12345676; the row must be typed as
        // FileType.Pdf.
        ArrayList<ContentRecord> rows = importThroughBrowser(vault, 7, 12345676, pdf);

        assertEquals(1, rows.size());
        assertEquals(FileType.Pdf.ordinal(), rows.get(0).getFileType());
        assertNotNull(tile(vault, rows.get(0).getId()));
    }

    /**
     * Test stand-in for the device's media provider: the platform offers a file:// capture output
     * leaving the app to its "scan_file" call and sends the Uri it answers; this one indexes nothing
     * and answers the file's own Uri, so the camera gets the file the app named.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Whatever the method, the answer puts a file Uri built from arg under EXTRA_STREAM. All
         * other provider operations return nothing.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Sources kept by an import from file URIs are deleted when the user says yes. */
    @Test
    public void keptSourcesGivenAsFileUrisAreDeletedOnYes() throws Exception {
        File kept = plainFile(app.getCacheDir(), "kept.png", png());
        ActionProcessor done = new ActionProcessor(app);
        // A single file Uri as the item list, photo type, folder 0.
        done.setItems(new Object[]{Uri.fromFile(kept)}, FileType.Photo.ordinal(), 0, false, "", false);
        // The listener is called directly, so no dialog is passed; the positive button must delete
        // the file behind the Uri.
        new FileDeleteListener(open(0), done).onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertFalse(kept.exists());
    }

    @Test
    public void photoAndVideoFromTheCameraAreEncryptedIntoTheFolder() throws Exception {
        // The provider must be registered before the screen opens, so the screen's capture flow
        // reaches it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        SafeActivity vault = open(0);
        vault.findViewById(R.id.add).performClick();
        shadowOf(dialog()).clickOnItem(4);
        ShadowActivity.IntentForResult started = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("file", output.getScheme());
        // The camera app writes the picture to the output it was given.
        byte[] plain = png();
        File photo = plainFile(new File(output.getPath()).getParentFile(), output.getLastPathSegment(), plain);

        // The result intent is empty, so the screen must import from the output it chose rather
        // than from result data.
        returnResult(started.intent, new Intent());
        ContentDao dao = new ContentDao(app);
        settle(() -> !dao.queryPage(0, 1).isEmpty());
        settle();

        ContentRecord row = (ContentRecord) dao.queryPage(0, 1).get(0);
        assertEquals(FileType.Photo.ordinal(), row.getFileType());
        assertEquals(0, row.getFolderId());
        assertFalse(Arrays.equals(plain, Files.readAllBytes(new File(row.getFilePath()).toPath())));
        File decrypted = new File(app.getCacheDir(), "decrypted");
        // Decrypting with the lock code from vaultIntent restores the original bytes, which shows
        // the import used that code as its key.
        FileTools.copyDecrypt(new File(row.getFilePath()), decrypted, TimeLockApplication.getLockCode(), null);
        assertArrayEquals(plain, Files.readAllBytes(decrypted.toPath()));
        assertTrue(new File(row.getThumbnail()).exists());
        assertTrue(new File(row.getEncThumb()).exists());
        // Unlike browser and picker imports, the camera's own file is removed after import.
        assertFalse(photo.exists());
        assertNotNull(tile(vault, row.getId()));

        // A video: the camera app (found by the package manager) names the file and returns its Uri.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "com.android.camera";
        // Registers a camera activity for video capture so the package manager can find one;
        // option 5 then starts video capture.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        vault.findViewById(R.id.add).performClick();
        shadowOf(dialog()).clickOnItem(5);
        started = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
        File video = plainFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "clip.mp4", plain);
        returnResult(started.intent, new Intent().setData(Uri.fromFile(video)));
        // Waits until the first page holds two rows.
        settle(() -> dao.queryPage(0, 2).size() == 2);
        settle();

        // The video is now the first row, so the newest import comes first.
        row = (ContentRecord) dao.queryPage(0, 1).get(0);
        assertEquals(FileType.Video.ordinal(), row.getFileType());
        FileTools.copyDecrypt(new File(row.getFilePath()), decrypted, TimeLockApplication.getLockCode(), null);
        assertArrayEquals(plain, Files.readAllBytes(decrypted.toPath()));
        assertFalse(video.exists());
    }

    /**
     * Returns the first dialog that is still showing and whose message equals the text, or null if
     * none does. String.valueOf turns a null message into "null" instead of throwing.
     */
    static AlertDialog shown(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return (AlertDialog) d;
        }
        return null;
    }

    /** Delivers a finished import the way BackgroundService reports it, while the screen follows it. */
    void finishImport(SafeActivity vault, int errors, File log) throws Exception {
        // Shows the progress dialog first, so the test can check that the finish closes it.
        vault.showAddProgress();
        // Builds the finished action through the factory with the log file as its item. It then
        // sets the error count and log path and writes it into a "my-event" intent with working
        // set to false. LocalBroadcastManager delivers that intent once the looper idles.
        ActionProcessor done = (ActionProcessor) ActionFactory.createFileAction(app, ActionFactory.FILE,
                new Object[]{log}, FileType.Photo.ordinal(), 0, false, TimeLockApplication.getLockCode(), false);
        done.errorCount = errors;
        done.logPath = log.getPath();
        Intent event = new Intent("my-event").putExtra("working", false);
        done.writeToIntent(event);
        LocalBroadcastManager.getInstance(app).sendBroadcast(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedImportsShowTheirDialogsAndOfferToMailTheLog() throws Exception {
        SafeActivity vault = open(0);
        File log = plainFile(app.getCacheDir(), "import.log", "log".getBytes());

        // An error count of 2509 must close the progress dialog and show the offline message.
        finishImport(vault, 2509, log);
        assertFalse(vault.getAddProcessingDialog().isShowing());
        assertNotNull(shown(app.getString(R.string.safe_add_google_offline)));

        // With one error, the not-supported dialog's yes button must start a chooser for a
        // message/rfc822 mail with the log attached as EXTRA_STREAM.
        finishImport(vault, 1, log);
        shown(app.getString(R.string.safe_add_notsupport)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(vault).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The in-screen importer: failed items keep their source and no temp copy, missing files give one notice. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void failedItemsKeepTheirSourceLeaveNoTempCopyAndNoticeOnce() throws Exception {
        SafeActivity vault = open(0);
        // nanoTime makes the content unique, so a temp file left by an earlier run cannot match
        // it.
        byte[] broken = ("not a picture " + System.nanoTime()).getBytes();
        File source = plainFile(app.getCacheDir(), "broken.png", broken);
        // One file that exists but is not a picture, and two paths that do not exist.
        Uri[] uris = {Uri.fromFile(source), Uri.fromFile(new File("/gone/a.png")), Uri.fromFile(new File("/gone/b.png"))};
        UriImportTask task = new UriImportTask(vault, uris, FileType.Photo.ordinal(), 0, true);
        task.execute(new Void[0]);
        // The task is run directly rather than through the screen; settling stops once it reports
        // FINISHED.
        settle(() -> task.getStatus() == AsyncTask.Status.FINISHED);

        assertTrue(source.exists());
        // createTempFile is used only to find the temp directory. The empty file it makes can
        // never equal the broken bytes, and no "mbu" file may hold a copy of the failed source.
        for (File f : File.createTempFile("mbu", null).getParentFile().listFiles((d, n) -> n.startsWith("mbu"))) {
            assertFalse(f.getName(), Arrays.equals(broken, Files.readAllBytes(f.toPath())));
        }
        // The missing files must produce the file-browse not-supported toast, not the offline
        // dialog.
        assertEquals(app.getString(R.string.safe_add_notsupport_filebrowse), ShadowToast.getTextOfLatestToast());
        assertNull(shown(app.getString(R.string.safe_add_google_offline)));
    }
}
