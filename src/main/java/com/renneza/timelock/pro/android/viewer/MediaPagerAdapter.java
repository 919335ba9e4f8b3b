/*
 * Supplies the activity's ViewPager with one page per entry in the activity's items list. The page
 * view itself serves as the key object, so isViewFromObject compares by identity and destroyItem
 * removes that view. createItemView picks a builder by file type: photo, PDF, Word and Excel pages
 * come from the activity's factory methods, while video pages are inflated here with a thumbnail
 * and a play click listener. Every page gets its position as tag and id, which playVideoAt uses to
 * find a video page.
 */
package com.renneza.timelock.pro.android.viewer;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;

class MediaPagerAdapter extends PagerAdapter {
    final MediaViewActivity activity;

    MediaPagerAdapter(MediaViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // items stays null until the activity's first onResume, so the pager shows no pages before
        // then.
        return activity.items == null ? 0 : activity.items.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup collection, final int position) {
        return createItemView(collection, position);
    }

    @Override
    public void destroyItem(final ViewGroup collection, final int position,
                  final Object object) {
        collection.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    /**
     * Each branch must yield a non-null view, since setTag, setId and addView are called on it. A
     * file type that matches no branch leaves item null.
     */
    public View createItemView(final ViewGroup collection, final int position) {
        View item = null;
        if (activity.items != null) {
            FileEntry fileInfo = activity.items.get(position);
            // File types are stored as ints and compared with the FileType ordinals.
            if (fileInfo.getFileType() == FileType.Photo.ordinal()) {
                // image
                item = activity.createPhotoView(collection, position);
            } else if (fileInfo.getFileType() == FileType.Pdf.ordinal()) {
                // pdf viewer
                item = activity.createPdfView(collection, position);
            } else if (fileInfo.getFileType() == FileType.Word.ordinal()) {
                item = activity.createWordView(collection, position);
            } else if (fileInfo.getFileType() == FileType.Excel.ordinal()) {
                item = activity.createExcelView(collection, position);
            } else if (fileInfo.getFileType() == FileType.Video.ordinal()) {
                // video
                item = LayoutInflater.from(collection.getContext()).inflate(
                        R.layout.activity_view_video, collection, false);
                // The listener plays the pager's current item, not necessarily this position,
                // through playCurrentItem.
                item.findViewById(R.id.videoClickable).setOnClickListener(
                        activity.playClickListener);
                ImageView mThumbView = (ImageView) item.findViewById(R.id.thumbnail);
                // With the cache option on, the thumbnail loads as a plain file named by the
                // display name. Otherwise the mime type value loads through the encrypted scheme.
                // Both use getNoCacheOptions.
                if (((TimeLockApplication) activity.getApplication()).isCacheOptionEnabled()) {
                    activity.displayImage(activity.items.get(position).getThumbnail(), mThumbView,
                            false, activity.getNoCacheOptions());
                } else {
                    activity.displayImage(activity.items.get(position).getEncThumb(), mThumbView,
                            true, activity.getNoCacheOptions());
                }
            }

            // An id equal to the position lets playVideoAt find this page with
            // pager.findViewById(position). refreshPager rebuilds the pages so ids match positions
            // again after a deletion.
            item.setTag(position);
            item.setId(position);
            // Width and height are MATCH_PARENT, so the page fills the pager.
            collection.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return item;
    }
}
