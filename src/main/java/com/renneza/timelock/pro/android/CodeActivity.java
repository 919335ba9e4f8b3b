/*
 * Inherits everything from PasscodeChangeActivity and declares nothing of its own.
 */
package com.renneza.timelock.pro.android;

public class CodeActivity extends PasscodeChangeActivity {
}
