/*
 * Decodes a GIF on a background thread and puts it into a PhotoView on the UI thread. execute
 * takes the decrypted path as its first argument; doInBackground hands it to decodeGif, and
 * onPostExecute passes the result, which may be null, to showGif. When the application's cache
 * option is off, showGif then deletes the item's decrypted copy through the owner's
 * deleteThumbnail.
 */
package com.renneza.timelock.pro.android.viewer;

import android.os.AsyncTask;
import android.util.Log;

import com.gif.anim.GifAnimationDrawable;
import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.TimeLockApplication;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

class GifDisplayTask extends AsyncTask {
    final PhotoViewerActivity owner;
    private final PhotoView view;
    private final FileEntry item;

    GifDisplayTask(PhotoViewerActivity owner, PhotoView view, FileEntry item) {
        this.owner = owner;
        this.view = view;
        this.item = item;
    }

    /**
     * The first parameter is the decrypted path. A decoding failure is logged and yields null.
     */
    protected GifAnimationDrawable decodeGif(Object... objects) {
        GifAnimationDrawable afd = null;
        try {
            // The owner activity serves as the context for decoding, and setOneShot(true) plays
            // the animation once each time it is started.
            afd = new GifAnimationDrawable(new File(objects[0].toString()), owner);
            afd.setOneShot(true);
        } catch (Exception ex) {
            Log.d("meobudebug", "GifAnimationDrawable fail." + ex.toString());
            afd = null;
        }
        return afd;
    }

    protected void showGif(GifAnimationDrawable afd) {
        Log.d("meobudebug", "GifAnimationDrawable found!");
        // A failed decode sets a null drawable, which clears the view; only a non-null drawable is
        // started.
        view.setImageDrawable(afd);
        if (afd != null) {
            afd.setVisible(true, true);
        }
        // The decrypted copy is deleted even when decoding failed, because this check does not
        // look at afd.
        if (!((TimeLockApplication) owner.getApplication()).isCacheOptionEnabled()) {
            owner.deleteThumbnail(item);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return decodeGif((Object[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        showGif((GifAnimationDrawable) o);
    }
}
