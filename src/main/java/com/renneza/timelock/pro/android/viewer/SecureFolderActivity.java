/*
 * Guards the secured folder behind an optional password. A click at position -Integer.MAX_VALUE
 * goes to onSecuredFolderClicked. That method opens the folder at once, or shows a masked input
 * dialog when the application requires a password. PasswordSubmitListener sends the typed text to
 * verifyPassword, which opens the folder only on a match.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SecureActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;

public class SecureFolderActivity extends ImportActivity {
    private void onSecuredFolderClicked() {
        if (((TimeLockApplication) getApplication()).isSecuredFolderPassword()) {
            askPassword();
        } else {
            openSecuredFolder();
        }
    }

    private void askPassword() {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHint(R.string.safe_folder_secured_input_hint);
        AlertDialog.Builder view = new AlertDialog.Builder(this).setTitle(R.string.safe_folder_secured_input).setView(input);
        view.setNegativeButton(R.string.changecode_button_cancel, null);
        view.setPositiveButton(R.string.btn_ok1, null);
        AlertDialog dialog = view.create();
        View.OnClickListener listener = new PasswordSubmitListener(this, input, dialog);
        dialog.setOnShowListener(new PasswordDialogShowListener(this, listener));
        dialog.show();
    }

    private void openSecuredFolder() {
        // Calls the parent directly, so this class's onItemClicked is skipped and the password
        // check does not run again.
        super.onItemClicked(-Integer.MAX_VALUE);
    }

    void verifyPassword(String password, DialogInterface dialog) {
        // On a wrong password the dialog stays open for another try.
        if (SecureActivity.matchesPasscode(getApplicationContext(), password)) {
            dialog.dismiss();
            openSecuredFolder();
            return;
        }
        Toast.makeText(this, R.string.safe_folder_secured_password_wrong, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onItemClicked(int position) {
        // Only -Integer.MAX_VALUE is intercepted; every other position goes to the parent.
        if ((-position) == Integer.MAX_VALUE) {
            onSecuredFolderClicked();
        } else {
            super.onItemClicked(position);
        }
    }
}
