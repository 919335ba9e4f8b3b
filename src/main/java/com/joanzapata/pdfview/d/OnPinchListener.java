/*
 * dr is a ratio, so multiplying successive values gives the total zoom since the pinch began.
 */
package com.joanzapata.pdfview.d;

import android.graphics.PointF;

/**
 * Receives the zoom factor since the last pinch move and the pinch focus, in view coordinates.
 */
public interface OnPinchListener {
	void onPinch(final float dr, final PointF pivot);
}
