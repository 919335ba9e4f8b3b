/*
 * Adds document pages to the photo pager. PDF, Word and Excel items get a page with a thumbnail
 * and a tappable, renamable name, but only PDFs open. Playing a PDF item goes through openPdfAt
 * and onPdfClicked, which load the decrypted file into a PDFView inside an overlay. getPdfOverlay
 * inflates that overlay once into the pdfContainer frame, and the back key or the overlay's close
 * button hides it. A rename passes through NameClickListener, showRenameDialog, DialogShowListener
 * and RenameClickListener, and ends in renameItem.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ContentRecord;

import java.io.File;

public class PdfViewerActivity extends PhotoViewerActivity {
    /**
     * getPdfOverlay sets this to whatever inflate returns. With attachToRoot true and the frame
     * found, that is the pdfContainer frame itself, so hiding it hides the whole overlay.
     */
    protected View pdfContainer;
    /**
     * Every document page shares this one listener, which finds its item through each name view's
     * tag.
     */
    protected final View.OnClickListener nameClickListener = new NameClickListener(this);

    @Override
    protected void playVideoAt(int position) {
        FileEntry item = items.get(position);
        // File types are compared by FileType ordinal; items that are not PDFs fall through to the
        // photo and video handling.
        if (item.getFileType() == com.renneza.timelock.pro.android.FileType.Pdf.ordinal()) {
            openPdfAt(position);
        } else {
            super.playVideoAt(position);
        }
    }

    protected void renameItem(int position, String newName) {
        // Every item reaching this method must be a ContentRecord, or the cast throws
        // ClassCastException. renameEntry receives the row id, the folder id and getMediaData().
        ContentRecord fe = (ContentRecord) items.get(position);
        TimeLockApplication app = (TimeLockApplication) getApplication();
        app.renameEntry(newName, fe.getRowId(), fe.getFolderId(),
                getMediaData());
    }

    protected void showRenameDialog(TextView textView, int position) {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setHint("Input document name");
        input.setText(items.get(position).getDescription());
        // Both buttons get null listeners here. After show, DialogShowListener wires the positive
        // button, so pressing OK runs RenameClickListener instead of the default handler that only
        // dismisses.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Document name")
                .setView(input)
                .setNegativeButton(R.string.changecode_button_cancel, null)
                .setPositiveButton(R.string.btn_ok1,
                        null).create();
        RenameClickListener listener = new RenameClickListener(this,
                dialog, input, position, textView);
        dialog.setOnShowListener(new DialogShowListener(this, listener));
        dialog.show();
    }

    @Override
    protected View createPdfView(ViewGroup container, int position) {
        // attachToRoot false leaves adding the page view to the caller.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.activity_view_pdfcontainer,
                container, false);
        View thumbnail = view.findViewById(R.id.documentThumbnail);
        thumbnail.setOnClickListener(playClickListener);
        TextView nameView = (TextView) view.findViewById(R.id.documentName);
        String docuName = items.get(position).getDescription();
        // A null or empty description shows NONAME, and the stored name is left unchanged.
        if (docuName == null || docuName.length() <= 0)
            nameView.setText("NONAME");
        else
            nameView.setText(docuName);
        nameView.setOnClickListener(nameClickListener);
        // NameClickListener reads this position tag to find the item to rename.
        nameView.setTag(position);
        return view;
    }

    /**
     * Word and Excel items get the document page with their renamable name; only PDFs open.
     */
    @Override
    protected View createWordView(ViewGroup container, int position) {
        View view = createPdfView(container, position);
        view.findViewById(R.id.documentThumbnail).setOnClickListener(null);
        return view;
    }

    @Override
    protected View createExcelView(ViewGroup container, int position) {
        return createWordView(container, position);
    }

    protected void onPdfClicked(int position, View root) {
        FileEntry item = this.items.get(position);

        // Opens only the page currently in the pager, and only when it has a decrypted path and is
        // decrypted.
        if (position == pager.getCurrentItem()) {
            if (item.getDecryptedPath() != null && item.isDecrypted()) {
                showPdf(new File(item.getDecryptedPath()));
            }
        }
    }

    protected void openPdfAt(int position) {
        // The lookup uses the position as a view id, so it finds a page only if one carries that
        // id; when nothing is found, nothing opens.
        View view = pager.findViewById(position);
        if (view != null) {
            onPdfClicked(position, view);
        }
    }

    protected void showPdf(File file) {
        // getPdfOverlay inflates the overlay on first use. If the layout has no pdfView, a toast is
        // shown instead.
        PDFView pdfView = (PDFView) getPdfOverlay().findViewById(R.id.pdfView);
        if (pdfView == null) {
            Toast.makeText(this, "No PDF view", Toast.LENGTH_SHORT).show();
        } else {
            // The file is loaded before the overlay is made visible.
            pdfView.fromFile(file).defaultPage(1).load();
            getPdfOverlay().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Because of the null check, back never inflates the overlay just to test it; when the
        // overlay is visible, back hides it instead of leaving the screen.
        if (pdfContainer != null && getPdfOverlay().getVisibility() == View.VISIBLE) {
            getPdfOverlay().setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    protected View getPdfOverlay() {
        if (pdfContainer == null) {
            FrameLayout layout = (FrameLayout) findViewById(R.id.pdfContainer);
            // If the frame is missing, only a toast is shown; inflate then runs with a null parent
            // and returns the new layout, not attached to the screen.
            if (layout == null) {
                Toast.makeText(this, "Not found PDF container", Toast.LENGTH_SHORT).show();
            }
            pdfContainer = LayoutInflater.from(this).inflate(R.layout.activity_view_pdf,
                    layout, true);
            pdfContainer.setVisibility(View.INVISIBLE);
            // The close button is looked up under the returned root, so it must be part of
            // activity_view_pdf.
            pdfContainer.findViewById(R.id.close).setOnClickListener(new ClosePdfClickListener(this));
        }
        return pdfContainer;
    }
}
