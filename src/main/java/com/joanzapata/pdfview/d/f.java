package com.joanzapata.pdfview.d;

/**
 * Drag callbacks: a at start, b with the offset since the last move, c at release.
 */
public interface f {
	void a(final float startX, final float startY);

	void b(final float offsetX, final float offsetY);

	void c(final float endX, final float endY);
}
