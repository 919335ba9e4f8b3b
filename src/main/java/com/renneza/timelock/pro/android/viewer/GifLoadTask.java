/*
 * Background GIF decode started by PhotoClickListener: execute receives the decrypted path,
 * doInBackground decodes it through decodeGif, and onPostExecute sets the result on the PhotoView
 * and starts it. Unlike GifDisplayTask, it leaves the decrypted file in place.
 */
package com.renneza.timelock.pro.android.viewer;

import android.os.AsyncTask;
import android.util.Log;

import com.gif.anim.GifAnimationDrawable;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

class GifLoadTask extends AsyncTask {
    final PhotoClickListener owner;
    private final PhotoView view;

    GifLoadTask(PhotoClickListener owner, PhotoView view) {
        this.owner = owner;
        this.view = view;
    }

    protected GifAnimationDrawable decodeGif(Object... objects) {
        GifAnimationDrawable afd = null;
        try {
            // owner.owner is the PhotoViewerActivity behind the click listener, and it is used as
            // the decoding context.
            afd = new GifAnimationDrawable(new File(objects[0].toString()), owner.owner);
            afd.setOneShot(true);
        } catch (Exception ex) {
            Log.d("meobudebug", "GifAnimationDrawable fail." + ex.toString());
            afd = null;
        }
        return afd;
    }

    protected void showGif(GifAnimationDrawable afd) {
        Log.d("meobudebug", "GifAnimationDrawable found!");
        // When decoding fails, the view gets a null drawable and nothing is started.
        view.setImageDrawable(afd);
        if (afd != null) {
            afd.setVisible(true, true);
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
