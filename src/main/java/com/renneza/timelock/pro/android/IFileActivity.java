/*
 * Adds nothing to WifiIfileActivity and inherits all of its behaviour.
 */
package com.renneza.timelock.pro.android;

import com.renneza.timelock.pro.android.viewer.WifiIfileActivity;

public class IFileActivity extends WifiIfileActivity {
}
