/*
 * Collects files waiting to be imported when a folder finishes loading and hands them to the
 * background service in one call. onFolderLoaded asks loadIntruders to fill three parallel lists
 * of files, types and folder ids, then copies them into arrays. It passes the arrays to
 * importFiles, which starts BackgroundService and shows the add progress. Subclasses extend
 * loadIntruders with further sources.
 */
package com.renneza.timelock.pro.android.viewer;

import android.widget.Toast;

import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.FeatureKeys;
import com.renneza.timelock.pro.android.data.service.BackgroundService;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class ImportActivity extends MediaListScreen {
    protected void loadIntruders(ArrayList fileList, ArrayList typeList, ArrayList folderList) {
        // Runs only when the application reports KEYS[4] as a feature.
        if (((TimeLockApplication) getApplication()).getSettingBoolean(FeatureKeys.KEYS[4])) {
            try {
                JSONArray array = new JSONArray(getApplication().getSharedPreferences("intruder", MODE_PRIVATE).getString("intruders", "[]"));
                if (array.length() > 0) {
                    // Each stored path is queued as a photo for the spy camera folder. The stored
                    // array is then reset to empty, so the same paths are not queued again on the
                    // next load.
                    for (int i = 0; i < array.length(); i++) {
                        // spy camera folder
                        folderList.add(Integer.valueOf(2147483642));
                        typeList.add(Integer.valueOf(FileType.Photo.ordinal()));
                        fileList.add(new File(array.getString(i)));
                    }
                    Toast.makeText(this, R.string.safe_importing_spycamera, Toast.LENGTH_SHORT).show();
                    getApplication().getSharedPreferences("intruder", MODE_PRIVATE).edit().putString("intruders", "[]").commit();
                }
            } catch (Exception e) {
            }
        }
    }

    protected void importFiles(File[] files, int[] types, boolean progress, int[] folders) {
        BackgroundService.startFileActionWithOffsets(this, files, types, folders, isStoreExternalEnabled(), getPasscode(), progress);
        showAddProgress();
    }

    @Override
    protected void onFolderLoaded() {
        super.onFolderLoaded();
        ArrayList fileList = new ArrayList();
        ArrayList typeList = new ArrayList();
        ArrayList folderList = new ArrayList();
        loadIntruders(fileList, typeList, folderList);
        File[] files = new File[fileList.size()];
        int[] types = new int[typeList.size()];
        int[] folders = new int[folderList.size()];
        // folders.length bounds the loop; it matches the other lists only while every source adds
        // one entry to each list per file.
        for (int i = 0; i < folders.length; i++) {
            files[i] = (File) fileList.get(i);
            types[i] = ((Integer) typeList.get(i)).intValue();
            folders[i] = ((Integer) folderList.get(i)).intValue();
        }
        // Runs even when nothing was queued, in which case it passes empty arrays.
        importFiles(files, types, true, folders);
    }
}
