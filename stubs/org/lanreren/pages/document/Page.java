// Stand-in for org.lanreren.pages.document.Page (vudroid's CodecPage as bundled, renamed, in android-pdfview,
// whose native renderer is not served): a page known by its size only, drawn by PDFView as a blank sheet.
package org.lanreren.pages.document;

public class Page {
    private final int width;
    private final int height;

    Page(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width in PDF points (1/72 inch), from the page's MediaBox. */
    public int getWidth() {
        return width;
    }

    /** Height in PDF points (1/72 inch), from the page's MediaBox. */
    public int getHeight() {
        return height;
    }

    /** A size-only page holds no rendered bitmap, so there is nothing to free. */
    public void recycle() {
    }
}
