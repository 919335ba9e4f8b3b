/*
 * Builds and shows the add menu for the current folder and routes image and video browser results.
 * showAddOptions pairs each label with an icon through AddOptionsAdapter and hands row taps to
 * AddOptionListener, which maps the row index back to a picker, capture or folder action.
 * pickImages and pickVideos start the file browser with request codes 12345678 and 12345679.
 * onActivityResult uses that code to send the chosen files to onFilesSelected or onFilesPicked.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.content.Intent;

import com.renneza.timelock.filebrowser.BrowserActivity;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.FeatureKeys;

import java.io.File;

public class AddItemActivity extends AttachmentImportActivity {
    @Override
    protected void showAddOptions() {
        // The resource array needs at least six entries, and its final entry is taken as the
        // create folder label whatever the array's length.
        String[] all = getResources().getStringArray(R.array.safe_add_options);
        // This menu has no document options: the six photo and video labels, then create folder.
        String[] options = {all[0], all[1], all[2], all[3], all[4], all[5], all[all.length - 1]};
        // In the spy camera folder, or without the KEYS[1] feature, the last option (create
        // folder) is dropped.
        if (getCurrentFolderId() == 2147483642 || !((TimeLockApplication) getApplication()).getSettingBoolean(FeatureKeys.KEYS[1])) {
            String[] tmp = new String[(options.length - 1)];
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = options[i];
            }
            options = tmp;
        }
        // Icons are matched by row position, so all seven stay in order even when only six labels
        // are shown; the seventh icon is then never drawn.
        AddOptionsAdapter aa = new AddOptionsAdapter(this, this, android.R.layout.select_dialog_item, android.R.id.text1, options, new int[]{R.drawable.icon_import_photo, R.drawable.icon_import_photo, R.drawable.icon_import_video, R.drawable.icon_import_video, R.drawable.icon_import_capture, R.drawable.icon_import_record, R.drawable.icon_import_folder});
        new AlertDialog.Builder(this).setTitle(R.string.safe_add_message).setAdapter(aa, new AddOptionListener(this)).setOnCancelListener(new IdleReleaseListener(this)).create().show();
        // Paired with the markActive call in AddOptionListener once a row is chosen.
        markIdle();
    }

    protected void pickImages() {
        BrowserActivity.startForImages(this, 12345678);
    }

    protected void pickVideos() {
        BrowserActivity.startForVideos(this, 12345679);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 12345678 || requestCode == 12345679) {
            // Other results and null selections for these two codes stop here and never reach super.
            if (resultCode == RESULT_OK) {
                File[] files = BrowserActivity.getSelectedFiles(intent);
                if (files != null) {
                    if (requestCode == 12345678) {
                        onFilesSelected(files);
                        return;
                    } else {
                        onFilesPicked(files);
                        return;
                    }
                } else {
                    return;
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
