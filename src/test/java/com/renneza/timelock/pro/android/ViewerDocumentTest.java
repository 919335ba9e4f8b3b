/*
 * Imports a PDF through ViewerTestBase and opens it in ViewActivity at position 0. The first test
 * taps the page thumbnail, waits for the decryption progress dialog to close and checks that the
 * PDF overlay shows the file's page count. It then closes the overlay once with the close button
 * and once with back. The second test renames the document through the name dialog and reloads the
 * folder table to check that the new name was stored.
 */
package com.renneza.timelock.pro.android;

import static com.renneza.timelock.pro.android.Looping.idle;
import static com.renneza.timelock.pro.android.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewerDocumentTest extends ViewerTestBase {

    @Test
    public void pdfOpensInTheOverlayWithThePageCountOfTheFileAndCloses() throws Exception {
        importItem("plan.pdf", FileType.Pdf, pdf());
        ViewActivity viewer = openViewer(0);
        View thumbnail = currentPage(viewer).findViewById(R.id.documentThumbnail);
        // The first tap decrypts the file behind a progress dialog, so the overlay is checked only
        // after that dialog closes.
        thumbnail.performClick();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !progress.isShowing());
        View overlay = viewer.findViewById(R.id.pdfContainer);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The document from pdf() is expected to open with 3 pages.
        assertEquals(3, ((PDFView) viewer.findViewById(R.id.pdfView)).getPageCount());

        viewer.findViewById(R.id.close).performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        thumbnail.performClick(); // already decrypted: opens at once
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The first back only hides the overlay and keeps the viewer open; the second back
        // finishes it.
        viewer.onBackPressed();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertFalse(viewer.isFinishing());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void tappingTheNameRenamesTheDocument() throws Exception {
        importItem("scan0001.pdf", FileType.Pdf, pdf());
        ViewActivity viewer = openViewer(0);
        TextView name = currentPage(viewer).findViewById(R.id.documentName);
        assertEquals("scan0001.pdf", name.getText().toString());
        name.performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is an EditText prefilled with the current name.
        EditText input = (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
        assertEquals("scan0001.pdf", input.getText().toString());
        input.setText("Tax return");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The page's name label updates as soon as the dialog is confirmed.
        assertEquals("Tax return", name.getText().toString());

        // stored: a fresh load of the folder table reads the new name
        app.releaseFolders();
        // Drops the loaded folders and loads them again, so the name is read from storage as the
        // description, not from memory.
        app.ensureLoaded(contents, folders);
        assertEquals("Tax return", ((FileEntry) app.getFolderEntries(0).get(0)).getDescription());
    }
}
