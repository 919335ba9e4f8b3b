/*
 * Converts between clock-face angles in degrees and hour, minute or second readings, using 30
 * degrees per hour and 6 degrees per minute or unit. hourAngles lists the twelve hour positions
 * from 0 to 330.
 */
package com.renneza.timelock.pro.android.data;

public class ClockDial {
    public static final float[] hourAngles;

    static {
        hourAngles = new float[]{0.0F, 30.0F, 60.0F, 90.0F, 120.0F, 150.0F, 180.0F, 210.0F,
                240.0F, 270.0F, 300.0F, 330.0F};
    }

    public static final float degreesToHours(float degree) {
        return degree / 30F;
    }

    public static final float hoursToDegrees(float hour) {
        return hoursMinutesToDegrees(hour, 0.0F);
    }

    public static final float hoursMinutesToDegrees(float hour, float minute) {
        // Minutes become a fraction of an hour before scaling, so 2 h 30 min gives (0.5 + 2) * 30
        // = 75 degrees.
        return (minute / 60F + hour) * 5F * 6F;
    }

    public static final float degreesToMinutes(float degree) {
        return degree / 6F;
    }

    public static final float minutesToDegrees(float minute) {
        return minutesSecondsToDegrees(minute, 0.0F);
    }

    public static final float minutesSecondsToDegrees(float minute, float second) {
        // Seconds become a fraction of a minute, so 15 min 30 s gives 15.5 * 6 = 93 degrees.
        return (minute + second / 60F) * 6F;
    }

    public static final float unitsToDegrees(float unit) {
        return unit * 6F;
    }
}
