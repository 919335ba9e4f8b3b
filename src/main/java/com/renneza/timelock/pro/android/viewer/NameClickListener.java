/*
 * Click handler for a document name in PdfViewerActivity. It reads the pager position stored in
 * the view's tag, as an Integer or a Long, and opens the rename dialog for that position. A
 * missing tag, or a tag of any other type, leaves the position at -1, and then nothing happens.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;
import android.widget.TextView;

class NameClickListener implements View.OnClickListener {
    final PdfViewerActivity owner;

    NameClickListener(PdfViewerActivity owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        Object pobj = v.getTag();
        int position = -1;
        if (pobj != null) {
            if (pobj instanceof Integer) {
                position = (int) pobj;
            } else if (pobj instanceof Long) {
                position = ((Long) pobj).intValue();
            }
        }
        if (position >= 0) {
            TextView textView = (TextView) v;
            owner.showRenameDialog(textView, position);
        }
    }
}
