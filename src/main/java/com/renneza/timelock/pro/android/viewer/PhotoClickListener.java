/*
 * Tap handler for the GIF marker on a photo page. It finds the current page's PhotoView, using the
 * position as a view id. If the view already shows a GifAnimationDrawable, the animation is
 * restarted. Otherwise a GifLoadTask decodes the item's decrypted path and shows the result.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

import com.gif.anim.GifAnimationDrawable;
import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.R;

import uk.co.senab.photoview.PhotoView;

class PhotoClickListener implements View.OnClickListener {
    final PhotoViewerActivity owner;

    PhotoClickListener(PhotoViewerActivity owner) {this.owner = owner;}

    @Override
    public void onClick(View view) {
        int position = owner.pager.getCurrentItem();
        View root = owner.pager.findViewById(position);
        PhotoView v = (PhotoView) root.findViewById(R.id.photo);
        if (v.getDrawable() instanceof GifAnimationDrawable) {
            ((GifAnimationDrawable) v.getDrawable()).setVisible(true, true);
        } else {
            FileEntry item = owner.items.get(position);
            String path = item.getDecryptedPath();
            new GifLoadTask(this, v).execute(path);
        }
    }
}
