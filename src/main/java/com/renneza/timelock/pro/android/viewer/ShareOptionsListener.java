/*
 * Handles a choice from the share options list against the pager's current item.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;

import com.renneza.timelock.pro.android.FileEntry;

class ShareOptionsListener implements DialogInterface.OnClickListener {
    final MediaViewActivity activity;

    ShareOptionsListener(MediaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Releases the idle state set when the options dialog opened, and delete, save and email
        // set it again for their own dialogs.
        activity.markActive();
        // which is the index in R.array.view_share_options: 0 starts the slideshow, 1 deletes, 2
        // saves, and any other index emails.
        if (which == 0) {
            // start slide show
            activity.startSlideshow();
        } else if (which == 1) {
            // delete
            activity.deleteItem(activity.pager.getCurrentItem());
        } else if (which == 2) {
            // save back
            FileEntry info = activity.items.get(activity.pager.getCurrentItem());
            activity.saveToGallery(info);
        } else {
            FileEntry info = activity.items.get(activity.pager.getCurrentItem());
            activity.emailItem(info);
        }
    }
}
