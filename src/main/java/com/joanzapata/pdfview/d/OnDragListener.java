/*
 * startDrag and endDrag get absolute positions of the first pointer, while drag gets deltas that
 * must be added up.
 */
package com.joanzapata.pdfview.d;

/**
 * Drag callbacks: startDrag at start, drag with the offset since the last move, endDrag at release.
 */
public interface OnDragListener {
	void startDrag(final float startX, final float startY);

	void drag(final float offsetX, final float offsetY);

	void endDrag(final float endX, final float endY);
}
