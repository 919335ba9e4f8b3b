/*
 * ACTION_MOVE is ignored in NONE, pans in DRAG, and pans plus zooms in ZOOM.
 */
package com.joanzapata.pdfview.d;

/**
 * The gesture DragPinchListener is tracking: none, a one-finger drag or a two-finger zoom.
 */
public enum State {
	NONE, DRAG, ZOOM
}
