/*
 * Extends VaultHarness and uses its helpers open, importPhoto, tile, settle, controller and app,
 * whose code is outside these files. The first test imports a photo, which leaves a plain
 * thumbnail file. Reopening the vault with the cache option off deletes that file while the tile
 * still shows a decoded thumbnail; reopening with the option on writes the same bytes back. The
 * second test starts a passcode change through BackgroundService, waits for the restart dialog,
 * and checks that its button finishes the vault.
 */
package com.renneza.timelock.pro.android.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.os.Looper;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.service.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The first open checks the plain thumbnail cache against the cache option; a
 * finished passcode change stores the new lock time and asks for a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultBackgroundTest extends VaultHarness {

    /** The tile's image is replaced by the decoded thumbnail, not left on the placeholder icon. */
    boolean showsThumbnail(SafeActivity vault, ContentRecord photo) throws Exception {
        // The tile's first child is the ImageView that holds the thumbnail.
        ImageView image = (ImageView) ((ViewGroup) tile(vault, photo.getId())).getChildAt(0);
        // The thumbnail loads after the vault opens, so settle is given the check before it is
        // read a final time. The bitmap is compared by identity with the app icon, which is the
        // placeholder image.
        settle(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != ((SafeFolderActivity) vault).getAppIcon());
        return ((BitmapDrawable) image.getDrawable()).getBitmap() != ((SafeFolderActivity) vault).getAppIcon();
    }

    @Test
    public void firstOpenSyncsThePlainThumbnailsWithTheCacheOption() throws Exception {
        ContentRecord photo = importPhoto(open(0), "cache.png");
        File plain = new File(photo.getThumbnail());
        // The bytes are kept before the option is turned off so the restored file can be compared
        // with them.
        byte[] thumbnail = Files.readAllBytes(plain.toPath());

        app.setCacheOptionEnabled(false);
        SafeActivity vault = open(0);
        // Opening with the option off removes the plain thumbnail, yet the tile still shows the
        // picture.
        assertFalse(plain.exists());
        assertTrue(showsThumbnail(vault, photo));
        // No processing dialog is left on screen after the sync.
        assertFalse(vault.getAddProcessingDialog().isShowing());

        app.setCacheOptionEnabled(true);
        vault = open(0);
        // Turning the option back on writes the same bytes back to the same path.
        assertArrayEquals(thumbnail, Files.readAllBytes(plain.toPath()));
        assertTrue(showsThumbnail(vault, photo));
    }

    @Test
    public void finishedPasscodeChangeStoresTheNewTimeAndAsksForARestart() throws Exception {
        SafeActivity vault = open(0);
        importPhoto(vault, "key.png");
        // The key for 8:09:10 is passed together with the same hour, minute and second as separate
        // numbers.
        String newCode = TimeLockApplication.formatLockCode(8, 9, 10);

        BackgroundService.startPasscodeAction(vault, vault.getPasscode(), newCode, 8, 9, 10);
        // The vault is paused and resumed before the restart dialog is awaited.
        controller.pause();
        controller.resume();
        String restart = app.getString(R.string.changepasscode_restart);
        settle(() -> {
            // Every shown dialog is checked, not only the newest, for one still showing the
            // restart message.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && restart.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return true;
            return false;
        });

        assertEquals("Change passcode success!!!", ShadowToast.getTextOfLatestToast());
        // The application's key is now the new one.
        assertEquals(newCode, TimeLockApplication.getLockCode());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(restart, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work the click posted, so the vault is finishing before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vault.isFinishing());
    }
}
