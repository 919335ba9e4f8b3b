/*
 * Deletes the source files when the user confirms the prompt that ImportTask shows. Each file is
 * tried in order; a failed delete, whether by return value or by exception, does not stop the
 * rest.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

import java.io.File;

class DeleteSourceListener implements DialogInterface.OnClickListener {
    final ImportTask importTask;
    private final File[] files;

    DeleteSourceListener(ImportTask task, File[] sourceFiles) {
        super();
        this.importTask = task;
        this.files = sourceFiles;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int i = 0;
        while(i < this.files.length) {
            try {
                this.files[i].delete();
            }
            catch(Exception e) {
            }

            ++i;
        }
    }
}
