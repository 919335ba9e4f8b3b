/*
 * Positive-button handler of the rename dialog. It closes the dialog, saves the typed text as the
 * item's new name through renameItem, and shows the same text in the page's name view. An empty
 * entry is saved as it is, and the view then shows it empty rather than NONAME.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class RenameClickListener implements View.OnClickListener {
    final PdfViewerActivity owner;
    private final AlertDialog dialog;
    private final EditText input;
    private final int position;
    private final TextView nameView;

    RenameClickListener(PdfViewerActivity owner,
                        AlertDialog dialog, EditText input,
                        int position, TextView nameView) {
        this.owner = owner;
        this.dialog = dialog;
        this.input = input;
        this.position = position;
        this.nameView = nameView;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        String docuName = input.getText().toString();
        owner.renameItem(position, docuName);
        nameView.setText(docuName);
    }
}
