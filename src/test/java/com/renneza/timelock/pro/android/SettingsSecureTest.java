/*
 * Drives SecureActivity, reached by clicking the secured row on the settings screen, through its
 * visibility switch and password dialogs. Every helper looks the dialog up again from ShadowDialog
 * after the looper idles, types into its fields by id and presses its positive button. A wrong
 * entry shows a toast and leaves the dialog open. Stored state is read back through
 * SecureActivity.hasPasscode and matchesPasscode, while the application flags only change after
 * controller.pause().
 */
package com.renneza.timelock.pro.android;

import static com.renneza.timelock.pro.android.Looping.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The secured folder row: visibility in the root, and the password's on, off and change paths. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSecureTest extends SettingsTestBase {
    /**
     * Kept so tests can pause the screen, which is when the visible and password flags reach the
     * application.
     */
    private ActivityController<SecureActivity> controller;
    private SecureActivity secure;

    @Before
    public void openSecure() {
        // Built from the Intent that clicking the secured row started, so the screen gets the same
        // extras the settings screen passed.
        controller = Robolectric.buildActivity(SecureActivity.class,
                click(openSettings(), R.id.settingSecured, SecureActivity.class.getName())).setup();
        secure = controller.get();
    }

    private AlertDialog dialog() {
        idle(); // the dialog's show listener (which takes over its OK button) runs from the looper
        // Always returns the latest dialog, so after a new click it refers to the newly shown one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Looks the dialog up on every call, so the field is found in whichever password dialog is
     * current.
     */
    private void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    private void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Turns the password on from the off state: the click opens the dialog asking for the new
     * password twice, and matching entries are accepted.
     */
    private void setPassword(String password) {
        secure.findViewById(R.id.securedFolderPassword).performClick();
        type(R.id.changepassNewPassword, password);
        type(R.id.changepassNewPasswordRepeat, password);
        ok();
    }

    @Test
    public void visibleSwitchHidesTheFolderFromTheRoot() {
        // The root lists a tile with id Integer.MAX_VALUE before the switch is touched.
        assertTrue(rootFolderIds().contains(Integer.MAX_VALUE));
        secure.findViewById(R.id.securedFolderVisible).performClick();
        // The visible flag reaches the application only on pause, after which the rebuilt root no
        // longer lists that tile.
        controller.pause();
        assertFalse(app.isSecuredFolderVisible());
        assertFalse(rootFolderIds().contains(Integer.MAX_VALUE));
    }

    @Test
    public void passwordOnAsksForANewOneTwice() {
        secure.findViewById(R.id.securedFolderPassword).performClick();
        // With no password set, the dialog hides the old-password field.
        assertEquals(View.GONE, dialog().findViewById(R.id.changepassOldPassword).getVisibility());
        type(R.id.changepassNewPassword, "abc");
        type(R.id.changepassNewPasswordRepeat, "abd");
        // Mismatched entries give the repeat-wrong toast, keep the dialog open and store nothing.
        ok();
        assertEquals(secure.getString(R.string.secured_folder_change_repeat_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertFalse(SecureActivity.hasPasscode(secure));
        type(R.id.changepassNewPasswordRepeat, "abc");
        // With both fields equal to abc, the dialog closes and abc is stored.
        ok();
        assertFalse(dialog().isShowing());
        assertTrue(SecureActivity.matchesPasscode(secure, "abc"));
        controller.pause();
        assertTrue(app.isSecuredFolderPassword());
    }

    /** The password dialog's field has no id: the first EditText of the dialog. */
    private static EditText firstEdit(View view) {
        // Searches depth-first, children in order, and returns null when the tree holds no
        // EditText; callers use the result directly.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void passwordOffNeedsTheCurrentPassword() {
        setPassword("abc");
        secure.findViewById(R.id.securedFolderPassword).performClick();
        // Turning the password off asks for the current one; a wrong entry gives the
        // password-wrong toast and keeps the dialog open.
        firstEdit(dialog().getWindow().getDecorView()).setText("abd");
        ok();
        assertEquals(secure.getString(R.string.safe_folder_secured_password_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        firstEdit(dialog().getWindow().getDecorView()).setText("abc");
        ok();
        assertFalse(dialog().isShowing());
        controller.pause();
        assertFalse(app.isSecuredFolderPassword());
    }

    @Test
    public void changeChecksTheOldPasswordThenStoresTheNewOne() {
        // While no password exists, the change row opens no dialog.
        secure.findViewById(R.id.securedFolderChange).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        setPassword("abc");
        secure.findViewById(R.id.securedFolderChange).performClick();
        // Once a password exists, the change dialog also shows the old-password field.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.changepassOldPassword).getVisibility());
        type(R.id.changepassOldPassword, "xyz");
        type(R.id.changepassNewPassword, "def");
        type(R.id.changepassNewPasswordRepeat, "def");
        ok();
        // A wrong old password rejects the change, and abc stays stored.
        assertEquals(secure.getString(R.string.secured_folder_change_oldpass_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(SecureActivity.matchesPasscode(secure, "abc"));
        type(R.id.changepassOldPassword, "abc");
        // An empty new password is rejected even with the correct old one; the repeat field still
        // holds def from the try above.
        type(R.id.changepassNewPassword, "");
        ok();
        assertEquals(secure.getString(R.string.secured_folder_change_newpass_wrong), ShadowToast.getTextOfLatestToast());
        type(R.id.changepassNewPassword, "def");
        // With the old password right and both new fields set to def, the dialog closes and only
        // def matches.
        ok();
        assertFalse(dialog().isShowing());
        assertTrue(SecureActivity.matchesPasscode(secure, "def"));
        assertFalse(SecureActivity.matchesPasscode(secure, "abc"));
    }
}
