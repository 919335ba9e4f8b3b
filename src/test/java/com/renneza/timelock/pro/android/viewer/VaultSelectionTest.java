/*
 * Drives multi-select on the vault's tile grid. A long press on a tile turns selection mode on and
 * shows delete and move in place of add, and taps then toggle tiles instead of opening them. Each
 * action works on the selected set, and the test then checks the database rows, the files and the
 * tiles left on screen.
 */
package com.renneza.timelock.pro.android.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.FolderDao;
import com.renneza.timelock.pro.android.data.FolderRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Multi-select by long press, then delete, save back to the gallery or move.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultSelectionTest extends VaultHarness {

    @Test
    public void longPressStartsSelectionAndTappingTheLastSelectedEndsIt() throws Exception {
        SafeActivity vault = open(0);
        ContentRecord a = importPhoto(vault, "a.png");
        ContentRecord b = importPhoto(vault, "b.png");

        // performLongClick returns true only when a listener consumed the press, so this also
        // checks that the long press is handled.
        assertTrue(tile(vault, a.getId()).performLongClick());
        assertEquals("Multiple Selection Mode: ON", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, vault.findViewById(R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, vault.findViewById(R.id.move).getVisibility());
        assertEquals(View.GONE, vault.findViewById(R.id.add).getVisibility());

        tile(vault, b.getId()).performClick();
        assertEquals(2, vault.getSelectedItems().size());
        // In selection mode the tap selected b instead of starting a viewer, so no activity was
        // launched.
        assertNull(shadowOf(vault).getNextStartedActivity());
        // Deselecting a leaves b; deselecting b empties the selection, which turns the mode off
        // and brings back the add button.
        tile(vault, a.getId()).performClick();
        tile(vault, b.getId()).performClick();
        assertEquals("Multiple Selection Mode: OFF", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, vault.findViewById(R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, vault.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesTheSelectedItems() throws Exception {
        SafeActivity vault = open(0);
        ContentRecord keep = importPhoto(vault, "keep.png");
        ContentRecord gone = importPhoto(vault, "gone.png");

        tile(vault, gone.getId()).performLongClick();
        vault.findViewById(R.id.delete).performClick();
        // The confirmation text is the safe_delete_confirm format filled with the number of
        // selected items, here 1.
        assertEquals(String.format(app.getString(R.string.safe_delete_confirm), 1), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(1, new ContentDao(app).queryPage(0, 10).size());
        // The deleted item's stored file is removed as well, and only the kept item's row and tile
        // remain.
        assertFalse(new File(gone.getFilePath()).exists());
        assertNull(tile(vault, gone.getId()));
        assertNotNull(tile(vault, keep.getId()));
    }

    @Test
    public void saveWritesTheDecryptedPhotoToPictures() throws Exception {
        SafeActivity vault = open(0);
        ContentRecord photo = importPhoto(vault, "save.png");

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The public Pictures folder is created and storage is reported as mounted before the
        // save, so the save has a mounted folder to write into.
        pictures.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tile(vault, photo.getId()).performLongClick();
        vault.findViewById(R.id.save).performClick();
        // Waits until a saved file exists and the photo is no longer selected, since the test
        // checks both.
        settle(() -> pictures.listFiles() != null && pictures.listFiles().length > 0 && !vault.getSelectedItems().containsKey(photo.getId()));
        settle();

        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("timelock") && saved[0].getName().endsWith(".png"));
        // The saved file must equal the original PNG bytes, so the save writes the decrypted image
        // rather than the vault's stored file.
        assertArrayEquals(png(), Files.readAllBytes(saved[0].toPath()));
        assertTrue(vault.getSelectedItems().isEmpty());
    }

    @Test
    public void moveSendsTheSelectionIntoAFolderAndBackToTheParent() throws Exception {
        SafeActivity vault = open(0);
        app.createFolder("Target", 0, new FolderDao(app));
        // Takes the first folder the DAO lists as Target's id, so this relies on Target being
        // listed first.
        int target = ((FolderRecord) new FolderDao(app).queryPage(0, 1).get(0)).getId();
        ContentRecord photo = importPhoto(vault, "move.png");

        tile(vault, photo.getId()).performLongClick();
        vault.findViewById(R.id.move).performClick();
        int position = -1;
        // Finds Target's row in the move dialog by its label; if no row matches, position stays
        // -1.
        for (int i = 0; i < dialog().getListView().getAdapter().getCount(); i++) {
            if ("Target".equals(dialog().getListView().getAdapter().getItem(i))) position = i;
        }
        shadowOf(dialog()).clickOnItem(position);
        settle();
        assertEquals(target, ((ContentRecord) new ContentDao(app).queryPage(0, 1).get(0)).getFolderId());
        // A moved item's tile disappears from the folder it left.
        assertNull(tile(vault, photo.getId()));

        SafeActivity inTarget = open(target);
        tile(inTarget, photo.getId()).performLongClick();
        inTarget.findViewById(R.id.move).performClick();
        // Inside a subfolder the move list starts with a "..Parent Folder" entry, and choosing it
        // puts the item back in folder 0, its parent here.
        assertEquals("..Parent Folder", dialog().getListView().getAdapter().getItem(0));
        shadowOf(dialog()).clickOnItem(0);
        settle();
        assertEquals(0, ((ContentRecord) new ContentDao(app).queryPage(0, 1).get(0)).getFolderId());
    }
}
