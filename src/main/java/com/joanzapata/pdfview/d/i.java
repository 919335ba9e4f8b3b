package com.joanzapata.pdfview.d;

/**
 * Util class for int operations.
 */
public class i {

	/**
	 * Returns limit if currentValue is equal to or less than limit. Returns
	 * max if currentValue is more than limit and equal to or more than max.
	 * Otherwise returns currentValue.
	 */
	public static int a(final int currentValue, final int limit,
			final int max) {
		// Clamps into [limit, max]: a(5, 0, 10) gives 5, a(-3, 0, 10) gives 0, and a(12, 0, 10)
		// gives 10.
		return currentValue > limit ? currentValue >= max ? max : currentValue
				: limit;
	}
}
