/*
 * Creates, renames and deletes user folders from dialogs. A folder tap goes to canSelect, which
 * offers the options menu unless the index is a fixed folder. FolderOptionListener then opens the
 * name dialog in rename mode or the delete confirmation. The name dialog serves both create and
 * rename: mode 0 creates under the current folder and mode 1 renames, each through a background
 * task that reloads the items when done. markIdle is called while a menu or confirmation is open,
 * and markActive by the listeners that close it.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ExtendedRecord;

public class FolderManageActivity extends SecureFolderActivity {
    /**
     * The folder is added under getCurrentFolderId() in a background task, and the list reloads
     * afterwards.
     */
    void createFolder(String name) {
        runTask(new CreateFolderTask(this, name));
    }

    /**
     * Renames the folder at position in a background task and reloads the list afterwards.
     */
    void renameFolder(String name, int position) {
        runTask(new RenameFolderTask(this, name, position));
    }

    /**
     * type 0 creates a folder and type 1 renames the folder at position; position is ignored when
     * creating.
     */
    void showFolderNameDialog(String name, int type, int position) {
        LayoutInflater factory = LayoutInflater.from(this);
        View input = factory.inflate(R.layout.activity_safe_folder_name, null);
        // The name is set only when the root of the inflated layout is itself an EditText;
        // otherwise FolderNameSubmitListener finds no name and never submits.
        if (input instanceof EditText) {
            ((EditText) input).setText(name);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.safe_folder_name_title).setView(input);
        builder.setNeutralButton(R.string.btn_cancel, null);
        // Both buttons get null listeners here. The real positive handler is attached once the
        // dialog is shown, and FolderNameSubmitListener dismisses the dialog only after it gets a
        // non-empty name.
        builder.setPositiveButton(R.string.btn_ok, null);
        final AlertDialog alertDialog = builder.create();
        FolderNameSubmitListener listener = new FolderNameSubmitListener(this, input, type, position, alertDialog);
        alertDialog.setOnShowListener(new FolderNameDialogShowListener(this, listener));
        alertDialog.show();
    }

    @Override
    protected void onCreateFolder() {
        Log.d("meobudebug", "create folder!!!");
        showFolderNameDialog("", 0, 0);
    }

    @Override
    protected boolean canSelect(int index) {
        // Integer.MAX_VALUE, 2147483646, 2147483645 (voice), 2147483644 (attachments) and
        // 2147483642 (the spy camera folder) are fixed folders and get no options menu. True is
        // returned either way.
        if (index == Integer.MAX_VALUE || index == 2147483646 || index == 2147483645 || index == 2147483644 || index == 2147483642) {
            Log.d("meobudebug", "try to edit special folder name, failed!!!");
        } else {
            String[] options = getResources().getStringArray(R.array.safe_folder_options);
            FolderOptionsAdapter aa = new FolderOptionsAdapter(this, this, android.R.layout.select_dialog_item, android.R.id.text1, options);
            new AlertDialog.Builder(this).setTitle(R.string.safe_folder_message).setAdapter(aa, new FolderOptionListener(this, index)).setOnCancelListener(new IdleReleaseListener(this)).create().show();
            // Input stays locked until the menu closes: FolderOptionListener unlocks it, or
            // IdleReleaseListener on back or an outside tap.
            markIdle();
        }
        return true;
    }

    @Override
    protected void onFolderChanged(int folder) {
        Log.d("meobudebug", "select folder in multiple mode");
    }

    protected void confirmDeleteFolder(int index) {
        DialogInterface.OnClickListener listener = new DeleteFolderListener(this, index);
        IdleReleaseListener release = new IdleReleaseListener(this);
        String name = null;
        try {
            name = ((ExtendedRecord) ((TimeLockApplication) getApplication()).getFolderTable().get(index)).getName();
        } catch (Exception e) {
        }
        // If the name lookup throws, name stays null and the %s in the message prints as null.
        String message = String.format(getString(R.string.safe_folder_delete_confirm), name);
        new AlertDialog.Builder(this).setNegativeButton(R.string.safe_delete_confirm_no, release).setOnCancelListener(release).setPositiveButton(R.string.safe_delete_confirm_yes, listener).setMessage(message).create().show();
        // DeleteFolderListener unlocks input when the deletion is confirmed, IdleReleaseListener
        // on no, back or an outside tap.
        markIdle();
    }
}
