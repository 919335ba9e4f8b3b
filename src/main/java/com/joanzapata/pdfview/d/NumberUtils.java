package com.joanzapata.pdfview.d;

/**
 * Util class for int operations.
 */
public class NumberUtils {

	/**
	 * Returns limit if currentValue is equal to or less than limit. Returns
	 * max if currentValue is more than limit and equal to or more than max.
	 * Otherwise returns currentValue.
	 */
	public static int limit(final int currentValue, final int limit,
			final int max) {
		// Clamps into [limit, max]: limit(5, 0, 10) gives 5, limit(-3, 0, 10) gives 0, and limit(12, 0, 10)
		// gives 10.
		return currentValue > limit ? currentValue >= max ? max : currentValue
				: limit;
	}
}
