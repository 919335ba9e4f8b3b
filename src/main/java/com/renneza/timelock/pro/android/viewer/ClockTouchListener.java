/*
 * Every event first turns the touch into an angle around the clock centre and records the touch
 * point on the activity. In alarm mode each move previews the value with anchor -1 and keeps it as
 * alarmAnchor, and the release commits with that anchor. In lock mode a down copies the entered
 * time into the target, snaps it to whole units and picks a hand. Each event then sets that hand's
 * unit and requests the moving-time update, which animates the hands toward the target.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.MotionEvent;
import android.view.View;

import com.renneza.timelock.pro.android.data.ClockDial;

/**
 * Turns the clock hands with the finger. While the clock is locked, the touch picks the hour,
 * minute or second hand nearest to it and sets that unit of the entered time (hours on a 12-hour
 * dial). In alarm mode it turns the alarm hand, 6 degrees per unit, and sets the alarm on release.
 */
class ClockTouchListener implements View.OnTouchListener {

	final ClockActivity activity;

	ClockTouchListener(ClockActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float dx = event.getX() - activity.getCenterX();
		float dy = event.getY() - activity.getCenterY();
		float angle = ClockActivity.angleOf(dx, dy) % 360;
		activity.lastTouchX = event.getX();
		activity.lastTouchY = event.getY();

		if (!activity.locked) {
			// Rounding before % 60 folds 60 at the top of the dial back to 0; for example 59.7
			// rounds to 60, which becomes 0.
			float value = Math.round(ClockDial.degreesToMinutes(angle)) % 60;
			if (event.getAction() == MotionEvent.ACTION_UP) {
				activity.setAlarmValue(value, activity.alarmAnchor);
			} else {
				activity.setAlarmValue(value, -1);
				activity.alarmAnchor = value;
			}
			return true;
		}

		TimeState target = activity.getTargetTime();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			target.copyFrom(activity.getEnteredTime());
			// Snapping removes the fractional positions of the live clock, so the dragged time
			// starts on exact values.
			target.hour = Math.round(target.hour) % 12;
			target.minute = Math.round(target.minute) % 60;
			target.second = Math.round(target.second) % 60;
			target.am = true;
			target.continuous = false;
			// The distance is divided by the centre x, so it runs from about 0 at the centre to
			// about 1 at the edge of a square view.
			activity.handIndex = pickHand(target, angle, (float) Math.hypot(dx, dy) / activity.getCenterX());
		}
		// handIndex is kept from the down, so later moves keep turning the same hand.
		switch (activity.handIndex) {
			case 0:
				target.hour = Math.round(ClockDial.degreesToHours(angle)) % 12;
				break;
			case 1:
				target.minute = Math.round(ClockDial.degreesToMinutes(angle)) % 60;
				break;
			default:
				target.second = Math.round(ClockDial.degreesToMinutes(angle)) % 60;
				break;
		}
		activity.setRequestType(ClockRequest.RequestCurrentTimeMoving.ordinal());
		activity.refreshClock();
		return true;
	}

	/**
	 * 0 hour, 1 minute, 2 second: the hand nearest by angle; where hands overlap, the distance from
	 * the centre decides (hour inside, second outside).
	 */
	private static int pickHand(TimeState time, float angle, float radius) {
		float[] angles = { ClockDial.hoursToDegrees(time.hour), ClockDial.minutesToDegrees(time.minute),
				ClockDial.unitsToDegrees(time.second) };
		// Below 0.4 the hour hand is preferred, below 0.7 the minute hand, and beyond that the
		// second hand.
		int ring = radius < 0.4f ? 0 : radius < 0.7f ? 1 : 2;
		int best = 0;
		float bestScore = Float.MAX_VALUE;
		for (int i = 0; i < angles.length; i++) {
			float diff = Math.abs(angles[i] - angle) % 360;
			// Score is the angular gap, wrapped so that 350 and 10 degrees are 20 apart, plus 3
			// per ring step. With the hour hand at 90, the minute hand at 93 and a touch at 92
			// near the edge, the hour scores 2+6=8 and the minute 1+3=4, so the minute hand wins.
			float score = Math.min(diff, 360 - diff) + 3 * Math.abs(ring - i);
			if (score < bestScore) {
				best = i;
				bestScore = score;
			}
		}
		return best;
	}
}
