/*
 * Close-button handler for the PDF overlay: a click hides the owner's pdfContainer, which stays
 * inflated so getPdfOverlay can reuse it.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

class ClosePdfClickListener implements View.OnClickListener {
    final PdfViewerActivity owner;

    ClosePdfClickListener(PdfViewerActivity owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        owner.pdfContainer.setVisibility(View.INVISIBLE);
    }
}
