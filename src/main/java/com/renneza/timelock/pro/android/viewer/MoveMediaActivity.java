/*
 * Adds moving and deleting of selected vault items to the media activity. showMoveTargets lists
 * the destination folders in a dialog whose FolderClickListener calls moveSelectedTo. deleteItems
 * shows a shared progress dialog and runs DeleteMediaTask, which later dismisses it. After a move
 * or delete, the folder cache is cleared, multi-select is turned off and the folder is reloaded.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.view.View;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ExtendedRecord;
import com.renneza.timelock.pro.android.data.FolderRecord;

import java.util.ArrayList;
import java.util.Enumeration;

public class MoveMediaActivity extends AddMediaActivity {
    private final View.OnClickListener moveClickListener = new MoveButtonClickListener(this);
    private AlertDialog progressDialog;

    final void showMoveTargets() {
        // Does nothing when no item is selected.
        if (!getSelectedItems().isEmpty()) {
            // The two lists are kept in step, so a label's position in the dialog is the index of
            // its record. The parent placeholder has a null record.
            final ArrayList<FolderRecord> flist = new ArrayList<>();
            final ArrayList<String> folders = new ArrayList<>();
            // Folder 0 has no parent entry.
            if (getCurrentFolderId() != 0) {
                folders.add("..Parent Folder");
                flist.add(null);
            }

            ExtendedRecord root = ((TimeLockApplication) getApplication()).getFolder(getCurrentFolderId());
            for (int i = 0; i < root.getExtras().size(); i++) {
                FolderRecord f = root.getExtras().get(i);
                // Folders with these reserved ids are never offered as move targets.
                if (f.getId() == 2147483646 || f.getId() == 2147483645 || f.getId() == 2147483644 || f.getId() == 2147483642)
                    continue; // do not move here...
                if (f.getId() == Integer.MAX_VALUE) {
                    // the secured folder is shown with its own title
                    folders.add(getString(R.string.safe_folder_secured_title));
                    flist.add(f);
                } else {
                    folders.add(f.getName());
                    flist.add(f);
                }
            }

            String[] values = new String[folders.size()];
            for (int i = 0; i < folders.size(); i++) {
                values[i] = folders.get(i);
            }
            final FolderAdapter adapter = new FolderAdapter(MoveMediaActivity.this, MoveMediaActivity.this, android.R.layout.select_dialog_item, android.R.id.text1, values);

            new AlertDialog.Builder(MoveMediaActivity.this)
                    .setTitle(R.string.movemedia_title)
                    .setAdapter(adapter, new FolderClickListener(MoveMediaActivity.this, flist))
                    .setOnCancelListener(new IdleReleaseListener(MoveMediaActivity.this))
                    .create().show();
            // The matching release happens in FolderClickListener via markActive, or in
            // IdleReleaseListener on cancel.
            markIdle();
        }
    }

    final AlertDialog getDeleteDialog() {
        // Created once and reused. It cannot be cancelled, so only DeleteMediaTask dismisses it.
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.view_share_delete_processing)
                    .setCancelable(false)
                    .create();
        }
        return progressDialog;
    }

    @Override
    protected void bindButtons() {
        super.bindButtons();
        findViewById(R.id.move).setOnClickListener(moveClickListener);
    }

    @Override
    protected void deleteItems(final int[] indices) {
        // A null indices array starts no dialog and no task.
        if (indices != null) {
            getDeleteDialog().show();
            markIdle();
            executeTask(new DeleteMediaTask(this, indices));
        }
    }

    @Override
    protected void setMultiSelectMode(boolean deselect) {
        super.setMultiSelectMode(deselect);
        // With the flag false, the move button is hidden and the title comes back. With it true,
        // the title is made invisible but keeps its layout space.
        if (!deselect) {
            findViewById(R.id.move).setVisibility(View.GONE);
            findViewById(R.id.title).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.move).setVisibility(View.VISIBLE);
            findViewById(R.id.title).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * folderId is the target folder; every selected key is moved there in one call.
     */
    protected void moveSelectedTo(int folderId) {
        // The array is sized from the key set and filled from the key enumeration. Order follows
        // the enumeration, which moveToFolder receives as is.
        int[] selectedFiles = new int[getSelectedItems().keySet().size()];
        Enumeration<Integer> enumer = getSelectedItems().keys();
        int idx = 0;
        while (enumer.hasMoreElements()) {
            selectedFiles[idx] = enumer.nextElement();
            idx++;
        }
        getFolderDatabase().moveToFolder(folderId, selectedFiles);
        ((TimeLockApplication) getApplication()).clearFolders();
        // Folder cache was cleared above so that the reload shows the new layout.
        setMultiSelectMode(false);
        loadFolder();
    }
}
