/*
 * Called by DragPinchListener with the release point of the second tap.
 */
package com.joanzapata.pdfview.d;

/**
 * Receives the position of a double tap, in view coordinates.
 */
public interface OnDoubleTapListener {
	void onDoubleTap(final float x, final float y);
}
