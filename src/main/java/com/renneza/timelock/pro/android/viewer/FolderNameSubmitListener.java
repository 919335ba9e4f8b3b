/*
 * Handles the name dialog's positive button by reading the typed name. When the name is missing or
 * empty, it shows a toast and keeps the dialog open; otherwise it creates or renames the folder
 * according to mode and closes the dialog.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renneza.timelock.pro.android.R;

class FolderNameSubmitListener implements View.OnClickListener {
    final FolderManageActivity activity;
    private final AlertDialog dialog;
    private final int index;
    private final int mode;
    private final View view;

    FolderNameSubmitListener(FolderManageActivity activity, View view, int mode, int index, AlertDialog dialog) {
        this.activity = activity;
        this.view = view;
        this.mode = mode;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String name = null;
        if (this.view != null && (this.view instanceof EditText)) {
            name = ((EditText) this.view).getText().toString();
        }
        // This check also catches a view that is not an EditText, because name then stays null.
        if (name == null || name.length() <= 0) {
            Toast.makeText(this.activity, R.string.safe_folder_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // A mode other than 0 or 1 does nothing here, but the dialog is still dismissed.
        switch (this.mode) {
            case 0:
                this.activity.createFolder(name);
                break;
            case 1:
                this.activity.renameFolder(name, this.index);
                break;
        }
        this.dialog.dismiss();
    }
}
