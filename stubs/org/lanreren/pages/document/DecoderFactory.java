// Stand-in for org.lanreren.pages.document.DecoderFactory (vudroid's CodecContext / PdfContext as bundled,
// renamed, in android-pdfview, whose native renderer is not served): opens a PDF file as a Document that
// knows its page count and page sizes.
package org.lanreren.pages.document;

import android.content.ContentResolver;

public class DecoderFactory {
    private ContentResolver contentResolver;

    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /** Reads the PDF at path; an unreadable file throws IllegalStateException. */
    public Document openDocument(String path) {
        try {
            return new Document(path);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot open PDF " + path, e);
        }
    }
}
