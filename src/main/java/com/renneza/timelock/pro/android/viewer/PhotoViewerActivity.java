/*
 * Photo pages of the media pager. createPhotoView inflates a page and does one of three things: it
 * loads the image straight from the file path, hands the page to loadPhoto when a decrypted copy
 * exists, or asks loadItem for one. loadPhoto sorts the decrypted file into GIF or still image,
 * then starts a GifDisplayTask for a GIF or loads the still image. With the cache option off, the
 * decrypted copy is deleted once it has been used. Playing an item that is not a video rebinds its
 * page through bindPhotoAt.
 */
package com.renneza.timelock.pro.android.viewer;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gif.anim.GifUtils;
import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewerActivity extends ViewerActivity {
    /**
     * One listener instance serves the GIF marker of every page, and it always acts on the pager's
     * current item.
     */
    private View.OnClickListener clickListener = new PhotoClickListener(this);

    private void loadPhoto(View root, int position) {
        FileEntry item = this.items.get(position);

        // Tag 2 marks a GIF thumbnail and 1 anything else. The branch below compares getImageKind()
        // with 2.
        if (item.getImageKind() <= 0) {
            if (GifUtils.isGif(item.getDecryptedPath())) {
                // this is GIF
                item.setImageKind(2);
            } else {
                item.setImageKind(1);
            }
        }

        PhotoView view = (PhotoView) root.findViewById(R.id.photo);
        if (item.getImageKind() == 2) {
            Log.d("meobudebug", "GIF found!");
            View tap = root.findViewById(R.id.gif);
            tap.setVisibility(View.VISIBLE);
            tap.setOnClickListener(clickListener);
            new GifDisplayTask(this, view, item).execute(item.getDecryptedPath());
        } else if (((TimeLockApplication) getApplication()).isCacheOptionEnabled()) {
            // With caching on, the decrypted copy is loaded and kept on disk.
            loadImage(item.getDecryptedPath(), view);
        } else {
            // Without caching, the image is displayed from getFilePath and the decrypted copy is
            // removed right away.
            displayImage(item.getFilePath(), view, true, getNoCacheOptions());
            deleteThumbnail(item);
        }
    }

    @Override
    protected View createPhotoView(ViewGroup container, int position) {
        FileEntry item = this.items.get(position);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.activity_view_photo,
                container, false);


        // Items of image kind 1 load straight from the file path. Other items use the thumbnail
        // when one exists, and otherwise go through loadItem.
        if (item.getImageKind() == 1) {
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photo);
            // The application's cache setting picks getDiskCacheOptions or getNoCacheOptions; both
            // branches read getFilePath.
            if (((TimeLockApplication) getApplication()).isCacheOptionEnabled()) {
                displayImage((this.items.get(position)).getFilePath(), photoView, true,
                        getDiskCacheOptions());
            } else {
                displayImage((this.items.get(position)).getFilePath(), photoView, true,
                        getNoCacheOptions());
            }
        } else if (item.getDecryptedPath() != null) {
            loadPhotoAt(position, view);
        } else {
            loadItem(position, true, false);
        }
        return view;
    }

    @Override
    protected void playVideoAt(int position) {
        FileEntry item = this.items.get(position);
        // Only videos go to the base player; every other type is rebound as a photo page.
        if (item.getFileType() == FileType.Video.ordinal()) {
            super.playVideoAt(position);
        } else {
            bindPhotoAt(position);
        }
    }

    protected void loadPhotoAt(int position, View view) {
        loadPhoto(view, position);
    }

    protected void deleteThumbnail(FileEntry item) {
        try {
            // Delete is tried up to six times until one attempt reports success. The decrypted
            // path is cleared even if every attempt fails. A null path throws inside the try, and
            // the exception is ignored.
            File f2 = new File(item.getDecryptedPath());
            if (f2.exists()) {
                boolean deleted = f2.delete();
                if (!deleted) deleted = f2.delete();
                if (!deleted) deleted = f2.delete();
                if (!deleted) deleted = f2.delete();
                if (!deleted) deleted = f2.delete();
                if (!deleted) deleted = f2.delete();
            }
            item.setDecryptedPath(null);
        } catch (Exception ex) {
        }
    }

    protected void bindPhotoAt(int position) {
        // Like openPdfAt, this finds the page by using the position as a view id and does nothing
        // when no page is found.
        View view = pager.findViewById(position);
        if (view != null) {
            loadPhotoAt(position, view);
        }
    }
}
