// Stand-in for com.joanzapata.pdfview.PDFView (android-pdfview 1.0.4, which renders through a native MuPDF
// library and is not served): only the members the app calls (fromFile -> Configurator.defaultPage -> load)
// and the page count. Pages come through the app's own org.lanreren.pages.PageCache (page count and sizes
// read from the PDF file by the document stand-ins) and show as blank sheets with their number; touches go
// through the app's own com.joanzapata.pdfview.d.DragPinchListener: drag sideways to turn pages, pinch to
// zoom, double tap to reset the zoom.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.d.DragPinchListener;
import com.joanzapata.pdfview.d.NumberUtils;
import com.joanzapata.pdfview.d.OnDoubleTapListener;
import com.joanzapata.pdfview.d.OnPinchListener;

import org.lanreren.pages.PageCache;
import org.lanreren.pages.PageProvider;
import org.lanreren.pages.document.DecoderFactory;

import java.io.File;

public class PDFView extends View {
    private static final float MAX_ZOOM = 10f;

    private PageProvider pages;
    private int pageCount;
    private int currentPage;
    private float zoom = 1f;
    private float offsetX, offsetY;
    private final Paint sheetPaint = new Paint();
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sheetPaint.setColor(Color.WHITE);
        numberPaint.setColor(Color.DKGRAY);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        Gestures gestures = new Gestures();
        DragPinchListener touchHandler = new DragPinchListener();
        touchHandler.setOnDoubleTapListener(gestures);
        touchHandler.setOnDragListener(gestures);
        touchHandler.setOnPinchListener(gestures);
        setOnTouchListener(touchHandler);
    }

    public Configurator fromFile(File file) {
        return new Configurator(Uri.fromFile(file));
    }

    /** Pages of the loaded document; 0 before load or when the file is no readable PDF. */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Opens the document and counts its pages before load returns, whereas android-pdfview decodes
     * in a background task and knows the page count only after that task ends.
     */
    private void load(Uri uri, int defaultPage) {
        pages = new PageCache(new DecoderFactory());
        pages.setContentResolver(getContext().getContentResolver());
        try {
            pages.openDocument(uri);
            pageCount = pages.getPageCount();
        } catch (RuntimeException e) {
            pageCount = 0;
        }
        showPage(defaultPage - 1);
    }

    private void showPage(int page) {
        currentPage = pageCount == 0 ? 0 : NumberUtils.limit(page, 0, pageCount - 1);
        zoom = 1f;
        offsetX = offsetY = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0 || getWidth() == 0 || getHeight() == 0) return;
        float pageWidth = Math.max(1, pages.getPageWidth(currentPage));
        float pageHeight = Math.max(1, pages.getPageHeight(currentPage));
        float scale = Math.min(getWidth() / pageWidth, getHeight() / pageHeight) * zoom;
        float centerX = getWidth() / 2f + offsetX, centerY = getHeight() / 2f + offsetY;
        float halfWidth = pageWidth * scale / 2, halfHeight = pageHeight * scale / 2;
        canvas.drawRect(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight,
                sheetPaint);
        numberPaint.setTextSize(Math.max(12, halfHeight / 8));
        canvas.drawText((currentPage + 1) + " / " + pageCount, centerX, centerY, numberPaint);
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage = 1;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        /** One-based number of the page shown first. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public void load() {
            PDFView.this.load(uri, defaultPage);
        }
    }

    private class Gestures implements OnDoubleTapListener, com.joanzapata.pdfview.d.OnDragListener, OnPinchListener {
        @Override
        public void onDoubleTap(float x, float y) {
            showPage(currentPage);
        }

        @Override
        public void startDrag(float startX, float startY) {
        }

        @Override
        public void drag(float offsetX, float offsetY) {
            PDFView.this.offsetX += offsetX;
            PDFView.this.offsetY += offsetY;
            invalidate();
        }

        @Override
        public void endDrag(float endX, float endY) {
            if (zoom > 1f) return;
            // Unzoomed, a drag of more than a quarter of the width turns the page.
            if (offsetX < -getWidth() / 4f) {
                showPage(currentPage + 1);
            } else if (offsetX > getWidth() / 4f) {
                showPage(currentPage - 1);
            } else {
                showPage(currentPage);
            }
        }

        @Override
        public void onPinch(float dr, PointF pivot) {
            if (Float.isNaN(dr) || Float.isInfinite(dr)) return;
            float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * dr));
            float ratio = newZoom / zoom;
            // Keeps the point under the pivot in place.
            offsetX = pivot.x + (getWidth() / 2f + offsetX - pivot.x) * ratio - getWidth() / 2f;
            offsetY = pivot.y + (getHeight() / 2f + offsetY - pivot.y) * ratio - getHeight() / 2f;
            zoom = newZoom;
            invalidate();
        }
    }
}
