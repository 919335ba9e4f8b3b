/*
 * Adds nothing to CameraActivity; it is the class both guides open when a first-run guide
 * finishes.
 */
package com.renneza.timelock.pro.android;

import com.renneza.timelock.pro.android.viewer.CameraActivity;

public class ClockActivity extends CameraActivity {
}
