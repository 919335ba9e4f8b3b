/*
 * Shows the add menu for the current folder and imports documents picked through either the system
 * document picker or the in-app file browser. showAddOptions builds the menu, and
 * AddOptionClickListener calls back into openDocumentPicker or browseDocuments. Their results
 * return through onActivityResult, keyed by request code, which passes Uris to importUris or Files
 * to importFiles. Both import paths classify each item by MIME type with getFileType, drop items
 * with no recognised type, and send the rest to BackgroundService in one call, each targeting the
 * current folder id.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.renneza.timelock.filebrowser.BrowserActivity;
import com.renneza.timelock.filebrowser.FileCollector;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.FeatureKeys;
import com.renneza.timelock.pro.android.data.service.BackgroundService;

import java.io.File;
import java.util.ArrayList;

public class AddMediaActivity extends CacheCheckActivity {
    @Override
    protected void showAddOptions() {
        // Entries are built by index, so the label array, the icons array and AddOptionType must
        // list options in the same order. The label array must not be longer than the nine icons
        // or enum constants, or the loop goes out of range.
        final String[] labelStrings = getResources().getStringArray(R.array.safe_add_options);
        int[] icons = {R.drawable.icon_import_photo, R.drawable.icon_import_photo,
                R.drawable.icon_import_video, R.drawable.icon_import_video, R.drawable.icon_import_capture, R.drawable.icon_import_record, R.drawable.icon_import_folder, R.drawable.icon_import_folder, R.drawable.icon_import_folder};
        final ArrayList<AddOption> list = new ArrayList<>();
        {
            for (int i = 0; i < labelStrings.length; i++)
                list.add(new AddOption(AddOptionType.values()[i], labelStrings[i], icons[i]));
            // The last entry is removed when the current folder id is 2147483642 or the feature
            // setting is off. Removing it first leaves index 6 pointing at the same entry for the
            // next check.
            if (getCurrentFolderId() == 2147483642 || !((TimeLockApplication) getApplication()).getSettingBoolean(FeatureKeys.KEYS[1]))
                list.remove(list.size() - 1); // drop the create folder option if unavailable
            // Index 6 is DocumentSystemBrowser in enum order, because the earlier removal only
            // touched the tail.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
                list.remove(6); // drop the system document browser before KitKat
        }
        final AddOptionAdapter adapter = new AddOptionAdapter(this, android.R.layout.select_dialog_item);
        // The same list is passed to the click listener, so a dialog position maps to the same
        // option even after entries were removed.
        adapter.getItems().addAll(list);

        new AlertDialog.Builder(this)
                .setTitle(R.string.safe_add_message)
                .setAdapter(adapter, new AddOptionClickListener(this, list))
                .setOnCancelListener(new IdleReleaseListener(this))
                .create().show();
        // Paired with the release done by IdleReleaseListener on cancel, or by markActive in
        // AddOptionClickListener when an option is chosen.
        markIdle();
    }

    protected void openDocumentPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The broad type with EXTRA_MIME_TYPES restricts the picker to PDF files, while still
        // meeting the requirement that a type is set.
        intent.setType("*/*");

        String[] mimeTypes = { "application/pdf" };
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        // The result arrives in onActivityResult under this request code and goes to the Uri
        // import path.
        startActivityForResult(intent, 12345677);
    }

    protected void browseDocuments() {
        // The selection comes back in onActivityResult under this request code and goes to
        // importFiles.
        BrowserActivity.startForFiles(this, 12345676);
    }

    /**
     * Matches by substring, so a type such as
     * "application/vnd.openxmlformats-officedocument.wordprocessingml.document" maps to Word. Null
     * or unmatched types give -1.
     */
    protected int getFileType(String mimeType) {
        int type = -1;

        if (mimeType != null) {
            if (mimeType.contains("pdf"))
                type = FileType.Pdf.ordinal();
            else if (mimeType.contains("msword") || mimeType.contains("ms-word") || mimeType.contains("wordprocessingml"))
                type = FileType.Word.ordinal();
            else if (mimeType.contains("ms-excel") || mimeType.contains("spreadsheetml"))
                type = FileType.Excel.ordinal();
        }

        return type;
    }

    protected void importUris(Uri[] uris) {
        // Continue only if one or more files were chosen
        if (uris == null || uris.length <= 0)
            return;

        int[] typeList = new int[uris.length];
        int total = 0;
        for (int i = 0; i < uris.length; i++) {
            // Content resolver instance
            ContentResolver expertContentResolver = getContentResolver();

            // Chosen file type
            String mimeType = expertContentResolver.getType(uris[i]);

            // Get fileType
            int fileType = getFileType(mimeType);
            // A code of zero or below is stored as 0, which marks the item to be skipped in the
            // second pass.
            if (fileType > 0)
                typeList[i] = fileType;
            else
                typeList[i] = 0;
            if (typeList[i] != 0) total++;
        }
        // A second pass compacts the kept items into parallel arrays. For example, with types
        // [Word, 0, Excel], total is 2 and ulist becomes [uris[0], uris[2]].
        if (total > 0) {
            int[] types = new int[total];
            int[] offsets = new int[total];
            Uri[] ulist = new Uri[total];
            int current = 0;
            for (int i = 0; i < uris.length; i++) {
                if (typeList[i] != 0) {
                    offsets[current] = getCurrentFolderId();
                    types[current] = typeList[i];
                    ulist[current] = uris[i];
                    current++;
                }
            }
            // If nothing was recognised, no service call is made.
            BackgroundService.startFileActionWithOffsets(this, ulist, types, offsets, isStoreExternalEnabled(), getPasscode(), false);
        }
    }

    protected void importFiles(File[] files) {
        // Continue only if one or more files were chosen
        if (files == null || files.length <= 0)
            return;

        int[] typeList = new int[files.length];
        int[] offsets = new int[files.length];
        int total = 0;
        // The folder offset is recorded for every file up front, so it can be copied alongside the
        // type during compaction.
        for (int i = 0; i < files.length; i++) {
            // Target folder of the file
            offsets[i] = getCurrentFolderId();
            // Get MIME type
            String extension = FileCollector.getMimeType(files[i]);

            // Get fileType
            int fileType = getFileType(extension);
            if (fileType > 0)
                typeList[i] = fileType;
            else
                typeList[i] = 0;
            if (typeList[i] != 0) total++;
        }
        if (total > 0) {
            int[] types = typeList;
            int[] offs = offsets;
            File[] flist = files;
            // When every file was recognised, the original arrays are passed through unchanged and
            // no copy is made.
            if (total != files.length) {
                flist = new File[total];
                types = new int[total];
                offs = new int[total];
                int current = 0;
                for (int i = 0; i < files.length; i++) {
                    if (typeList[i] != 0) {
                        flist[current] = files[i];
                        types[current] = typeList[i];
                        offs[current] = offsets[i];
                        current++;
                    }
                }
            }
            BackgroundService.startFileActionWithOffsets(this, flist, types, offs, isStoreExternalEnabled(), getPasscode(), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12345676) {
            if (resultCode == Activity.RESULT_OK) {
                File[] sfiles = BrowserActivity.getSelectedFiles(data);
                if (sfiles != null && sfiles.length > 0) {
                    importFiles(sfiles);
                }
            }
        } else if (requestCode == 12345677) {
            if (resultCode == Activity.RESULT_OK) {
                // Ingest data
                Uri[] uris;
                // ClipData is present when the user selected several documents. For a single
                // selection only getData is set.
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    // Multi-selected!
                    uris = new Uri[clipData.getItemCount()];
                    // Only the read and write grant bits that the picker actually gave are kept,
                    // since asking to persist a grant that was not given fails.
                    int takeFalgs = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    for (int i = 0; i < uris.length; i++) {
                        ClipData.Item clipItem = clipData.getItemAt(i);
                        Uri uri = clipItem.getUri();
                        try {
                            // Failure to persist a grant is ignored, so the Uri is still imported
                            // with the temporary access the result grants.
                            getContentResolver().takePersistableUriPermission(uri, takeFalgs);
                        } catch (Exception e) {
                        }
                        uris[i] = uri;
                    }
                    // Import Uris
                    importUris(uris);
                    return;
                }
                // Uri
                Uri uri = data.getData();
                try {
                    int takeFalgs = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(uri, takeFalgs);
                } catch (Exception e) {

                }
                uris = new Uri[1];
                uris[0] = uri;

                // Import Uris
                importUris(uris);
            }
        } else {
            // Other request codes, such as the photo and video pickers, are left to the
            // superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


}
