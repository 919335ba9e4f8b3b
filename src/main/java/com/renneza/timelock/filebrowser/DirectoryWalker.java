/*
 * Collects the absolute paths of image and video files into a shared path list for the browser,
 * with a path-keyed table to keep out duplicates. FileCollector's walk calls onImage and onVideo
 * by MIME type, and each override reads slot 0 of results as the path list and slot 1 as a
 * Hashtable. The activity's mode flags decide which of the two kinds are kept.
 */
package com.renneza.timelock.filebrowser;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

class DirectoryWalker extends FileCollector {

    /**
     * Read on every callback, so the mode in force when each file is reached decides whether it is
     * kept.
     */
    final BrowserActivity activity;

    DirectoryWalker(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onImage(File file, ArrayList results) {
        // Images are added only when isImagesMode returns true. A path already marked true is
        // skipped, so each path is listed once.
        if (activity.isImagesMode()) {
            ArrayList files = (ArrayList) results.get(0);
            Hashtable cache = (Hashtable) results.get(1);
            String filePath = file.getAbsolutePath();
            if (cache.containsKey(filePath) && (boolean) cache.get(filePath)) {
                // Do nothing
            } else {
                cache.put(filePath, true);
                files.add(filePath);
            }
        }
    }

    @Override
    protected void onVideo(File file, ArrayList results) {
        // Same rule as onImage, gated by isVideosMode instead; images and videos share one path
        // list and one cache.
        if (activity.isVideosMode()) {
            ArrayList files = (ArrayList) results.get(0);
            Hashtable cache = (Hashtable) results.get(1);
            String filePath = file.getAbsolutePath();
            if (cache.containsKey(filePath) && (boolean) cache.get(filePath)) {
                // Do nothing
            } else {
                cache.put(filePath, true);
                files.add(filePath);
            }
        }
    }
}
