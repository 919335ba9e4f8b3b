/*
 * Concrete activity that adds nothing to MoveMediaActivity.
 */
package com.renneza.timelock.pro.android;

import com.renneza.timelock.pro.android.viewer.MoveMediaActivity;

public class SafeActivity extends MoveMediaActivity {}
