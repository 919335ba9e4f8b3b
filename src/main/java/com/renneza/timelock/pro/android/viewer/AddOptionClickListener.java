/*
 * Handles a choice in the add dialog: it closes the dialog, calls markActive on the activity, and
 * dispatches on the chosen option's type to the matching activity method.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

import java.util.ArrayList;

class AddOptionClickListener implements DialogInterface.OnClickListener {
    final AddMediaActivity activity;
    private final ArrayList<AddOption> options;

    AddOptionClickListener(AddMediaActivity activity, ArrayList<AddOption> optionList) {
        this.activity = activity;
        options = optionList;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.markActive();
        // The position indexes the same filtered list the adapter shows, so a removed entry cannot
        // shift the mapping.
        AddOption selectedOption = options.get(i);
        switch (selectedOption.type) {
            case PhotoSystemBrowser:
                activity.startPicker();
                break;
            case PhotoCustomBrowser:
                activity.pickImages();
                break;
            case VideoSystemBrowser:
                activity.startChooser();
                break;
            case VideoCustomBrowser:
                activity.pickVideos();
                break;
            case CapturePhoto:
                activity.captureImage();
                break;
            case RecordVideo:
                activity.captureVideo();
                break;
            case DocumentSystemBrowser:
                activity.openDocumentPicker();
                break;
            case DocumentCustomBrowser:
                activity.browseDocuments();
                break;
            // Any type not listed above also creates a folder.
            case CreateFolder:
            default:
                activity.onCreateFolder();
                break;
        }
    }
}
