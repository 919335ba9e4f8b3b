/*
 * Mutable value that is copied and compared field by field.
 */
package com.renneza.timelock.pro.android.viewer;

/**
 * A time shown by the clock hands: hour 0 to 11 with the am flag, minute and second. When
 * continuous, the minute and hour hands also take the fraction of the smaller unit.
 */
class TimeState {
	float hour;
	float minute;
	float second;
	boolean am;
	boolean continuous;

	/**
	 * Compares the four time fields as exact floats and ignores continuous, so states that differ
	 * only in that flag count as equal. Null is never equal.
	 */
	boolean isSameAs(TimeState other) {
		return other != null && hour == other.hour && minute == other.minute && second == other.second && am == other.am;
	}

	void copyFrom(TimeState other) {
		hour = other.hour;
		minute = other.minute;
		second = other.second;
		am = other.am;
		continuous = other.continuous;
	}
}
