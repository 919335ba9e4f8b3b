/*
 * Settings screen for the secured folder, with two switches (visibility and password protection)
 * and a change-passcode dialog. Switch values are read from the application on resume, held in
 * fields while the screen is open, and written back on pause only when they differ. The passcode
 * is kept in the "securedfolder" shared preferences as the string returned by
 * CryptoUtil.sha256Hex. The public static helpers hash, store, read and compare it for any
 * Context. Both dialogs are built with null button handlers, and their listeners are attached
 * through an OnShowListener.
 */
package com.renneza.timelock.pro.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.files.CryptoUtil;

public class SecureActivity extends LockTimeoutActivity {

    /**
     * Pending switch values, compared with the application's values on pause.
     */
    boolean folderVisible;
    boolean passwordProtected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_securedfolder);
        setupListeners();
    }

    private void closeScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final TimeLockApplication app = (TimeLockApplication) getApplication();
        folderVisible = app.isSecuredFolderVisible();
        passwordProtected = app.isSecuredFolderPassword();
        updateIcons(folderVisible, passwordProtected);
    }

    @Override
    protected void onPause() {
        super.onPause();
        final TimeLockApplication app = (TimeLockApplication) getApplication();
        // A visibility change also calls updateFolderPage with Integer.MAX_VALUE and the new
        // visibility.
        if (folderVisible != app.isSecuredFolderVisible()) {
            app.setSecuredFolderVisible(folderVisible);
            app.updateFolderPage(Integer.MAX_VALUE,
                    folderVisible);
        }
        // The password flag is saved separately, and only when it has changed.
        if (passwordProtected != app.isSecuredFolderPassword()) {
            app.setSecuredFolderPassword(passwordProtected);
        }
    }

    /**
     * A match dismisses the dialog and turns the switch off. A mismatch leaves the dialog open and
     * shows a short toast.
     */
    void confirmPasscode(String passcode, DialogInterface dialog) {
        if (matchesPasscode(getApplicationContext(), passcode)) {
            dialog.dismiss();
            disablePassword();
        } else {
            Toast.makeText(this, R.string.safe_folder_secured_password_wrong,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts the switch drawable in the right-hand compound slot of each row; the left, top and
     * bottom slots stay empty.
     */
    private void updateIcons(boolean visibility, boolean password) {
        ((TextView) findViewById(R.id.securedFolderVisible))
                .setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        visibility ? getSwitchOnDrawable()
                                : getSwitchOffDrawable(),
                        null);
        ((TextView) findViewById(R.id.securedFolderPassword))
                .setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        password ? getSwitchOnDrawable()
                                : getSwitchOffDrawable(),
                        null);
    }

    /**
     * Returns the hex string from CryptoUtil.sha256Hex; if it throws, the result stays empty.
     */
    public static final String hashPasscode(String passcode) {
        String hashcode = "";
        try {
            hashcode = CryptoUtil.sha256Hex(passcode);
        } catch (Exception e) {    }
        return hashcode;
    }

    /**
     * True only when the stored value is not empty; a missing key reads as the default and counts
     * as no passcode.
     */
    public static boolean hasPasscode(Context context) {
        String passcode = getPasscode(context);
        return passcode != null && passcode.length() > 0;
    }

    /**
     * Hashes the input and compares it with the stored hash; null input is rejected before
     * hashing.
     */
    public static boolean matchesPasscode(Context context, String passcode) {
        return passcode != null && hashPasscode(passcode).equals(getPasscode(context));
    }

    /**
     * Returns the stored hash, not the typed passcode, with an empty string as the default.
     */
    public static String getPasscode(Context context) {
        SharedPreferences pref = context.getSharedPreferences("securedfolder",
                Context.MODE_PRIVATE);
        return pref.getString("passcode", "");
    }

    private void setupListeners() {
        findViewById(R.id.securedFolderVisible).setOnClickListener(
                new SecureFolderVisibilityListener(this));
        findViewById(R.id.securedFolderPassword).setOnClickListener(
                new SecureToggleListener(this));
        findViewById(R.id.securedFolderChange).setOnClickListener(
                new SecureLockedClickListener(this));
    }

    /**
     * Hashes before storing, so the preference holds the digest rather than the typed text.
     */
    static void savePasscode(Context context, String passcode) {
        String hashcode = hashPasscode(passcode);
        storePasscode(context, hashcode);
    }

    /**
     * commit writes synchronously, so the value is stored by the time this returns.
     */
    private static void storePasscode(Context context, String hashcode) {
        SharedPreferences pref = context.getSharedPreferences("securedfolder",
                Context.MODE_PRIVATE);
        pref.edit().putString("passcode", hashcode).commit();
    }

    /**
     * The positive button has no handler here. A PasswordConfirmListener is attached when the
     * dialog is shown, and confirmPasscode dismisses the dialog itself only on a match.
     */
    final void showPasswordDialog() {
        final EditText editText = new EditText(this);
        // No-suggestions flag combined with the password variation for the passcode field.
        editText.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setHint(R.string.safe_folder_secured_input_hint);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.safe_folder_secured_input)
                .setView(editText)
                .setNegativeButton(R.string.changecode_button_cancel, null)
                .setPositiveButton(R.string.btn_ok1, null).create();
        PasswordConfirmListener listener = new PasswordConfirmListener(
                this, editText, dialog);
        dialog.setOnShowListener(new SecurePasswordDialogShowListener(this,
                listener));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    /**
     * The old-password field is hidden when nothing is stored, for example right after
     * togglePasswordProtection has cleared the stored value.
     */
    final void showChangeDialog() {
        final LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_securedfolder_changepass, null);
        if (!hasPasscode(getApplicationContext())) {
            View oldPassword = view.findViewById(R.id.changepassOldPassword);
            oldPassword.setVisibility(View.GONE);
        }
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.secured_folder_change_title)
                .setView(view)
                .setNegativeButton(R.string.changecode_button_cancel, null)
                .setPositiveButton(R.string.btn_ok1, null).create();
        ChangePasswordClickListener listener = new ChangePasswordClickListener(
                this, view, dialog);
        dialog.setOnShowListener(new SecureDialogShowListener(this, listener));
        dialog.show();
    }

    /**
     * Only the field and the icon change here; the application receives the new value on pause.
     */
    private void disablePassword() {
        passwordProtected = false;
        ((TextView) findViewById(R.id.securedFolderPassword))
                .setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getSwitchOffDrawable(), null);
    }

    /**
     * Flips the flag and its icon, clears the stored hash and opens the change dialog, whichever
     * way the switch moved.
     */
    final void togglePasswordProtection() {
        passwordProtected = !passwordProtected;
        ((TextView) findViewById(R.id.securedFolderPassword))
                .setCompoundDrawablesWithIntrinsicBounds(null, null,
                        passwordProtected ? getSwitchOnDrawable()
                                : getSwitchOffDrawable(), null);

        // Reset password
        storePasscode(getApplicationContext(), "");
        showChangeDialog();
    }

    /**
     * Loaded on first use, so each redraw reuses the same two drawables.
     */
    private Drawable switchOnDrawable;
    private Drawable switchOffDrawable;

    final Drawable getSwitchOnDrawable() {
        if (switchOnDrawable == null) {
            switchOnDrawable = getResources().getDrawable(R.drawable.switch_on);
        }
        return switchOnDrawable;
    }

    final Drawable getSwitchOffDrawable() {
        if (switchOffDrawable == null) {
            switchOffDrawable = getResources()
                    .getDrawable(R.drawable.switch_off);
        }
        return switchOffDrawable;
    }
}
