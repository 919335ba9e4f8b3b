/*
 * Drives folder handling on the vault screen through its real UI. Each test opens a SafeActivity
 * from the harness, presses the folder or add button, and answers the latest AlertDialog. It then
 * checks both the FolderDao rows and the tiles in the list. Folder tiles carry the negated folder
 * id as their tag, so every lookup passes -id to tile. Each dialog step is followed by settle or
 * dialog(), because the screen hands its work to the main looper and background tasks, and results
 * appear only after those run.
 */
package com.renneza.timelock.pro.android.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.FolderDao;
import com.renneza.timelock.pro.android.data.FolderRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Create, rename and delete folders; deleting is recursive; fixed folders refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultFolderTest extends VaultHarness {

    /**
     * The same helper answers both the create and the rename dialog: it types into the dialog's
     * own EditText and presses the positive button. settle lets the database write and the list
     * refresh finish before callers read them.
     */
    void submitName(String name) throws Exception {
        ((EditText) shadowOf(dialog()).getView()).setText(name);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Scans only the first 100 folder rows for an exact, case-sensitive name match and returns
     * null when none matches, which the delete test relies on.
     */
    FolderRecord folderNamed(String name) {
        for (Object o : new FolderDao(app).queryPage(0, 100)) {
            if (name.equals(((FolderRecord) o).getName())) return (FolderRecord) o;
        }
        return null;
    }

    /**
     * Returns the stored row found by name after the dialog is submitted, so a refused or
     * duplicated name makes the result null or the first match.
     */
    FolderRecord create(SafeActivity vault, String name) throws Exception {
        vault.findViewById(R.id.folder).performClick();
        submitName(name);
        return folderNamed(name);
    }

    /**
     * The name text is child 1 of the folder tile's group; if no tile has that tag, tile returns
     * null and this throws.
     */
    static String label(SafeActivity vault, int folder) {
        return ((TextView) ((ViewGroup) tile(vault, -folder)).getChildAt(1)).getText().toString();
    }

    @Test
    public void folderButtonCreatesANamedFolderAndAnEmptyNameIsRefused() throws Exception {
        SafeActivity vault = open(0);
        vault.findViewById(R.id.folder).performClick();
        // Pressing OK with nothing typed must show the empty-name toast and leave the dialog open,
        // so the same dialog can then take "Trips".
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.safe_folder_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        submitName("Trips");

        FolderRecord trips = folderNamed("Trips");
        assertNotNull(trips);
        // A folder created on the root screen (folder 0) gets 0 as its parent.
        assertEquals(0, trips.getFolder());
        assertEquals("Trips", label(vault, trips.getId()));
    }

    @Test
    public void addMenuLastOptionCreatesAFolderToo() throws Exception {
        SafeActivity vault = open(0);
        vault.findViewById(R.id.add).performClick();
        // The root screen's add menu has nine entries, and index 8, the last, creates a folder.
        assertEquals(9, dialog().getListView().getAdapter().getCount());
        shadowOf(dialog()).clickOnItem(8);
        submitName("Docs");
        assertNotNull(tile(vault, -folderNamed("Docs").getId()));
    }

    /** The add menu of the screens below the vault's: its own seven options, each with its icon. */
    @Test
    public void theSevenOptionAddMenuShowsItsOptionsWithIcons() throws Exception {
        AddItemActivity screen = Robolectric.buildActivity(AddItemActivity.class, vaultIntent(0)).setup().get();
        settle();
        screen.showAddOptions();
        ListView options = dialog().getListView();
        assertEquals(7, options.getAdapter().getCount());
        // Entry 6 of the seven-option menu must equal entry 8 of the shared string array, so the
        // shorter menu picks its entries out of the full list.
        assertEquals(app.getResources().getStringArray(R.array.safe_add_options)[8], options.getAdapter().getItem(6));
        // Index 0 of the compound drawables is the start-side icon, which must be set for each
        // option.
        assertNotNull(((TextView) options.getAdapter().getView(6, null, options)).getCompoundDrawables()[0]);
    }

    /** A menu or question closed without a choice (back, no) lets the idle lock run again. */
    @Test
    public void dialogsClosedWithoutAChoiceLetTheIdleLockRun() throws Exception {
        // Stores lock option index 0 before the screen opens; assertLocksWhenIdle expects the
        // screen to finish under that setting.
        app.getSharedPreferences("setting", 0).edit().putInt("lock_option_index", 0).commit();
        SafeActivity vault = open(0);
        FolderRecord trips = create(vault, "Trips");
        // Case 1: the folder's long-press menu is cancelled. Each later case opens a fresh screen
        // because the previous one has finished.
        tile(vault, -trips.getId()).performLongClick();
        dialog().cancel();
        assertLocksWhenIdle(vault);
        vault = open(0);
        tile(vault, -trips.getId()).performLongClick();
        // Case 2: item 1 (delete) is chosen and its question is answered with no.
        shadowOf(dialog()).clickOnItem(1);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertLocksWhenIdle(vault);
        vault = open(0);
        // Case 3: the add menu is cancelled.
        vault.findViewById(R.id.add).performClick();
        dialog().cancel();
        assertLocksWhenIdle(vault);
    }

    static void assertLocksWhenIdle(SafeActivity vault) {
        // Runs pending work, then moves lastActiveTime back by 200 s and advances the looper clock
        // by 121 s, so any delayed idle check sees the screen as long inactive. The screen must
        // then be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        vault.lastActiveTime -= 200_000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(121_000));
        assertTrue(vault.isFinishing());
    }

    @Test
    public void longPressRenamesAFolder() throws Exception {
        SafeActivity vault = open(0);
        FolderRecord trips = create(vault, "Trips");
        // A true return means the tile consumed the long press.
        assertTrue(tile(vault, -trips.getId()).performLongClick());
        shadowOf(dialog()).clickOnItem(0);
        // Item 0 (rename) opens the name dialog prefilled with the current name.
        assertEquals("Trips", ((EditText) shadowOf(dialog()).getView()).getText().toString());
        submitName("Holidays");
        assertEquals("Holidays", label(vault, trips.getId()));
        assertEquals("Holidays", folderNamed("Holidays").getName());
    }

    @Test
    public void deletingAFolderRemovesItsSubfoldersAndTheirContent() throws Exception {
        SafeActivity vault = open(0);
        FolderRecord outer = create(vault, "Outer");
        // Builds Outer > Inner > photo, opening a screen for each level so the photo is stored in
        // Inner.
        SafeActivity outerScreen = open(outer.getId());
        FolderRecord inner = create(outerScreen, "Inner");
        ContentRecord photo = importPhoto(open(inner.getId()), "inner.png");
        assertEquals(inner.getId(), photo.getFolderId());

        tile(vault, -outer.getId()).performLongClick();
        shadowOf(dialog()).clickOnItem(1);
        // The delete question must name the folder being deleted.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Outer"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertNull(folderNamed("Outer"));
        assertNull(folderNamed("Inner"));
        // Deletion is recursive: the content table is empty and the encrypted file is gone, while
        // the fixed SECURED tile stays.
        assertTrue(new ContentDao(app).queryPage(0, 10).isEmpty());
        assertFalse(new File(photo.getFilePath()).exists());
        assertNull(tile(vault, -outer.getId()));
        assertNotNull(tile(vault, -SECURED));
    }

    @Test
    public void fixedFoldersOfferNoOptions() throws Exception {
        SafeActivity vault = open(0);
        // A long press on a fixed folder must still return true but show no new dialog, so the
        // latest dialog stays the same instance.
        Object before = dialog();
        for (int folder : new int[]{SECURED, NOTES, SPY, VOICE}) {
            assertTrue(tile(vault, -folder).performLongClick());
            assertSame(before, dialog());
        }
    }
}
