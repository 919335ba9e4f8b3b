/*
 * Covers browsing the vault through VaultHarness: opening SafeActivity at a folder number and
 * finding tiles. Tiles of the fixed folders are found under the negative of the folder number,
 * item tiles under the record id. The tests check that each tile starts the right screen with the
 * folder number and the current key from TimeLockApplication.getLockCode(). They also check that
 * the folder table the application holds for the root is released only when the root is left, and
 * that the secured folder asks for its password when one is set.
 */
package com.renneza.timelock.pro.android.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renneza.timelock.pro.android.GroupItem;
import com.renneza.timelock.pro.android.GroupType;
import com.renneza.timelock.pro.android.HeaderGroup;
import com.renneza.timelock.pro.android.NotesActivity;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.SecureActivity;
import com.renneza.timelock.pro.android.SettingActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.ViewActivity;
import com.renneza.timelock.pro.android.VoicesActivity;
import com.renneza.timelock.pro.android.data.ContentRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The folder list, opening folders and items, settings, leaving the vault.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultBrowseTest extends VaultHarness {

    @Test
    public void rootShowsFixedFoldersThenItemsUnderTheirDayAndOpensThem() throws Exception {
        SafeActivity vault = open(0);
        // Each of the four fixed folders has a tile at the root, found under its negative number.
        for (int folder : new int[]{SECURED, NOTES, SPY, VOICE}) {
            assertNotNull("folder " + folder, tile(vault, -folder));
        }
        ContentRecord photo = importPhoto(vault, "day.png");
        assertNotNull(tile(vault, photo.getId()));
        boolean header = false;
        // The row list must hold a HeaderGroup with a title: the day header above the imported
        // photo.
        for (Object row : ((SafeFolderActivity) vault).items) header |= row instanceof HeaderGroup && ((GroupItem) row).getTitle() != null;
        assertTrue(header);

        // A fixed folder tile opens another SafeActivity with the folder number and the current
        // key.
        tile(vault, -SPY).performClick();
        Intent folder = shadowOf(vault).getNextStartedActivity();
        assertEquals(SafeActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(SPY, folder.getIntExtra("folder", 0));
        assertEquals(TimeLockApplication.getLockCode(), folder.getStringExtra("intent_cache_passcode"));
        // The Notes and Voice folders open their own screens with the key.
        tile(vault, -NOTES).performClick();
        Intent notes = shadowOf(vault).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals(TimeLockApplication.getLockCode(), notes.getStringExtra("intent_cache_passcode"));
        tile(vault, -VOICE).performClick();
        Intent voices = shadowOf(vault).getNextStartedActivity();
        assertEquals(VoicesActivity.class.getName(), voices.getComponent().getClassName());
        assertEquals(TimeLockApplication.getLockCode(), voices.getStringExtra("intent_cache_passcode"));

        tile(vault, photo.getId()).performClick();
        Intent viewer = shadowOf(vault).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The photo is the first item of the root, so its index is 0 and its folder is 0.
        assertEquals(0, viewer.getIntExtra(ViewActivity.INDEX_EXTRA, -1));
        assertEquals(0, viewer.getIntExtra("folder", -1));
    }

    @Test
    public void aShelfRowWithoutItsGroupShowsGreySlots() throws Exception {
        SafeFolderActivity vault = open(0);
        ListView list = vault.findViewById(R.id.list);
        // Builds a content row and binds it at position -1, which has no group behind it; every
        // image slot of the row must then have the checked background colour.
        View row = vault.listAdapter.createItemView(0, GroupType.GroupContent.ordinal(), list);
        vault.listAdapter.bindView(-1, GroupType.GroupContent.ordinal(), row);
        for (int id : SafeFolderActivity.imageContainerIds) {
            assertEquals(0xFF545454, ((ColorDrawable) row.findViewById(id).getBackground()).getColor());
        }
    }

    @Test
    public void subfolderShowsItsTitleAndBackLeavesIt() throws Exception {
        SafeActivity spy = open(SPY);
        assertEquals(app.getString(R.string.safe_folder_spy_title), ((TextView) spy.findViewById(R.id.title)).getText().toString());
        // The add button is not shown in this folder.
        assertFalse(spy.findViewById(R.id.add).isShown());
        spy.onBackPressed();
        assertTrue(spy.isFinishing());
        // Leaving a subfolder finishes only that screen; the root's folder table stays with the
        // application.
        assertNotNull(app.getFolder(0));
    }

    @Test
    public void backAtTheRootReleasesTheFolderTable() throws Exception {
        SafeActivity vault = open(0);
        assertNotNull(app.getFolder(0).getList());
        vault.onBackPressed();
        assertTrue(vault.isFinishing());
        // Going back from the root releases the root's folder table, so getFolder(0) returns null.
        assertNull(app.getFolder(0));
    }

    @Test
    public void securedFolderAsksItsPasswordWhenOneIsSet() throws Exception {
        app.setSecuredFolderPassword(true);
        // The setting is on and a password hashed with SecureActivity.hashPasscode is stored, so
        // the tile asks for it in a dialog instead of opening the folder.
        app.getSharedPreferences("securedfolder", 0).edit().putString("passcode", SecureActivity.hashPasscode("4321")).commit();
        SafeActivity vault = open(0);

        tile(vault, -SECURED).performClick();
        // The dialog's view is the EditText; the same field is reused for the second try.
        EditText input = (EditText) shadowOf(dialog()).getView();
        input.setText("1111");
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.safe_folder_secured_password_wrong), ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the dialog open and starts nothing.
        assertTrue(dialog().isShowing());
        assertNull(shadowOf(vault).getNextStartedActivity());

        input.setText("4321");
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog().isShowing());
        // The right password closes the dialog and opens the secured folder by its number.
        assertEquals(SECURED, shadowOf(vault).getNextStartedActivity().getIntExtra("folder", 0));
    }

    @Test
    public void settingsButtonOpensTheSettings() throws Exception {
        SafeActivity vault = open(0);
        vault.findViewById(R.id.setting).performClick();
        // The settings button starts SettingActivity.
        assertEquals(SettingActivity.class.getName(), shadowOf(vault).getNextStartedActivity().getComponent().getClassName());
    }
}
