package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Dispatches a chosen add option by its type.
 */
class AddOptionClickListener implements DialogInterface.OnClickListener {
    final AddMediaActivity adapter;
    private final ArrayList<AddOption> options;

    AddOptionClickListener(AddMediaActivity activity, ArrayList<AddOption> optionList) {
        adapter = activity;
        options = optionList;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The dialog is dismissed and the activity notified before any picker starts.
        adapter.markActive();
        // i is a position in the filtered list, which can be shorter than the enum when options
        // were removed.
        AddOption selectedOption = options.get(i);
        switch (selectedOption.type) {
            case PhotoSystemBrowser:
                adapter.startPicker();
                break;
            case PhotoCustomBrowser:
                adapter.pickImages();
                break;
            case VideoSystemBrowser:
                adapter.startChooser();
                break;
            case VideoCustomBrowser:
                adapter.pickVideos();
                break;
            case CapturePhoto:
                adapter.captureImage();
                break;
            case RecordVideo:
                adapter.captureVideo();
                break;
            case DocumentSystemBrowser:
                adapter.openDocumentPicker();
                break;
            case DocumentCustomBrowser:
                adapter.browseDocuments();
                break;
            // Any type without its own case also opens the create folder dialog.
            case CreateFolder:
            default:
                adapter.onCreateFolder();
                break;
        }
    }
}
