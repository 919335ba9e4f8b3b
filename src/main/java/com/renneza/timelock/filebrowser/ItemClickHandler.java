/*
 * Handles a tap on a grid cell. A tap on a folder opens it by pushing its path and reloading. A
 * tap on any other item toggles its selection entry and selectedCount, and updates the check icon
 * in place.
 */
package com.renneza.timelock.filebrowser;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renneza.timelock.pro.android.R;

class ItemClickHandler implements AdapterView.OnItemClickListener {

	final BrowserActivity activity;

	ItemClickHandler(final BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		final FileItem item = (FileItem) activity.adapter.getItems().get(
				position);
		// A tap on a folder navigates into it and never selects it.
		if (item.isFolder) {
			activity.getPathStack().add(item.path);
			activity.reloadList();
			return;
		}

		final ImageView checkView = (ImageView) itemView
				.findViewById(R.id.check);
		if ((activity.getSelection().containsKey(item.path))
				&& ((Boolean) activity.getSelection().get(item.path)) == true) {
			activity.getSelection().put(item.path, false);
			activity.selectedCount--;
			checkView.setImageDrawable(activity.getUncheckedDrawable());
		} else {
			activity.selectedCount++;
			activity.getSelection().put(item.path, true);
			checkView.setImageDrawable(activity.getCheckedDrawable());
		}
		// Runs after every toggle, unlike setAllSelected, which rebuilds the menu only when the
		// count crosses zero.
		activity.invalidateOptionsMenu();
	}
}
