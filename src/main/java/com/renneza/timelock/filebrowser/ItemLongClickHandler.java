/*
 * Handles a long press, toggling the pressed item's selection and count the same way as a tap.
 * There is no folder check here, so a long press is how a folder gets selected. Selected folders
 * are later expanded by BrowserActivity.finishWithSelection.
 */
package com.renneza.timelock.filebrowser;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {

	final BrowserActivity activity;

	ItemLongClickHandler(final BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		FileItem item = (FileItem) activity.adapter.getItems().get(position);
		if ((activity.getSelection().containsKey(item.path))
				&& (Boolean) activity.getSelection().get(item.path) == true) {
			activity.getSelection().put(item.path, false);
			activity.selectedCount--;
			activity.setCheckIcon(view, false);
		} else {
			activity.getSelection().put(item.path, true);
			activity.selectedCount++;
			activity.setCheckIcon(view, true);
		}
		activity.invalidateOptionsMenu();
		// Returning true consumes the long press, so no tap is delivered for the same touch.
		return true;
	}
}
