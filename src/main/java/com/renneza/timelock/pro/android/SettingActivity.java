/*
 * Concrete activity that adds nothing to SettingRestoreActivity.
 */
package com.renneza.timelock.pro.android;

import com.renneza.timelock.pro.android.viewer.SettingRestoreActivity;

public class SettingActivity extends SettingRestoreActivity {}
