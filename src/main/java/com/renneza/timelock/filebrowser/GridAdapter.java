/*
 * Fills one grid cell from the FileItem at the given position. The check icon comes from the
 * activity's selection table. The thumbnail is the folder icon for folders, a loaded image for
 * images, and the video drawable for every other kind.
 */
package com.renneza.timelock.filebrowser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renneza.timelock.pro.android.R;

class GridAdapter extends solutions.meobu.common.list.BaseListAdapter {

	final BrowserActivity activity;

	GridAdapter(final BrowserActivity activity, final int layoutId) {
		super(layoutId);
		this.activity = activity;
	}

	@Override
	protected void bindView(int position, View convertView, ViewGroup parent) {
		final FileItem item = (FileItem) getItems().get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.name);
		// The table holds false for deselected paths, so the value is read as well as the key.
		if (activity.getSelection().containsKey(item.path)
				&& (Boolean) activity.getSelection().get(item.path) == true) {
			((ImageView) convertView.findViewById(R.id.check))
					.setImageDrawable(activity.getCheckedDrawable());
		} else {
			((ImageView) convertView.findViewById(R.id.check))
					.setImageDrawable(activity.getUncheckedDrawable());
		}
		final ImageView thumbnail = (ImageView) convertView
				.findViewById(R.id.thumbnail);
		if (item.isFolder) {
			// Cancels any image load still pending for this recycled view, so it cannot replace
			// the icon set next.
			ImageLoader.getInstance().cancelDisplayTask(thumbnail);
			thumbnail.setImageDrawable(activity.getFolderDrawable());
		} else {
			if (item.isImage) {
				ImageLoader.getInstance().displayImage("file://" + item.path, thumbnail,
						activity.getImageOptions());
			} else {
				// Videos, documents, audio and archives all fall back to the video drawable.
				ImageLoader.getInstance().cancelDisplayTask(thumbnail);
				thumbnail.setImageDrawable(activity.getVideoDrawable());
			}
		}
	}
}
