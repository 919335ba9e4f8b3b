package com.joanzapata.pdfview.d;

/**
 * The gesture d is tracking: none, a one-finger drag or a two-finger zoom.
 */
public enum h {
	NONE, DRAG, ZOOM
}
