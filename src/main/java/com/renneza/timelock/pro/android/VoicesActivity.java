/*
 * Concrete activity that adds nothing to VoiceDeleteActivity.
 */
package com.renneza.timelock.pro.android;

import com.renneza.timelock.pro.android.viewer.VoiceDeleteActivity;

public class VoicesActivity extends VoiceDeleteActivity {}
