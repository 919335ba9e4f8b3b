/*
 * Adds delete-on-long-press to the voice player list. setupList attaches a long-click listener,
 * and confirmDelete asks for confirmation. The Delete button is handled by a DeleteItemListener
 * that holds the row position.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renneza.timelock.pro.android.R;

public class VoiceDeleteActivity extends PlayerActivity {
    private final AdapterView.OnItemLongClickListener longClickListener = new ItemLongClickListener(
            this);

    void confirmDelete(final int position) {
        DeleteItemListener listener = new DeleteItemListener(
                this, position);
        // The No button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage("Do you want to delete?")
                .setPositiveButton("Delete", listener)
                .setNegativeButton("No", null).create()
                .show();
    }

    @Override
    protected void setupList() {
        super.setupList();

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setOnItemLongClickListener(longClickListener);
    }
}
