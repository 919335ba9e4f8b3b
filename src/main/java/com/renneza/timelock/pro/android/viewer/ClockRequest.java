/*
 * Ordinals are stored and compared, so reordering the constants changes what stored values mean.
 */
package com.renneza.timelock.pro.android.viewer;

/**
 * What the next clock update does; stored as its ordinal in ClockActivity.requestType.
 */
enum ClockRequest {
	RequestUpdateTime,
	RequestZeroTimeAnimation,
	RequestCurrentAlarmTouchUp,
	RequestCurrentTimeMoving
}
