/*
 * Exercises the viewer's share dialog, a four-item list in which each test picks one position
 * through chooseShareOption. Each test imports items through ViewerTestBase and opens the viewer.
 * It then advances the main looper, for the timed slideshow, or polls until the progress dialog
 * closes, for delete, save and e-mail. Results are read from the title, the folder table, the file
 * system, sent broadcasts and started activities. soundPool reaches into the SoundPlayer singleton
 * so the shadow can report which sound resource played.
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
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import app.files.SoundPlayer;
import com.renneza.timelock.pro.android.data.ContentRecord;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewerShareTest extends ViewerTestBase {

    @Test
    public void slideshowShowsTheNextItemEveryThreeSecondsUntilStopped() throws Exception {
        importItem("a.pdf", FileType.Pdf, pdf());
        importItem("b.pdf", FileType.Pdf, pdf());
        importItem("c.pdf", FileType.Pdf, pdf());
        ViewActivity viewer = openViewer(0);
        View stop = viewer.findViewById(R.id.stopSlideshow);
        // The stop button stays GONE until option 0 starts the slideshow.
        assertEquals(View.GONE, stop.getVisibility());
        chooseShareOption(viewer, 0);
        assertEquals(View.VISIBLE, stop.getVisibility());

        // Each settle adds 20 × 50 = 1000 ms of looper time. So 3000 ms reaches the first step,
        // and every later 2000 ms wait plus the preceding settle makes another 3000 ms: steps land
        // at 3000, 6000 and 9000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        settle(viewer);
        assertEquals("2/3", title(viewer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        settle(viewer);
        assertEquals("3/3", title(viewer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        settle(viewer);
        assertEquals("1/3", title(viewer)); // wraps to the first

        // Stopping hides the button and shows the header again. The following 6000 ms covers two
        // would-be steps, yet the title stays at 1/3, which proves the timer was removed.
        stop.performClick();
        assertEquals(View.GONE, stop.getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.header).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        settle(viewer);
        assertEquals("1/3", title(viewer));
    }

    @Test
    public void deleteRemovesTheCurrentItemWithTheDeleteSound() throws Exception {
        ContentRecord first = importItem("a.pdf", FileType.Pdf, pdf());
        importItem("b.pdf", FileType.Pdf, pdf());
        ViewActivity viewer = openViewer(0);
        // Option 1 deletes. The progress dialog is captured right after the click, and await polls
        // until that same dialog is no longer showing.
        chooseShareOption(viewer, 1);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !progress.isShowing());

        // The remaining item is renumbered to 1/1.
        assertEquals("1/1", title(viewer));
        assertEquals("b.pdf", ViewerPagerTest.name(currentPage(viewer)));
        assertEquals(1, app.getFolderEntries(0).size());
        assertFalse(app.getFolderEntries(0).contains(first));
        // Deleting removes the encrypted file from disk as well as the record from the folder.
        assertFalse(new File(first.getFilePath()).exists());
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.delete));

        // deleting the last item leaves the viewer
        chooseShareOption(viewer, 1);
        // When the folder is empty the viewer finishes instead of showing an empty pager.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !again.isShowing());
        assertTrue(viewer.isFinishing());
        assertTrue(app.getFolderEntries(0).isEmpty());
    }

    @Test
    public void saveToGalleryWritesTheDecryptedPhotoToPictures() throws Exception {
        // The Pictures directory is created and storage is marked mounted before saving, because
        // the save writes into that directory.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] photo = png(5, 5);
        importItem("cat.png", FileType.Photo, photo);
        ViewActivity viewer = openViewer(0);
        chooseShareOption(viewer, 2);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !progress.isShowing());

        // Only names matching timelock*.png are counted, and exactly one must exist. Its bytes
        // equal the original PNG, so the saved copy is decrypted.
        File[] saved = pictures.listFiles((dir, name) -> name.startsWith("timelock") && name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertArrayEquals(photo, read(saved[0].getPath()));
        // The first broadcast the app sent must be a media scanner request for exactly the saved
        // file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void emailSendsADecryptedCopy() throws Exception {
        // The e-mail export runs with mounted external storage and an existing DCIM directory.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        importItem("party.mp4", FileType.Video, VIDEO);
        ViewActivity viewer = openViewer(0);
        chooseShareOption(viewer, 3);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !progress.isShowing());

        // The chooser wraps an ACTION_SEND of type message/rfc822. Its attachment keeps the .mp4
        // extension and holds the plain VIDEO bytes.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(attachment.getPath().endsWith(".mp4"));
        assertArrayEquals(VIDEO, read(attachment.getPath()));
    }

    /**
     * Opens the share dialog and asserts that it has four items, so a changed menu fails here
     * rather than silently choosing another action. It then clicks the given position and idles
     * the looper so the chosen action starts.
     */
    static void chooseShareOption(ViewActivity viewer, int option) {
        viewer.findViewById(R.id.share).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, shadowOf(options).getItems().length);
        shadowOf(options).clickOnItem(option);
        idle();
    }

    /**
     * Reads the private field soundPool of SoundPlayer.getInstance() by reflection. Renaming that
     * field breaks every test that calls this method.
     */
    static SoundPool soundPool() throws Exception {
        Field pool = SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return (SoundPool) pool.get(SoundPlayer.getInstance());
    }
}
